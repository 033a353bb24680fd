/*
 * Builds the display data for one day row of the month list. The constructor gathers everything at
 * once: short day name, day and month numbers, the same day in the other calendar style, the Greek
 * short month name, the feast text, the moon phase, the fast type and whether the day has notes.
 * generateDaysForMonth creates one instance per day of a month, and all of them share one
 * Eortologion, Nhsteiodromion and AlarmDBHelper. generateSectionHeadersForMonthOfYear gives the
 * two headers placed around that list. After construction only the notes flag changes, through
 * updateNotesIndicator.
 */
package gr.dorvomex.athonitetime.ui.mhnologio;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.NoteModel;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.eortologio.Nhsteiodromion;
import gr.dorvomex.athonitetime.utils.time.Astronomy;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Holds the data for each day.
 */
public class MhnologioDataObject {

    //---------------------------------------------------------------------------------------------
    // ------------------------------------Instance Variables------------------------------------
    //---------------------------------------------------------------------------------------------

    protected boolean mHasNotes;
    protected String mDayName;
    /**
     * Display strings are filled once by the constructor. mOtherCalDate is this day printed in the
     * opposite style, 13 days later for old style and 13 days earlier otherwise.
     */
    protected String mDayNum, mMonthNum, mOtherCalDate, mMonthName;
    protected String mEortologion;
    /**
     * The day this row stands for, in the selected style. It is never null after the constructor,
     * which falls back to now.
     */
    protected DateTime mDate;
    protected boolean mCalStyleOld;
    /**
     * Always computed on the new-style date, so old-style rows move forward 13 days before asking
     * Astronomy.
     */
    protected int mMoonPhase;
    /**
     * The mFastType of the Nhsteiodromion result for mDate in the selected style.
     */
    protected int mFastType;
    protected Eortologion mEortologio;
    protected AlarmDBHelper mAlarmDBHelper;
    protected Nhsteiodromion mNhsteiodromion;
    protected boolean mShowAI;


    //------------------------------------------------------------------------------------------
    // ------------------------------------Methods-----------------------------------------
    //------------------------------------------------------------------------------------------

    public MhnologioDataObject(Eortologion theEortologio, Nhsteiodromion steiodromio,
                               AlarmDBHelper theAlarmDbHelper, DateTime dateRepresented,
                               boolean calendarStyleOld, boolean showAI) {
        // Every field below is computed eagerly, so each day of a month costs a notes query, a
        // feast query, a moon phase and a fast lookup.
        mEortologio = theEortologio;
        mNhsteiodromion = steiodromio;
        mAlarmDBHelper = theAlarmDbHelper;
        mCalStyleOld = calendarStyleOld;
        mDate = dateRepresented;

        // A null date means now in the device's default zone. For old style this is moved back 13
        // days, so 14 March becomes 1 March.
        if (mDate == null) {
            mDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            if (mCalStyleOld) mDate = mDate.minusDays(13);
        }

        mShowAI = showAI;

        // Any non-blank note text sets the flag, while null or whitespace-only text leaves it
        // false. updateNotesIndicator uses the same test.
        String notes = NoteModel.getNotesForDay(mDate, calendarStyleOld, theAlarmDbHelper, 0);
        mHasNotes = (notes != null && !notes.trim().isEmpty());
        mDayName = TimeUtils.printShortDayName(mDate, null, null, mCalStyleOld);
        mDayNum = TimeUtils.printDayNumber(mDate, null, null);
        mMonthNum = TimeUtils.printMonthNumber(mDate, null, null);
        // The style flag is inverted so the date is formatted for the other style. Old-style 1
        // March prints as 14 March, and new-style 14 March prints as 1 March.
        if (mCalStyleOld) {
            mOtherCalDate = TimeUtils.printShortDateForMhnologio(mDate.plusDays(13), null, null, !mCalStyleOld, mEortologio.getContext());
        } else {
            mOtherCalDate =  TimeUtils.printShortDateForMhnologio(mDate.minusDays(13), null, null, !mCalStyleOld, mEortologio.getContext());
        }
        // The month name always uses the Greek locale, whatever the device locale is.
        mMonthName = mDate.toString("MMM", new Locale("el", "GR"));
        mEortologion = getFeastsText();
        Astronomy astro = new Astronomy(mEortologio.getContext());
        mMoonPhase = (mCalStyleOld) ? astro.getMoonPhase(mDate.plusDays(13)) : astro.getMoonPhase(mDate);
        mFastType = steiodromio.getFastForDate(mDate, mCalStyleOld).mFastType;

    }

