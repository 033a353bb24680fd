/*
 * Holds the values shown on one year's card, all computed eagerly in the constructor: the year, a
 * leap-year flag, two HTML-wrapped Easter date strings and a moon phase code.
 * generatePasxaliaForCentury creates 100 of them for the century that contains a date, and all of
 * them share one Eortologion. generateSectionHeadersForCentury returns two section markers: a
 * titled one before the first row and an untitled one after the last.
 */
package gr.dorvomex.athonitetime.ui.pasxalion;

import android.content.Context;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.utils.time.Astronomy;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PasxalionDataObject {
    protected DateTime mDate;
    protected Eortologion mEortologio;
    protected int mYear;
    protected boolean mIsDisektoEtos;
    protected String mEasterDateStingOld;
    protected String mEasterDateStingNew;
    protected int mMoonPhase;

    public PasxalionDataObject(Eortologion eortologio, DateTime date){
        mEortologio = eortologio;
        mDate = date;
        // A null date falls back to now minus 13 days.
        if (mDate == null) {
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            mDate = DateTime.now(DateTimeZone.forTimeZone(timeZone)).minusDays(13);
        }
        mYear = mDate.getYear();
        mIsDisektoEtos = mDate.year().isLeap();
        // The two strings differ only in the boolean passed to getEasterForYear and printFullDate:
        // true for the bold one, false for the italic one.
        mEasterDateStingOld = "<b>" + TimeUtils.printFullDate(Eortologion.getEasterForYear(mYear, true), null, null, true, mEortologio.getContext()) + "</b>";
        mEasterDateStingNew = "<i>" + TimeUtils.printFullDate(Eortologion.getEasterForYear(mYear, false), null, null, false, mEortologio.getContext()) + "</i>";
        // Computed for mDate, so for generated rows it is the phase at 01:01 on January 1.
        mMoonPhase = new Astronomy(mEortologio.getContext()).getMoonPhase(mDate);
    }

    public static ArrayList<PasxalionDataObject> generatePasxaliaForCentury(MainActivity mainActivity, DateTime date){
        ArrayList<PasxalionDataObject> pasxalia = new ArrayList<>();
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        DateTime now = DateTime.now(DateTimeZone.forTimeZone(timeZone));
        if (date == null){
            date = now;
        }
        // For a date in 2025, getCenturyOfEra gives 20, so the rows run from 2000 to 2099.
        DateTime it = TimeUtils.newDateTimeObject(date.getCenturyOfEra()*100, 1, 1, 1, 1, 0, 0,
                DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        // One Eortologion serves all rows, which use it only for its context.
        Eortologion eortologion = new Eortologion(it.getYear(), true, mainActivity.getEortologionDBHelper());
        for (int i=0; i < 100; i++){
            DateTime tmpDate = TimeUtils.newDateTimeObject(it.getYear(), 1, 1, 1, 1, 0, 0,
                    DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            pasxalia.add(new PasxalionDataObject(eortologion, tmpDate));
            it = tmpDate.plusYears(1);
        }
        return pasxalia;
    }

    public static ArrayList<PasxalionSectionedRecyclerViewAdapter.Section> generateSectionHeadersForCentury(
            DateTime date, ArrayList<PasxalionDataObject> pasxalia, Context context){
        ArrayList<PasxalionSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>(1);
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        DateTime now  = DateTime.now(DateTimeZone.forTimeZone(timeZone));
        if (date == null){
            date = now;
        }
        sections.add(new PasxalionSectionedRecyclerViewAdapter.Section(0,
                context.getString(R.string.pasxalion_etwn ) + " " +
                        (date.getCenturyOfEra()*100) +
                        " - " + (date.getCenturyOfEra()*100+99)));

        // Placed at pasxalia.size(), right after the last row: 100 for a full century.
        sections.add(new PasxalionSectionedRecyclerViewAdapter.Section(pasxalia.size(), ""));
        return sections;
    }
}
