/*
 * Shows one HTML text in an HtmlTextView inside a NestedScrollView, styled by the font size and
 * reading theme held in the default shared preferences. The factory packs the uri, the HTML, three
 * flags and a starting scroll fraction into the arguments bundle. onCreate copies these into
 * fields, taking them from saved state when it exists, and onCreateView renders them. The scroll
 * position is handled as a fraction of the text view's measured height: it is restored by posting
 * to the view's queue after layout, and on pause or stop it is written into the current
 * RecentReading. Menu actions open font-size and theme dialogs that write the preferences and
 * re-render while keeping the fraction, start text-to-speech, or open recent readings, all through
 * casts of the host activity to MainActivity.
 */
package gr.dorvomex.athonitetime.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.livefront.bridge.Bridge;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.proseyxhtario.ProseyxhtarioFragment;
import gr.dorvomex.athonitetime.ui.proseyxhtario.RecentReading;
import gr.dorvomex.athonitetime.ui.settings.FontSizePreference;
import gr.dorvomex.athonitetime.utils.FontCache;
import gr.dorvomex.athonitetime.utils.Utilities;

import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Every callback into the host casts getActivity() to MainActivity, so hosting this fragment in
 * any other activity throws ClassCastException the first time one of those paths runs.
 */
public class FragmentHtmlTextView extends Fragment {

    /**
     * HTML that is rendered and fed to text-to-speech; newInstance turns null into an empty
     * string, but refreshWebView stores whatever it is given.
     */
    private String htmlContent;
    /**
     * Kept only so it can be saved and restored; refreshWebView treats a null or blank value as
     * the cue to render new HTML.
     */
    private String contentUri;
    /**
     * Drives three things: the recent-readings menu item, the first-run showcase tutorial, and
     * whether saveScrollbarPercentage writes progress into the current RecentReading.
     */
    private boolean showRecentReadingsIcon;
    /**
     * When true, onStart calls MainActivity.disableAppBarBehavior(true) and onResume calls
     * fixDateInfoFragmentToolbar(false).
     */
    private boolean disableAppBarBehavior;
    /**
     * Passed to setHasOptionsMenu in onCreate; when false, onCreateOptionsMenu does not run and
     * menu stays null.
     */
    private boolean hasOptionsMenu;

    /**
     * Identifies the tutorial to MaterialShowcaseSequence, which keys its record of an already
     * shown sequence on this id.
     */
    private static String showcaseSequenceId = "SHOWCASEVIEW_PROSEYXHTARION_HTMLTEXTVIEW";

    /**
     * Both views are assigned in onCreateView and are null before it; getScrollviewPercentage and
     * setScrollviewPosition dereference them without checks.
     */
    private NestedScrollView scrollView;
    private HtmlTextView htmlTextView;
    /**
     * Set in onCreateOptionsMenu; the enable methods do nothing while it is null.
     */
    private Menu menu = null;
    /**
     * Fraction from 0 to 1 of the text view's measured height. It starts from the arguments, is
     * refreshed only by getScrollviewPercentage and is written out in onSaveInstanceState.
     */
    private double scrollPercentage = 0;

    /**
     * Only read in onButtonPressed, which skips the call while it is null, and cleared in
     * onDetach.
     */
    private OnFragmentInteractionListener listener;

    /**
     * All configuration travels in the arguments bundle, since the framework recreates fragments
     * through this constructor.
     */
    public FragmentHtmlTextView() {
        // Required empty public constructor
    }

    /**
     * A simpler method for {@link #newInstance(String, String, boolean, boolean, boolean, double)}
     * In this case scroll position is reset.
     */
    public static FragmentHtmlTextView newInstance(String uri, String htmlContent) {
        // Keeps the app bar behaviour, shows the options menu and hides the recent-readings icon;
        // the scroll fraction becomes 0 through the next overload.
        return newInstance(uri, htmlContent, false, true, false);
    }

