/*
 * Shows the gospel, epistle and psalter readings as three tabs. onCreate pulls the three HTML
 * texts from the fragment arguments. onCreateView turns each blank text into the no_reading string
 * or appends an ornament image, runs it through its own format method and gives the result to a
 * FragmentHtmlTextView page in a ViewPager bound to the activity's shared tab strip. The format
 * methods rewrite the markup with chained plain string replacements into font, center, bold and
 * sup tags, colored by the readings theme preference. onCreate must fill the three text fields
 * before onCreateView dereferences them, and onResume then sets up the host activity's toolbar and
 * tab strip.
 */
package gr.dorvomex.athonitetime.ui.dateInfo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.livefront.bridge.Bridge;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.FragmentHtmlTextView;
import gr.dorvomex.athonitetime.ui.settings.FontSizePreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ReadingsHtmlTextViewTabFragment extends Fragment {

    /**
     * Raw reading HTML taken from the arguments; onCreateView overwrites each with the no_reading
     * text or appends the ornament before formatting.
     */
    private String epistleText;
    private String gospelText;
    private String psalthrionText;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private ReadingsHtmlTextViewTabFragment.ViewPagerAdapter pagerAdapter;
    /**
     * Host activity cast in onCreate, used for preferences, strings, the shared tab strip and
     * toolbar setup.
     */
    private MainActivity activity;

    /**
     * The replacements are chained, so their order matters: paragraph openers get a font tag
     * before every </p> is turned into </font></p>, and h1/h2 are rewritten after that step, so
     * the </p> they insert is not given a second </font>. Table, row, tbody and div wrappers are
     * stripped, and table cells become center blocks. Example with theme 2: <h2>X</h2> becomes
     * <p><b><font color='#ffffff'>X</b></font></p>.
     */
    private String formatEpistleHtml(String htmlText) {
        String afterReplace;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The theme value indexes the color arrays directly, so it must lie in 0..2; 0 and 1 give
        // black body text and red headings, and 2 gives white for both and adds bold.
        int readingsTheme = preferences.getInt("pref_general_readings_theme", 0);

        String[] bodyTextColors = {"black", "black", "#ffffff"};
        String[] redTextColors = {"red", "red", "#ffffff"};

        // Theme 2 uses bold text
        if (readingsTheme == 2) {
            // The escaped phrase that ends in </p> gets a </center> after it to close a centered
            // block; with theme 2 it also gets a </b>, closing the bold that the
            // centered-paragraph replacement on the next line opens.
            afterReplace = htmlText.replace("\u03c4\u1f78 \u1f08\u03bd\u03ac\u03b3\u03bd\u03c9\u03c3\u03bc\u03b1.</p>", "\u03c4\u1f78 \u1f08\u03bd\u03ac\u03b3\u03bd\u03c9\u03c3\u03bc\u03b1.</b></p></center>")
                    .replace("<p style=\"text-align: center\">", "<p style=\"text-align: center\"><b><font color='" + bodyTextColors[readingsTheme] + "'>");
        } else {
            afterReplace = htmlText.replace("\u03c4\u1f78 \u1f08\u03bd\u03ac\u03b3\u03bd\u03c9\u03c3\u03bc\u03b1.</p>", "\u03c4\u1f78 \u1f08\u03bd\u03ac\u03b3\u03bd\u03c9\u03c3\u03bc\u03b1.</p></center>")
                    .replace("<p style=\"text-align: center\">", "<p style=\"text-align: center\"><font color='" + bodyTextColors[readingsTheme] + "'>");
        }
        // Only the prefix of the centered paragraph is matched at the end, so the font tag
        // inserted after it earlier is kept when it becomes <center><p>.
        return afterReplace.replace("<p>", "<p><font color='" + bodyTextColors[readingsTheme] + "'>")
                // Close every font tag before the paragraph ends
                .replace("</p>", "</font></p>")
                // Remove table and div tags
                .replaceAll("<table [^>]*>", "")
                .replaceAll("<div [^>]*>", "")
                .replaceAll("\t", " ")
                .replaceAll("\n", " ")
                .replace("<tr>", "")
                .replace("</tr>", "")
                .replace("</table>", "")
                .replace("</div>", "")
                .replace("<tbody>", "")
                .replace("</tbody>", "")
                .replace("<td>", "<center>")
                .replace("</td>", "</center>")
                .replace("<h2>", readingsTheme != 2 ?
                        "<p><font color='" + redTextColors[readingsTheme] + "'>" :
                        "<p><b><font color='" + redTextColors[readingsTheme] + "'>")
                .replace("</h2>", readingsTheme != 2 ?
                        "</font></p>" :
                        "</b></font></p>")
                .replace("<h1>", readingsTheme != 2 ?
                        "<center><p><font color='" + redTextColors[readingsTheme] + "'>" :
                        "<center><p><b><font color='" + redTextColors[readingsTheme] + "'>")
                .replace("</h1>", readingsTheme != 2 ?
                        "</font></p></center>" :
                        "</font></b></p></center>")
                // Recolor #C00000 font tags with the theme color
                .replace("<font color=\"#C00000\">", "<font color='" + redTextColors[readingsTheme] + "'>")
                // Replace centered paragraphs with center tags
                .replace("<p style=\"text-align: center\">", "<center><p>")
                               // Add some vertical space at the end of the text
                + "<center>&nbsp;<br><br></center>";
    }

    /**
     * Uses the same coloring as the epistle but leaves tables alone; h1 is always bold, h2 only
     * under theme 2, and both are centered. The span rewrite closes the body font before the
     * superscript and reopens it afterwards, so the tags stay balanced: <p><span
     * class="ss">3</span>Text</p> becomes <p><font color='black'></font><sup><small><font
     * color='#6dc7fc'>3</font></small></sup><font color='black'>Text</font></p>.
     */
    private String formatGospelHtml(String htmlText) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int readingsTheme = preferences.getInt("pref_general_readings_theme", 0);

        String[] bodyTextColors = {"black", "black", "#ffffff"};
        String[] redTextColors = {"red", "red", "#ffffff"};
        return htmlText.replace("<p>", "<p><font color='" + bodyTextColors[readingsTheme] + "'>")
                // Close every font tag before the paragraph ends
                .replace("</p>", "</font></p>")
                .replace("<h1>", "<center><p><b><font color='" + redTextColors[readingsTheme] + "'>")
                .replace("</h1>", "</font></b></p></center>")
                .replace("<h2>", readingsTheme != 2 ?
                        "<center><p><font color='" + redTextColors[readingsTheme] + "'>" :
                        "<center><p><b><font color='" + redTextColors[readingsTheme] + "'>")
                .replace("</h2>", readingsTheme != 2 ?
                        "</font></p></center>" :
                        "</font></b></p></center>")
                // Render span.ss text as small light-blue superscript
                .replace("<span class=\"ss\">", "</font><sup><small><font color='#6dc7fc'>")
                .replace("</span>", "</font></small></sup><font color='" + bodyTextColors[readingsTheme]  + "'>")
                .replace("<hr width=\"50%\">", "")
                .replaceAll("\t", " ")
                .replaceAll("\n", " ")
                // Add some vertical space at the end of the text
                + "<center>&nbsp;<br><br></center>";
    }

    /**
     * Formats like the gospel, except that the superscript font is nested inside the still-open
     * body font instead of closing and reopening it.
     */
    private String formatPsalthrionHtml(String htmlText) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int readingsTheme = preferences.getInt("pref_general_readings_theme", 0);

        String[] bodyTextColors = {"black", "black", "#ffffff"};
        String[] redTextColors = {"red", "red", "#ffffff"};
        return htmlText.replace("<p>", "<p><font color='" + bodyTextColors[readingsTheme] + "'>")
                // Close every font tag before the paragraph ends
                .replace("</p>", "</font></p>")
                .replace("<h1>", "<center><p><b><font color='" + redTextColors[readingsTheme] + "'>")
                .replace("</h1>", "</font></b></p></center>")
                .replace("<h2>", readingsTheme != 2 ?
                                "<center><p><font color='" + redTextColors[readingsTheme] + "'>" :
                                "<center><p><b><font color='" + redTextColors[readingsTheme] + "'>")
                .replace("</h2>", readingsTheme != 2 ?
                                "</font></p></center>" :
                                "</font></b></p></center>")
                // Render span.ss text as small light-blue superscript
                .replace("<span class=\"ss\">",
                        "<sup><small><font color='#6dc7fc'>")
                .replace("</span>", "</font></small></sup>")
                .replace("<hr width=\"50%\">", "")
                .replaceAll("\t", " ")
                .replaceAll("\n", " ")
                // Add some vertical space at the end of the text
                + "<center>&nbsp;<br><br></center>";
    }

    /**
     * Packs the date, calendar flag and three texts into the arguments bundle under the fixed keys
     * that onCreate reads back.
     */
    public static ReadingsHtmlTextViewTabFragment newInstance(long date, boolean isOldCalendar,
                                                          String epistleText, String gospelText,
                                                              String psalthrionText) {
        ReadingsHtmlTextViewTabFragment fragment = new ReadingsHtmlTextViewTabFragment();
        Bundle args = new Bundle();
        args.putLong("DATE", date);
        args.putBoolean("CALENDAR_TYPE_OLD", isOldCalendar);
        args.putString("APOSTOLOS", epistleText);
        args.putString("EYAGGELIO", gospelText);
        args.putString("PSALTHRION", psalthrionText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bridge restores whatever it saved in onSaveInstanceState before the arguments are read.
        Bridge.restoreInstanceState(this, savedInstanceState);
        int fontSize = FontSizePreference.getFontSize(getContext());
        // Set before the argument block because its fallback values call activity.getString.
        activity = (MainActivity) getActivity();

        if (getArguments() != null) {
            // Missing keys fall back to the current time in the device's default zone, the old
            // calendar, and the no_reading string.
            DateTime date = new DateTime(getArguments().getLong("DATE", DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).getMillis()));
            boolean isOldCalendar = getArguments().getBoolean("CALENDAR_TYPE_OLD", true);
            epistleText = getArguments().getString("APOSTOLOS", activity.getString(R.string.no_reading));
            gospelText = getArguments().getString("EYAGGELIO", activity.getString(R.string.no_reading));
            psalthrionText = getArguments().getString("PSALTHRION", activity.getString(R.string.no_reading));
            // After clearing, the bundle is non-null but has none of the keys, so reading it again
            // would yield only the defaults above.
            getArguments().clear();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view_tabs, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.pager2);
        // The tab strip belongs to the activity and is shared by screens, so it is rebound to this
        // pager each time the view is created.
        tabStrip = activity.getTabStrip();

        // Whitespace-only text counts as blank and becomes no_reading. Other text gets the
        // centered kosm7 image, which passes through the format methods unchanged because none of
        // them match <img>.
        if (gospelText.trim().isEmpty()) {
            gospelText = activity.getString(R.string.no_reading);
        } else {
            gospelText += "<center><br><img src=\"kosm7\"/><br><br></center>";
        }

        if (epistleText.trim().isEmpty()) {
            epistleText = activity.getString(R.string.no_reading);
        } else {
            epistleText += "<center><br><img src=\"kosm7\"/><br><br></center>";
        }

        if (psalthrionText.trim().isEmpty()) {
            psalthrionText = activity.getString(R.string.no_reading);
        } else {
            psalthrionText += "<center><br><img src=\"kosm7\"/><br><br></center>";
        }

        // Only the visible page is resumed. Pages are added in tab order gospel, epistle, psalter,
        // and the titles go in the same order.
        pagerAdapter = new ReadingsHtmlTextViewTabFragment.ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Formatting runs here rather than in onCreate, so the theme preference is read each time
        // the view is built.
        pagerAdapter.add(FragmentHtmlTextView.newInstance(null, formatGospelHtml(gospelText)), getResources().getString(R.string.tab_holy_gospel_uc));
        pagerAdapter.add(FragmentHtmlTextView.newInstance(null, formatEpistleHtml(epistleText)), getResources().getString(R.string.tab_epistle_reading_uc));
        pagerAdapter.add(FragmentHtmlTextView.newInstance(null, formatPsalthrionHtml(psalthrionText)), getResources().getString(R.string.tab_psalthrion_uc));
        pager.setAdapter(pagerAdapter);
        // A limit of 3 covers more than the two neighbors any page has, so all three pages stay
        // created while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(0);  // set to Gospel Reading as default page
        tabStrip.setViewPager(pager);


        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reapplies the host setup whenever the fragment resumes: tab strip shown, bottom padding
        // of 8, toolbar reset and title set to the readings string.
        if (activity != null) {
            activity.showTabStrip(true);
            activity.adjustBottomPaddingOfParentContainer(8L);
            activity.resetToolbar(false);
            activity.getSupportActionBar().setTitle(getString(R.string.readings));
        }
    }

    // Save instance state through Bridge
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Bridge.saveInstanceState(this, savedInstanceState);
    }

    /**
     * Keeps prebuilt page fragments and their titles in two parallel lists that add keeps the same
     * length, so a position indexes both.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<FragmentHtmlTextView> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        public void add(FragmentHtmlTextView fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the same instance every time; FragmentPagerAdapter calls this only when its
            // manager has no fragment for the position yet.
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
