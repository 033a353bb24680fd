package gr.dorvomex.athonitetime.ui.panhgyreis;

import android.content.Context;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.eortologio.Nhsteiodromion;
import gr.dorvomex.athonitetime.eortologio.db.PanhgyrisModel;
import gr.dorvomex.athonitetime.utils.time.Astronomy;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PanhgyreisDataObject {

    protected Eortologion mEortologio;

    protected Nhsteiodromion mNhsteiodromion;

    protected DateTime mDate;

    protected String mDayName, mDayNum, mMonthNum, mOtherCalDate, mMonthName;

    protected String mEorti, mKa8idryma;

    protected int mMoonPhase;

    protected int mFastType;

    public boolean isSunday() {
        return TimeUtils.isDayOfWeek(mDate, true, TimeUtils.SUNDAY);
    }

    public PanhgyreisDataObject(Eortologion eortologion, Nhsteiodromion nhsteiodromion, DateTime date, PanhgyrisModel panhgyrisModel) {
        mEortologio = eortologion;
        mNhsteiodromion = nhsteiodromion;
        mDate = date;
        // A null date falls back to today minus 13 days, the same shift the adapter uses for its
        // selected date.
        if (mDate == null) {
            mDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).minusDays(13);
        }
        mDayName = TimeUtils.printShortDayName(mDate, null, null, true);
        mDayNum = TimeUtils.printDayNumber(mDate, null, null);
        mMonthNum = TimeUtils.printMonthNumber(mDate, null, null);
        // The other-calendar date is mDate plus 13 days.
        mOtherCalDate = TimeUtils.printShortDateForMhnologio(mDate.plusDays(13), null, null, false, mEortologio.getContext());
        // The month name is always in Greek, whatever the device locale.
        mMonthName = mDate.toString("MMM", new Locale("el", "GR"));

        // The model must not be null; its fields are read directly.
        copyFromModel(panhgyrisModel);

        Astronomy astronomy = new Astronomy(mEortologio.getContext());
        mMoonPhase = astronomy.getMoonPhase(mDate.plusDays(13)); // Get greek calendar date.

        // The fast type is looked up for the unshifted date, unlike the moon phase.
        mFastType = mNhsteiodromion.getFastForDate(mDate, true).mFastType;
    }

    private void copyFromModel(PanhgyrisModel model) {
        mEorti = model.mEorti;
        mKa8idryma = model.mKa8idryma;
    }

    public static ArrayList<PanhgyreisDataObject> generatePanhgyreisForYear(MainActivity mainActivity, DateTime yearDate) {

        ArrayList<PanhgyreisDataObject> panhgyreis = new ArrayList<>();

        // Get nhsteiodromion.
        Nhsteiodromion nhsteiodromion = new Nhsteiodromion(mainActivity.getEortologionDBHelper());
        // A null yearDate means the current year.
        if (yearDate == null) {
            yearDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        }

        // Get shown date, and go to the first of the year.
        DateTime shownDate = TimeUtils.newDateTimeObject(yearDate.getYear(), 1, 1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        // Create instance of Eortologion to get the eortologio.
        Eortologion eortologion = new Eortologion(shownDate.getYear(), true, mainActivity.getEortologionDBHelper());

        // Go through the 12 months.
        for (int i = 0; i < 12; ++i) {

            // Go to start of month.
            shownDate = TimeUtils.newDateTimeObject(shownDate.getYear(), i + 1, 1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

            // Get Agioreitikes panhgyreis and add panhgyreis from model.
            for (PanhgyrisModel model : eortologion.getAgioreitikesPanhgyreisForMonth(shownDate, true)) {
                // model.mDate may be null, in which case the constructor falls back to its default
                // date.
                panhgyreis.add(new PanhgyreisDataObject(eortologion, nhsteiodromion, model.mDate, model));
            }
        }

        return panhgyreis;
    }

    public static ArrayList<PanhgyreisSectionedRecyclerViewAdapter.Section> generateSectionHeadersForYear(
            DateTime yearDate,
            ArrayList<PanhgyreisDataObject> panhgyreis,
            Context context
    ) {
        ArrayList<PanhgyreisSectionedRecyclerViewAdapter.Section> sectionHeaders = new ArrayList<>(12); // For max 12 headers (one for each month).

        if (yearDate == null) {
            yearDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        }

        // Get shown date, and go to the first of the year.
        DateTime shownDate = TimeUtils.newDateTimeObject(yearDate.getYear(), 1, 1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        // itemCount is the index in panhgyreis, counting data items only, where each header is
        // placed. Example: 3 January items and 2 February items give headers at 0 and 3, and a
        // final section at 5.
        int itemCount = 0;
        int lastMonth = 0;
        // Find where sections' headers should be placed.
        for (PanhgyreisDataObject panhgyreisDataObject : panhgyreis) {

            // Check on top of each section heading what the name of the month-year is, and place correct headers.
            if (panhgyreisDataObject.mDate.getMonthOfYear() > lastMonth) {

                // We have reached a new month, so place a section header.
                lastMonth = panhgyreisDataObject.mDate.getMonthOfYear(); // Save last month viewed.
                shownDate = TimeUtils.newDateTimeObject(shownDate.getYear(), lastMonth, 1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

                sectionHeaders.add(new PanhgyreisSectionedRecyclerViewAdapter.Section(itemCount, TimeUtils.printMonthYear(shownDate, null, null, true, context)));
            }

            itemCount++;
        }

        // Add last section.
        sectionHeaders.add(new PanhgyreisSectionedRecyclerViewAdapter.Section(itemCount, ""));

        return sectionHeaders;
    }
}