    private String getFeastsText() {
        // Asks the Eortologion for mDate's feasts as HTML, passing the calendar style and the
        // showAI flag.
        String theFeastText = mEortologio.getEortesForDateAsHtmlList(mDate, mCalStyleOld, false, 3, true, mShowAI);

        if (theFeastText.isEmpty()) {
            // nextInt(10) gives 0 to 9. Values 6 to 9 (four in ten) pick the first fixed string,
            // and 0 to 5 pick the second.
            int rand = new Random(System.currentTimeMillis()).nextInt(10);
            if (rand > 5) theFeastText = " Αγίου 1, Αγίου 2, Αγίου 3, και πάει λέγοντας...";
            else theFeastText = " <b>ΑΓΙΟΝ ΠΑΣΧΑ</b> (<i>Αγρυπνία</i>)";
        }
        return theFeastText;
    }

    /**
     * Returns one object per day of the month that contains fromDate, or today's month when
     * fromDate is null. The showAI flag comes from pref_advanced_functions_enabled, defaulting to
     * false, and applies to every day.
     */
    public static ArrayList<MhnologioDataObject> generateDaysForMonth(MainActivity activity,
                                                                      DateTime fromDate, boolean calendarOldStyle) {
        ArrayList<MhnologioDataObject> objRepresentations = new ArrayList<>(31);
        Nhsteiodromion steiodromio = new Nhsteiodromion(activity.getEortologionDBHelper());
        AlarmDBHelper dbHelper = AlarmDBHelper.getInstance(activity.getApplicationContext());
        DateTime date = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        if (fromDate != null) date = fromDate;
        // Starts on the 1st at 01:01 in the default zone, keeping the same year and month as the
        // given date.
        DateTime first = TimeUtils.newDateTimeObject(date.getYear(), date.getMonthOfYear(), 1, 1, 1, 0, 0,
                DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        final int monthNum = first.getMonthOfYear();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        boolean showAI = prefs.getBoolean("pref_advanced_functions_enabled", false);

        // A single Eortologion is built for the year of the 1st and reused for every day.
        Eortologion theEortologion = new Eortologion(first.getYear(), calendarOldStyle, activity.getEortologionDBHelper());

        // Adds the day, then advances by one, and stops once the month number changes. For
        // example, February 2023 yields 28 objects and March yields 31.
        do {
            objRepresentations.add(new MhnologioDataObject(theEortologion, steiodromio, dbHelper, first, calendarOldStyle, showAI));
            first = first.plusDays(1);

        } while (monthNum == first.getMonthOfYear());

        return objRepresentations;
    }

    /**
     * Returns two sections. The first is at index 0 and titled with the month and year. The second
     * is untitled and sits at the day count, which is the position just past the last day.
     */
    public static ArrayList<MhnologioSectionedRecyclerViewAdapter.Section> generateSectionHeadersForMonthOfYear(DateTime fromDate, boolean useOldCalendar, Context context) {
        ArrayList<MhnologioSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>(2);
        DateTime date = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        if (fromDate != null) date = fromDate;

        sections.add(new MhnologioSectionedRecyclerViewAdapter.Section(0,
                TimeUtils.printMonthYear(date, null, null, useOldCalendar, context)));

        // Starts from the 27th, since every month has at least 28 days. i counts each step until
        // the month changes. For April, i goes 27, 28, 29, 30 while the date moves 28, 29, 30,
        // then 1 May, so it ends at 30.
        DateTime first = TimeUtils.newDateTimeObject(date.getYear(), date.getMonthOfYear(), 27, 1, 1, 0, 0,
                DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        int monthNum = first.getMonthOfYear();
        int i = 26;
        do {
            i++;
            first = first.plusDays(1);
        } while (monthNum == first.getMonthOfYear());

        sections.add(new MhnologioSectionedRecyclerViewAdapter.Section(i, ""));

        return sections;
    }

    /**
     * Delegates to TimeUtils with the row's calendar style.
     */
    public boolean isSunday() {
        return TimeUtils.isDayOfWeek(mDate, mCalStyleOld, TimeUtils.SUNDAY);
    }

    /**
     * Re-reads the notes after they may have changed. The AlarmDBHelper singleton is obtained
     * through the Eortologion's context.
     */
    public void updateNotesIndicator() {
        String notes = NoteModel.getNotesForDay(mDate, mCalStyleOld, AlarmDBHelper.getInstance(mEortologio.getContext().getApplicationContext()), 0);
        mHasNotes = (notes != null && !notes.trim().isEmpty());
    }
}
