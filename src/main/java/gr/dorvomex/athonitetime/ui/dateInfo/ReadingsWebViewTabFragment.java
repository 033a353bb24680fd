/*
 * Shows the gospel and epistle readings as two WebView tabs. onCreate takes the HTML from the
 * arguments, and onCreateView, once per instance, turns blank texts into no_reading or appends an
 * ornament image. The pager adapter then wraps each text in a fixed HTML head and footer and
 * creates a FragmentWebView for it. The head is built in the constructor from the font size
 * preference, so it stays fixed for the instance. getItem records the fragment it created last and
 * its position, and onResume reloads that fragment with the matching wrapped text.
 */
package gr.dorvomex.athonitetime.ui.dateInfo;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.FragmentWebView;
import gr.dorvomex.athonitetime.ui.settings.FontSizePreference;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ReadingsWebViewTabFragment extends Fragment {

    private String epistleText;
    private String gospelText;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private ReadingsWebViewTabFragment.ReadingsWebViewPagerAdapter pagerAdapter;
    private MainActivity activity;
    /**
     * Last page fragment created by getItem, with its position in webViewPosition; the adapter
     * writes both and onResume reads them.
     */
    private FragmentWebView webView;
    private int webViewPosition;
    /**
     * Guards the blank/ornament step, so a recreated view of the same instance does not append the
     * ornament a second time.
     */
    private boolean textsPrepared;
    /**
     * Wrapped around every reading: the head opens the body and a bordered div, and the footer
     * closes them.
     */
    private String htmlHead;
    private String htmlFooter;

    public ReadingsWebViewTabFragment() {
        // Build the HTML head and footer with the configured font size
        int txtSize = FontSizePreference.getFontSize(getContext());
        // The font and frame image URLs are relative, so they resolve against whatever base the
        // page is loaded with. Body, table and headings are all sized at txtSize points, h1/h2 in
        // dark red and centered, h3 in green.
        htmlHead = "<html>\n" +
                "\n" +
                "<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                "<meta http-equiv=\"Content-Language\" content=\"el\">\n" +
                "<style>\n" +
                "<!--\n" +
                " /* Style Definitions */\n" +
                "@font-face {\n" +
                "    font-family: 'Genesis';\n" +
                "    src: url('fonts/Genesis.otf');\n" +
                "}\n" +
                "@font-face {\n" +
                "    font-family: 'GenesisBold';\n" +
                "    src: url('fonts/GenesisBold.otf');\n" +
                "}\n" +
                "span.ss {font-family:\"Arial\"; color:#003366;vertical-align:super; font-size:6pt}\n" +
                "body {font-family: 'Genesis', 'palatino linotype', athena, tahoma; font-size: " + txtSize + "pt; color: rgb(0,0,0); background-color:#FAFAFA; text-align: left; margin-left:20; margin-right:20; margin-bottom: 3}\n" +
                "table {font-family: 'Genesis', 'palatino linotype', athena, tahoma; font-size: " + txtSize + "pt; color: rgb(0,0,0); text-align: left; margin-bottom: 3}\n" +
                "h1 {font-family: 'GenesisBold', 'palatino linotype', athena, tahoma; font-size: " + txtSize + "pt; color: rgb(192,0,0); text-align: center; margin-top: 30; margin-bottom: 6}\n" +
                "h2 {font-family: 'GenesisBold', 'palatino linotype', athena, tahoma; font-size: " + txtSize + "pt; color: rgb(192,0,0); text-align: center; margin-bottom: 6}\n" +
                "h3 {font-family: 'Genesis', 'palatino linotype', athena, tahoma; font-size: " + txtSize + "pt; font-weight: normal; color: rgb(0,128,0)}\n" +
                "p {text-align: justify}\n" +
                "A:link {font-weight: normal; color: rgb(0,0,160); text-decoration: none}\n" +
                "A:active {font-weight: bold; color: rgb(255,0,0); text-decoration: none}\n" +
                "A:visited {font-weight: normal; color: rgb(128,0,128); text-decoration: none}\n" +
                "A:hover {font-weight: normal; color: rgb(224,0,0); text-decoration: none}" +
                ".borderimage {\n" +
                "\tborder-width: 25px 25px 25px 25px;\n" +
                "\tborder-image: url(images/frame.png) 25 25 25 25 repeat;\n" +
                "}" +
                "-->\n" +
                "</style>\n" +
                "</head>\n" +
                "\n" +
                "<body lang=\"el\">" +
                        "<div class=\"borderimage\">";
        // Closes the borderimage div opened at the end of the head, then the body and html.
        htmlFooter = "</div>" +
                "<div id=\"msg\"></body></html>";
    }

    /**
     * Stores the date, calendar flag and the two texts under the keys onCreate reads; this variant
     * takes no psalter text.
     */
    public static ReadingsWebViewTabFragment newInstance(long date, boolean isOldCalendar, String epistleText, String gospelText) {
        ReadingsWebViewTabFragment fragment = new ReadingsWebViewTabFragment();
        Bundle args = new Bundle();
        args.putLong("DATE", date);
        args.putBoolean("CALENDAR_TYPE_OLD", isOldCalendar);
        args.putString("APOSTOLOS", epistleText);
        args.putString("EYAGGELIO", gospelText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Defaults apply only to missing keys: the current time in the default zone, the old
            // calendar, and no_reading.
            DateTime date = new DateTime(getArguments().getLong("DATE", DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).getMillis()));
            boolean isOldCalendar = getArguments().getBoolean("CALENDAR_TYPE_OLD", true);
            epistleText = getArguments().getString("APOSTOLOS", getString(R.string.no_reading));
            gospelText = getArguments().getString("EYAGGELIO", getString(R.string.no_reading));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view_tabs, container, false);
        // activity is taken here, not in onCreate, and supplies the shared tab strip.
        activity = (MainActivity) getActivity();
        pager = (ViewPager) rootView.findViewById(R.id.pager2);
        tabStrip = activity.getTabStrip();

        // A blank reading becomes the no_reading text. A non-blank one gets the ornament image
        // before the HTML wrapper is added, once per fragment instance.
        if (!textsPrepared) {
            textsPrepared = true;
            if (gospelText.trim().isEmpty()) {
                gospelText = getString(R.string.no_reading);
            } else {
                gospelText += "<center><br><img src=\"kosm7\"/><br><br></center>";
            }

            if (epistleText.trim().isEmpty()) {
                epistleText = getString(R.string.no_reading);
            } else {
                epistleText += "<center><br><img src=\"kosm7\"/><br><br></center>";
            }
        }

        // A new adapter is made on each view creation. If the child manager still holds the page
        // fragments, FragmentPagerAdapter reuses them without calling getItem, so webView keeps
        // its earlier value.
        pagerAdapter = new ReadingsWebViewTabFragment.ReadingsWebViewPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Bound after setAdapter, because the tab strip reads the page count and titles from the
        // pager's adapter.
        tabStrip.setViewPager(pager);
        pager.setCurrentItem(0);  // set to Gospel Reading as default page

        return rootView;
    }

    // Reload the last created web view with the page it was created for
    @Override
    public void onResume(){
        super.onResume();
        if (webView != null){
            // webView holds whichever page getItem created last, not necessarily the visible one.
            // The position it was created for picks the text loaded into it: 1 gives the epistle,
            // anything else the gospel.
            String htmlStringGospel = htmlHead + gospelText + htmlFooter;
            String htmlStringEpistle = htmlHead + epistleText + htmlFooter;
            webView.refreshWebView(null, (webViewPosition == 1) ? htmlStringEpistle : htmlStringGospel);
        }
    }

    /**
     * Creates page fragments on demand instead of keeping a list, and records the last one in the
     * outer fields.
     */
    private class ReadingsWebViewPagerAdapter extends FragmentPagerAdapter {

        public ReadingsWebViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0, and any position other than 1, gets the gospel; with a count of 2 only 0
            // and 1 are requested.
            if (position == 0) {
                webView = FragmentWebView.newInstance(null, htmlHead + gospelText + htmlFooter);
            }
            else if (position == 1) {
                webView = FragmentWebView.newInstance(null, htmlHead + epistleText + htmlFooter);
            }
            else {
                webView = FragmentWebView.newInstance(null, htmlHead + gospelText + htmlFooter);
            }
            // The position is stored with the fragment so onResume can choose the text that
            // matches it.
            webViewPosition = position;
            return webView;
        }

        // Adapter state is intentionally not restored
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the gospel and epistle tab strings; positions past 1 return a fixed
            // literal.
            if (position == 0){
                return getResources().getString(R.string.tab_holy_gospel_uc);
            }
            if (position == 1){
                return getResources().getString(R.string.tab_epistle_reading_uc);
            }
            else {
                return "234";
            }
        }

        @Override
        public int getCount() {
            // Two pages, gospel then epistle, the order getItem and getPageTitle use.
            return 2;
        }

    }
}