    /**
     * A simpler method for {@link #newInstance(String, String, boolean, boolean, boolean, double)}
     */
    public static FragmentHtmlTextView newInstance(
            String uri,
            String htmlContent,
            boolean disableAppBarBehavior,
            boolean hasOptionsMenu,
            boolean showRecentReadingsIcon) {
        // A scroll fraction of 0 opens the text at the top.
        return newInstance(uri, htmlContent, disableAppBarBehavior, hasOptionsMenu, showRecentReadingsIcon, 0);
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param htmlContent: The translation that should be displayed in the form of html
     * @param disableAppBarBehavior: true/false for enabling/disabling the smart hiding of the
     * app bar when scrolling the relevant {@link Fragment} behind the VIEW
     * fragment
     * @param hasOptionsMenu: true/false for enabling or disabling the fragment menu options/toolbar
     * @param showRecentReadingsIcon: true/false for enabling/disabling the recent readings icon
     * @param scrollPercentage Scroll scrollPercentage from 0 to 1
     */
    public static FragmentHtmlTextView newInstance(
            String uri,
            String htmlContent,
            boolean disableAppBarBehavior,
            boolean hasOptionsMenu,
            boolean showRecentReadingsIcon,
            double scrollPercentage) {
        FragmentHtmlTextView fragment = new FragmentHtmlTextView();
        Bundle args = new Bundle();

        // Null inputs are stored as empty strings, so onCreate never reads a null content or uri
        // from these arguments.
        if (htmlContent == null) {
            htmlContent = "";
        }

        if (uri == null) {
            uri = "";
        }

        // These keys must match the ones read in onCreate and written in onSaveInstanceState;
        // onCreate tells saved state from arguments by whether ARG_HTML_CONTENT is present.
        args.putString("uri", uri);
        args.putString("ARG_HTML_CONTENT", htmlContent);
        args.putBoolean("ARG_DISABLE_APPBAR_BEHAVIOR", disableAppBarBehavior);
        args.putBoolean("ARG_HAS_OPTIONS_MENU", hasOptionsMenu);
        args.putBoolean("ARG_RECENT_READINGS_ICON", showRecentReadingsIcon);
        args.putDouble("ARG_PERCENTAGE_SCROLL_POS", scrollPercentage);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Renders HTML into any HtmlTextView, whether the main one or a theme preview. It uses an
     * image getter for the saved theme, a text size of the stored value plus 5, the Genesis font
     * and tappable links.
     */
    private void loadHtml(HtmlTextView htmlTextView, String htmlContent) {
        int selectedFontSize = FontSizePreference.getFontSize(getActivity());
        int selectedTheme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("pref_general_readings_theme", 0);
        htmlTextView.setHtml(htmlContent, new HtmlResImageGetter(htmlTextView, selectedTheme));
        // setTextSize(float) takes sp, so a stored value of 12 gives 17 sp; onCreateView and the
        // font dialog preview use the same +5 offset.
        htmlTextView.setTextSize(selectedFontSize + 5);
        FontCache.applyFont(getContext(), htmlTextView, "fonts/Genesis.otf");
        // LinkMovementMethod makes links in the rendered HTML respond to taps.
        htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());
        htmlTextView.invalidate();
    }

    /**
     * Speak the content using the Text To Speach API.
     */
    private void speakContent() {
        // Any exception from the conversion chain or from speakText is swallowed, so a failure
        // leaves the screen unchanged and says nothing.
        try {
            // The calls apply from the inside out: the raw HTML is first formatted for the current
            // TTS engine name, then its tags are stripped, then poly2mono runs, and the result
            // goes to speakText with a null second argument.
            if (getActivity() != null) {
                ((MainActivity)getActivity()).speakText(
                        (Utilities.poly2mono(
                                Utilities.stripHtml(Utilities.formatEkklhsiastikoKeimenoForTTS(htmlContent,
                                        ((MainActivity) getActivity()).getTTSEngineName()))
                        )), null);
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * Does nothing until the menu exists; findItem's result is used directly, so the inflated menu
     * must contain this item.
     */
    public void enableRecentReadingsMenuItem(boolean enabled) {
        if (menu != null) {
            menu.findItem(R.id.toolbar_menu_recent_readings).setVisible(enabled);
        }
    }

    /**
     * Called from onCreateOptionsMenu and onCreateView with MainActivity's TTS state; it skips
     * quietly when the menu or the item is absent.
     */
    public void enableTTSMenuItem(boolean enabled) {
        if (menu != null) {
            MenuItem ttsMenuItem = menu.findItem(R.id.toolbar_menu_tts);
            if (ttsMenuItem != null) {
                ttsMenuItem.setVisible(enabled);
            }
        }
    }

    /**
     * Method responsible for reloading the content and keeping the same scroll position.
     */
    private void reloadKeepingScroll() {
        // Posted so that it runs after any pending layout. The fraction is taken before
        // re-rendering because a new font size changes the text height: scrollY 600 of height 2000
        // gives 0.3, and if the height becomes 2600 the view scrolls to 780.
        htmlTextView.post(new Runnable() {
            @Override
            public void run() {
                int x = scrollView.getScrollX();
                int y = scrollView.getScrollY();
                int totalHeight = htmlTextView.getMeasuredHeight();
                double percentage = y / (totalHeight * 1.0);
                loadHtml(htmlTextView, htmlContent);
                // x is restored unchanged and only y is rescaled to the new measured height.
                scrollView.scrollTo(x, (int)(htmlTextView.getMeasuredHeight() * percentage));
            }
        });
    }

    /**
     * This is the method used to get the current scrollPercentage position of the fragment.
     * @return percentage: 0 means that the scrollbar is at the top and 1 at the bottom
     */
    public double getScrollviewPercentage() {
        // The result is also cached in scrollPercentage, which is the value onSaveInstanceState
        // stores. For example, scrollY 250 with height 1000 gives 0.25.
        int x = scrollView.getScrollX();
        int y = scrollView.getScrollY();
        int totalHeight = htmlTextView.getMeasuredHeight();
        scrollPercentage = y / (totalHeight * 1.0);
        return scrollPercentage;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Forwards the uri only while a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bind SavedStateBundles
        Bridge.restoreInstanceState(this, savedInstanceState);

        // A recreated fragment reads what onSaveInstanceState stored under the argument keys.
        boolean restored = savedInstanceState != null && savedInstanceState.containsKey("ARG_HTML_CONTENT");
        // Saved state takes priority, so values changed after creation, such as content from
        // refreshWebView or the last cached scroll fraction, survive recreation.
        Bundle state = restored ? savedInstanceState : getArguments();
        if (state != null) {
            contentUri = state.getString("uri");
            htmlContent = state.getString("ARG_HTML_CONTENT");
            disableAppBarBehavior = state.getBoolean("ARG_DISABLE_APPBAR_BEHAVIOR");
            hasOptionsMenu = state.getBoolean("ARG_HAS_OPTIONS_MENU");
            showRecentReadingsIcon = state.getBoolean("ARG_RECENT_READINGS_ICON");
            scrollPercentage = state.getDouble("ARG_PERCENTAGE_SCROLL_POS");

            // Arguments are emptied after their first read. If the fragment is later recreated
            // without a saved bundle, state is that empty bundle and the fields fall back to null
            // strings, false flags and 0.
            if (!restored) {
                getArguments().clear();
            }
        }

        // Must run in onCreate so the framework knows whether to call onCreateOptionsMenu.
        setHasOptionsMenu(hasOptionsMenu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is stored before the enable calls, because both of them do nothing while it is
        // null.
        inflater.inflate(R.menu.readings_theme_menu_item, menu);
        this.menu = menu;
        enableRecentReadingsMenuItem(showRecentReadingsIcon);
        if (getActivity() != null) {
            enableTTSMenuItem(((MainActivity)getActivity()).isTTSInitialized());
            if (showRecentReadingsIcon) {
                // A Handler created here is bound to the main looper. Posting delays the lookups
                // until the toolbar has made views for the new items; items that sit in the
                // overflow have no view and come back null.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Check if tutorial is needed
                        View viewLeft = getActivity().findViewById(R.id.toolbar_menu_recent_readings);
                        View viewCenter = getActivity().findViewById(R.id.toolbar_menu_readings_theme);
                        View viewRight = getActivity().findViewById(R.id.toolbar_menu_tts);

                        // The sequence starts when at least one target view exists. Items are
                        // added in the order TTS, recent readings, theme, whatever their position
                        // on screen.
                        if (viewLeft != null || viewCenter != null || viewRight != null) {
                            ShowcaseConfig config = new ShowcaseConfig();
                            config.setDelay(500); // half second between each showcase view

                            // The sequence is keyed on showcaseSequenceId, so it is tied to the
                            // tutorial record the library keeps for that id.
                            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), showcaseSequenceId);
                            sequence.setConfig(config);

                            if (viewRight != null) {
                                sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                                        .setTarget(viewRight)
                                        .setDismissText(getString(R.string.btn_ok))
                                        .setContentText(getString(R.string.shocaseview_fragmenthtmltextview_tts))
                                        .setDismissOnTouch(true)
                                        .build());
                            }

                            if (viewLeft != null) {
                                sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                                        .setTarget(viewLeft)
                                        .setDismissText(getString(R.string.btn_ok))
                                        .setContentText(getString(R.string.shocaseview_fragmenthtmltextview_showrecents))
                                        .setDismissOnTouch(true)
                                        .build());
                            }

                            if (viewCenter != null) {
                                sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                                        .setTarget(viewCenter)
                                        .setDismissText(getString(R.string.btn_ok))
                                        .setContentText(getString(R.string.shocaseview_fragmenthtmltextview_adjustparameters))
                                        .setDismissOnTouch(true)
                                        .build());
                            }

                            sequence.start();
                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_html_text_view, container, false);

        // The background colour follows the saved theme here, in onCreateView only;
        // reloadKeepingScroll re-renders the text but does not change this colour.
        scrollView = (NestedScrollView) v.findViewById(R.id.nestedScrollView);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int selectedTheme = defaultSharedPreferences.getInt("pref_general_readings_theme", 0);
        // Theme 0 and theme 1 get their own colours; any other value, including 2, gets the third
        // colour.
        if (selectedTheme == 0) {
            scrollView.setBackgroundColor(getResources().getColor(R.color.readingsThemeBackground1));
        } else if (selectedTheme == 1) {
            scrollView.setBackgroundColor(getResources().getColor(R.color.readingsThemeBackground2));
        } else {
            scrollView.setBackgroundColor(getResources().getColor(R.color.readingsThemeBackground3));
        }

        int selectedFontSize = FontSizePreference.getFontSize(getActivity());

        htmlTextView = (HtmlTextView) v.findViewById(R.id.html_text_view);
        // Load Content to the HtmlTextView
        try {
            // If setHtml throws, the content is tried again wrapped in a paragraph element; a
            // second exception propagates out of onCreateView.
            htmlTextView.setHtml(htmlContent, new HtmlResImageGetter(htmlTextView, selectedTheme));
        }
        catch (Exception ex) {
            htmlTextView.setHtml("<p>" + htmlContent + "</p>", new HtmlResImageGetter(htmlTextView, selectedTheme));
        }

        htmlTextView.setTextSize(selectedFontSize + 5);
        if (getActivity() != null) {
            FontCache.applyFont(getActivity(), htmlTextView, "fonts/Genesis.otf");
        }
        htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The restore is posted, because the measured height is only known after layout. For
        // example, a fraction of 0.4 with a height of 3000 scrolls the NestedScrollView to 1200.
        setScrollviewPosition(scrollPercentage);
        // Moves the text view's own scroll down one pixel and back, so its final offset equals the
        // starting one.
        htmlTextView.scrollTo(htmlTextView.getScrollX(), htmlTextView.getScrollY() + 1);
        htmlTextView.scrollTo(htmlTextView.getScrollX(), htmlTextView.getScrollY() - 1);
        htmlTextView.invalidate();

        if (getActivity() != null) {
            // TTS may already be ready when the view is rebuilt; this syncs the menu item if the
            // menu already exists.
            enableTTSMenuItem(((MainActivity)getActivity()).isTTSInitialized());
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Speech is stopped through shutUp only when MainActivity reports TTS as initialized.
        if (getActivity() != null && ((MainActivity)getActivity()).isTTSInitialized()) {
            ((MainActivity) getActivity()).shutUp();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true to consume the event; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.toolbar_menu_readings_font_size: {
                showFontSizeDialog();
                return true;
            }
            case R.id.toolbar_menu_readings_theme: {
                showReadingsThemeDialog();
                return true;
            }
            case R.id.toolbar_menu_recent_readings: {
                if (getActivity() != null) {
                    // The recent-readings dialog belongs to ProseyxhtarioFragment; nothing happens
                    // when MainActivity has none.
                    ProseyxhtarioFragment proseyxhtarionFragment = ((MainActivity) getActivity()).getProseyxhtarionFragment();
                    if (proseyxhtarionFragment != null) {
                        proseyxhtarionFragment.showRecentReadingsDialog();
                    }
                }
                return true;
            }
            case R.id.toolbar_menu_tts: {
                speakContent();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs in both onPause and onStop. Because getScrollviewPercentage is reached only when
        // showRecentReadingsIcon is true, scrollPercentage is otherwise left at its initial value
        // for onSaveInstanceState.
        saveScrollbarPercentage();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity)getActivity();
        // Runs after onStart, which has already called disableAppBarBehavior(true) under the same
        // flag.
        if (mainActivity != null && disableAppBarBehavior) {
            mainActivity.fixDateInfoFragmentToolbar(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the instance state of all the Bridge annotated fields and properties in this object
        Bridge.saveInstanceState(this, outState);
        // The same keys as newInstance let onCreate read either bundle. containsKey still finds
        // ARG_HTML_CONTENT when htmlContent is null, so onCreate takes the restored branch.
        outState.putString("uri", contentUri);
        outState.putString("ARG_HTML_CONTENT", htmlContent);
        outState.putBoolean("ARG_DISABLE_APPBAR_BEHAVIOR", disableAppBarBehavior);
        outState.putBoolean("ARG_HAS_OPTIONS_MENU", hasOptionsMenu);
        outState.putBoolean("ARG_RECENT_READINGS_ICON", showRecentReadingsIcon);
        // This is the last cached value, which getScrollviewPercentage updates only through
        // saveScrollbarPercentage.
        outState.putDouble("ARG_PERCENTAGE_SCROLL_POS", scrollPercentage);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (disableAppBarBehavior && getActivity() != null) {
            ((MainActivity)getActivity()).disableAppBarBehavior(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        saveScrollbarPercentage();
    }

    /**
     * Refreshes content by assigning new html. Scroll is reset.
     * @param uri New Uri
     * @param htmlContent New HTML Content
     */
    public void refreshWebView(String uri, String htmlContent) {
        // A fraction of 0 scrolls to the top.
        refreshWebView(uri, htmlContent, 0);
    }

    /**
     * Refreshes content by assigning new html; the html is only reloaded when the uri is empty.
     * Scroll is moved to the given percentage.
     * @param uri New Uri
     * @param htmlContent New HTML Content
     * @param scrollPercentage New scroll scrollPercentage
     */
    public void refreshWebView(String uri, String htmlContent, double scrollPercentage) {
        // Before onCreateView the call returns early, and the new uri and content are not stored
        // either.
        if (this.htmlTextView == null) {
            return;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int selectedTheme = defaultSharedPreferences.getInt("pref_general_readings_theme", 0);

        // The fields change even when nothing is re-rendered, so text-to-speech and saved state
        // use the new values.
        this.contentUri = uri;
        this.htmlContent = htmlContent;
        // Only a null or blank uri renders the new HTML, with the same paragraph-wrapping retry as
        // onCreateView; with any other uri the displayed text stays as it was.
        if (uri == null || uri.trim().isEmpty()) {
            try {
                htmlTextView.setHtml(htmlContent, new HtmlResImageGetter(htmlTextView, selectedTheme));
            } catch (Exception ex) {
                htmlTextView.setHtml("<p>" + htmlContent + "</p>", new HtmlResImageGetter(htmlTextView, selectedTheme));
            }
        }
        // The same posted scroll and one-pixel nudge as onCreateView; for example, 0.5 with a
        // height of 1800 scrolls to 900.
        setScrollviewPosition(scrollPercentage);
        htmlTextView.scrollTo(htmlTextView.getScrollX(), htmlTextView.getScrollY() + 1);
        htmlTextView.scrollTo(htmlTextView.getScrollX(), htmlTextView.getScrollY() - 1);
        htmlTextView.invalidate();
    }

    /**
     * Needs the views to exist, since getScrollviewPercentage reads them. It writes percentageRead
     * on the reading that ProseyxhtarioFragment reports as current, and only when the
     * recent-readings icon is enabled.
     */
    public void saveScrollbarPercentage() {
        if (showRecentReadingsIcon) {
            // Stores the read percentage in the current recent reading.
            MainActivity mainActivity = (MainActivity)getActivity();
            if (mainActivity != null) {
                ProseyxhtarioFragment fragment = mainActivity.getProseyxhtarionFragment();
                if (fragment != null) {
                    RecentReading lastReading = fragment.getCurrentReading();
                    if (lastReading != null) {
                        lastReading.percentageRead = getScrollviewPercentage();
                    }
                }
            }
        }
    }

    /**
     * Set Scrollview Position
     * @param percentage Scroll scrollPercentage from 0 to 1
     */
    public void setScrollviewPosition(final double percentage) {
        // Posted because the measured height is 0 before the first layout. x is reset to 0 and the
        // product is truncated: 0.25 × 4001 gives 1000.
        htmlTextView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, (int)(htmlTextView.getMeasuredHeight() * percentage));
            }
        });
    }

    /**
     * autoDismiss(false) hands closing to the callbacks. The seek bar picks an index into
     * R.array.pref_font_size_values, the preview updates when the thumb is released, and OK stores
     * the index and re-renders while keeping the scroll fraction.
     */
    public void showFontSizeDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.pref_font_size_key)
                .customView(R.layout.pref_dialog_font_size, true)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .autoDismiss(false)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        final MaterialDialog dialog = (MaterialDialog)dialogInterface;

                        final String[] fontsizes = getContext().getResources().getStringArray(R.array.pref_font_size_values);
                        final SeekBar seekBar = (SeekBar)dialog.getCustomView().findViewById(R.id.prefSeekBar);
                        // Allows progress values 0 to 4, so the font-size values array needs at
                        // least five entries.
                        seekBar.setMax(4);
                        final TextView tv = (TextView)dialog.getCustomView().findViewById(R.id.textViewSample);
                        tv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/GenesisBold.otf"));

                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            // Holds the latest progress, including the one set from code below,
                            // because the listener is attached before setProgress.
                            int pos = 0;

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int p, boolean b) {
                                pos = p;
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The preview uses the same +5 offset as the main text, so an
                                // entry of "14" shows at 19 sp.
                                tv.setTextSize(Float.parseFloat(fontsizes[pos]) + 5);
                            }
                        });
                        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // The preference stores the seek bar index rather than a size, and
                        // defaults to 1 when unset.
                        int position = mSharedPreference.getInt("pref_general_font_size", 1);
                        seekBar.setProgress(position);
                        tv.setTextSize(Float.parseFloat(fontsizes[position]) + 5);
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        final SeekBar seekBar = (SeekBar)dialog.getCustomView().findViewById(R.id.prefSeekBar);
                        int progress = seekBar.getProgress();

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("pref_general_font_size", progress);
                        // commit writes synchronously, so the value is saved before
                        // reloadKeepingScroll re-renders with the size from FontSizePreference.
                        editor.commit();
                        dialog.dismiss();
                        reloadKeepingScroll();
                    }
                }).build();
        dialog.show();
        // The cast requires getContext() to be an Activity.
        Utilities.resizeDialog((Activity)getContext(), dialog );
    }

    /**
     * The dialog shows three preview cards, and the visible checkmark marks the selection. OK
     * derives the theme from which checkmark is visible, saves it, shows a snackbar and re-renders
     * while keeping scroll.
     */
    public void showReadingsThemeDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.pref_readings_theme_key)
                .customView(R.layout.pref_dialog_readings_theme, true)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .autoDismiss(false)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        final MaterialDialog dialog = (MaterialDialog)dialogInterface;

                        final CardView[] mCardView = new CardView[3];
                        final ImageView[] mImageView = new ImageView[3];
                        final HtmlTextView[] mTextView = new HtmlTextView[3];

                        mCardView[0] = (CardView)dialog.getCustomView().findViewById(R.id.readings_theme_cv1);
                        mCardView[1] = (CardView)dialog.getCustomView().findViewById(R.id.readings_theme_cv2);
                        mCardView[2] = (CardView)dialog.getCustomView().findViewById(R.id.readings_theme_cv3);

                        // Color filter needs to be applied to highlight the checkmark
                        mImageView[0] = (ImageView)dialog.getCustomView().findViewById(R.id.pref_dialog_readings_theme_check1);
                        mImageView[1] = (ImageView)dialog.getCustomView().findViewById(R.id.pref_dialog_readings_theme_check2);
                        mImageView[2] = (ImageView)dialog.getCustomView().findViewById(R.id.pref_dialog_readings_theme_check3);
                        mImageView[0].setColorFilter(ContextCompat.getColor(getActivity(), R.color.readingsThemeText1), PorterDuff.Mode.SRC_ATOP);
                        mImageView[1].setColorFilter(ContextCompat.getColor(getActivity(), R.color.readingsThemeText2), PorterDuff.Mode.SRC_ATOP);
                        mImageView[2].setColorFilter(ContextCompat.getColor(getActivity(), R.color.readingsThemeText3), PorterDuff.Mode.SRC_ATOP);

                        mTextView[0] = (HtmlTextView)dialog.getCustomView().findViewById(R.id.readings_theme_html1);
                        mTextView[1] = (HtmlTextView)dialog.getCustomView().findViewById(R.id.readings_theme_html2);
                        mTextView[2] = (HtmlTextView)dialog.getCustomView().findViewById(R.id.readings_theme_html3);

                        // Each preview goes through loadHtml, so it gets the saved font size, the
                        // Genesis font and the image getter of the currently saved theme.
                        loadHtml(mTextView[0], getContext().getString(R.string.readings_theme_sample_text1));
                        loadHtml(mTextView[1], getContext().getString(R.string.readings_theme_sample_text2));
                        loadHtml(mTextView[2], getContext().getString(R.string.readings_theme_sample_text3));

                        // Each click handler shows its own checkmark and hides the other two,
                        // which keeps at most one check visible.
                        mCardView[0].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mImageView[0].setVisibility(View.VISIBLE);
                                mImageView[1].setVisibility(View.GONE);
                                mImageView[2].setVisibility(View.GONE);
                            }
                        });

                        mCardView[1].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mImageView[1].setVisibility(View.VISIBLE);
                                mImageView[0].setVisibility(View.GONE);
                                mImageView[2].setVisibility(View.GONE);
                            }
                        });

                        mCardView[2].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mImageView[2].setVisibility(View.VISIBLE);
                                mImageView[0].setVisibility(View.GONE);
                                mImageView[1].setVisibility(View.GONE);
                            }
                        });

                        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        int selectedTheme = mSharedPreference.getInt("pref_general_readings_theme", 0);

                        // Marks the card of the currently saved theme when the dialog opens.
                        mImageView[selectedTheme].setVisibility(View.VISIBLE);
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Determine which theme was chosen
                        final ImageView[] mImageView = new ImageView[3];
                        mImageView[0] = (ImageView)dialog.getCustomView().findViewById(R.id.pref_dialog_readings_theme_check1);
                        mImageView[1] = (ImageView)dialog.getCustomView().findViewById(R.id.pref_dialog_readings_theme_check2);
                        mImageView[2] = (ImageView)dialog.getCustomView().findViewById(R.id.pref_dialog_readings_theme_check3);

                        // Save readings theme to preferences
                        int themeToApply = 0;
                        // Check 1 is tested before check 2, and 0 is the result when neither is
                        // visible; with exactly one check visible the order makes no difference.
                        if (mImageView[1].getVisibility() == View.VISIBLE) {
                            themeToApply = 1;
                        }
                        else if (mImageView[2].getVisibility() == View.VISIBLE) {
                            themeToApply = 2;
                        }

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("pref_general_readings_theme", themeToApply);
                        // commit finishes before reloadKeepingScroll, whose loadHtml reads the new
                        // theme for the image getter.
                        editor.commit();

                        if (getActivity() != null) {
                            Utilities.showSnackBar(getString(R.string.readings_theme_change), getActivity());
                        }
                        dialog.dismiss();
                        reloadKeepingScroll();
                    }
                }).build();
        dialog.show();
        if (getActivity() != null) {
            Utilities.resizeDialog(getActivity(), dialog);
        }
    }

    /**
     * Callback that passes a Uri to the host; onButtonPressed is its only caller here.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
