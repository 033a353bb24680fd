/*
 * Builds the search result entries and the section header for a search term, and holds the display
 * strings of one result. The search queries the feast database through the activity's
 * EortologionDBHelper, using old- and new-calendar Eortologion objects for the current year. It
 * wraps each match, and adds a single no-results placeholder when nothing matches. Each entry
 * formats its two dates into an HTML string when it is built. The adapter renders that string and
 * the other fields, and isEmpty decides whether a tapped entry is worth opening.
 */
package gr.dorvomex.athonitetime.ui.eortessearch;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.eortologio.db.EortiModel;
import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class EortessearchDataObject {

    public DateTime mDateOld;
    public DateTime mDateNew;
    public boolean mCalStyleOld;

    // Data for printing
    // Eortologio entry
    public String mEorth;
    public String mEidosAgioyEorths;
    // The dates (old and new calendar) as HTML
    public String mDateString;
    // Βίος
    public String mBios;
    // Τροπάρια
    public String mTropario;
    // Photo file name
    public String mPhoto;

    /**
     * Copy of the advanced-functions preference passed in at construction. The EortiModel
     * constructor also hands it to getDescription to pick the title text.
     */
    protected boolean mShowAI;

    /**
     * Set only by the placeholder constructor. The adapter checks it before reading any text
     * field.
     */
    public boolean mNoResults = false;

    // Will be used to retrieve string resources outside of activities and fragments
    private Context mContext = null;

    /**
     * When dateNew is null, both dates are replaced: the new date becomes now in the device's
     * default zone, and the old date becomes 13 days before it. The context must be non-null,
     * because it supplies the labels of mDateString.
     */
    public EortessearchDataObject(Context context, DateTime dateOld, DateTime dateNew, boolean calStyleOld, String eorth, String eidosAgioyEorths, String bios, String tropario, String photo,
                           boolean showAI) {
        this.mContext = context;
        this.mShowAI = showAI;
        this.mCalStyleOld = calStyleOld;
        this.mDateOld = dateOld;
        this.mDateNew = dateNew;
        if(this.mDateNew == null) {
            // Unknown date.
            this.mDateNew = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            this.mDateOld = this.mDateNew.minusDays(13);
        }
        this.mEorth = eorth;
        this.mEidosAgioyEorths = eidosAgioyEorths;
        this.mBios = bios;
        this.mTropario = tropario;
        this.mPhoto = photo;

        // Builds two HTML lines, each a bold short label followed by the formatted date, separated
        // by a br tag. The adapter renders this with Html.fromHtml.
        this.mDateString = "<b>" + this.mContext.getString(R.string.old_calendar_short) + "</b>: " + TimeUtils.printOldCalendarDate(this.mDateOld, null, null) +
                "<br>" +
                "<b>" + this.mContext.getString(R.string.new_calendar_short) + "</b>: " + TimeUtils.printNewCalendarDate(this.mDateNew, null, null);
    }

    /**
     * True only when both biography and troparia are non-null and blank. A null in either gives
     * false, so the placeholder entry, whose fields are null, counts as non-empty.
     */
    public boolean isEmpty() {
        if((this.mBios != null) && this.mBios.trim().isEmpty()) {
            if((this.mTropario != null) && this.mTropario.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The title is the model's description for its own calendar style and the showAI flag; the
     * other fields are copied from the model.
     */
    public EortessearchDataObject(Context context, EortiModel eorth, boolean showAI) {
        this(context, eorth.mDateOld, eorth.mDateNew, eorth.mIsOldCalendar, eorth.getDescription(false, eorth.mIsOldCalendar, showAI), eorth.getEortiTypeStr(),
                eorth.getBios(), eorth.mTroparia, eorth.getPhoto(), showAI);
        this.mShowAI = showAI;
    }

    /**
     * Placeholder shown when a search finds nothing. mNoResults is true whatever the argument, and
     * the date, text and context fields stay null.
     */
    public EortessearchDataObject(boolean noResults) {
        this.mNoResults = true;
    }

    /**
     * A null or blank term returns an empty list with no placeholder, which is how the adapter
     * starts out. A non-blank term returns the matches in the order getMatchingEortes gives them,
     * or a single placeholder if there are none.
     */
    public static ArrayList<EortessearchDataObject> generateEortesSearchEntriesForSearchStr(MainActivity activity, String strSearch) {
        ArrayList<EortessearchDataObject> result = new ArrayList<EortessearchDataObject>();

        Calendar c = Calendar.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The advanced-functions preference defaults to false when it has never been set.
        boolean showAI = preferences.getBoolean("pref_advanced_functions_enabled", false);

        if((strSearch != null) && !strSearch.trim().isEmpty()) {
            DateTime d = DateTime.now(DateTimeZone.forTimeZone(c.getTimeZone()));
            int year = d.getYear();
            EortologionDBHelper eortologionDBHelper = activity.getEortologionDBHelper();
            // Calendars of both styles for the current year, in the device's zone, are passed to
            // the query together with the term.
            Eortologion oldEort = new Eortologion(year, true, eortologionDBHelper);
            Eortologion newEort = new Eortologion(year, false, eortologionDBHelper);
            List<EortiModel> eortologionList = eortologionDBHelper.getMatchingEortes(strSearch, oldEort, newEort);
            if(eortologionList != null) {
                for(EortiModel eorth : eortologionList) {
                    EortessearchDataObject dataObj = new EortessearchDataObject(activity, eorth, showAI);
                    result.add(dataObj);
                }
            }
            // If the list has no items, insert an empty one.
            if((eortologionList == null) || ((eortologionList != null) && eortologionList.isEmpty())) {
                EortessearchDataObject dataObject = new EortessearchDataObject(true);
                result.add(dataObject);
            }

        }

        return result;
    }

    /**
     * Always returns exactly one section, placed at position 0. Its title is the base string, plus
     * the term in double quotes when the term is non-blank. For example, the term abc gives the
     * base string, a space, then abc in quotes.
     */
    public static ArrayList<EortessearchSectionedRecyclerViewAdapter.Section> generateSectionHeaders(Context context, String strSearch) {
        ArrayList<EortessearchSectionedRecyclerViewAdapter.Section> sections =
                new ArrayList<EortessearchSectionedRecyclerViewAdapter.Section>(1);

        String sectionTitle = context.getString(R.string.eortes_search_root);
        if((strSearch != null) && !strSearch.trim().isEmpty()) {
            sectionTitle += " \"" + strSearch + "\"";
        }
        sections.add(new EortessearchSectionedRecyclerViewAdapter.Section(0, sectionTitle));

        return sections;
    }
}
