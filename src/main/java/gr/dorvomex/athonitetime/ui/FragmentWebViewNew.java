/*
 * Shows five HTML information pages as one screen, with a spinner to switch between them and a
 * circular floating menu that also picks a page. onCreate loads each page's stored content from
 * the activity's EortologionDBHelper, builds the pages list and places the spinner in the toolbar
 * or in a side container. onCreateView builds the menu, the WebView, a fling detector that hides
 * or shows the menu, and a first-run showcase. Every page change goes through onItemSelected or
 * the lifecycle callbacks into refreshWebView, which wraps the page in a styled HTML document
 * sized by the user's font preference. The shared state is pages, current, html, title and url,
 * and the activity's system bars are tinted from one page's colours to the next.
 */
package gr.dorvomex.athonitetime.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;
import gr.dorvomex.athonitetime.ui.settings.FontSizePreference;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class FragmentWebViewNew extends Fragment implements AdapterView.OnItemSelectedListener{

    /**
     * Assigned in initWebView, which onCreateView calls; refreshWebView dereferences it, so it
     * must not be called before the view exists.
     */
    private WebView webView;
    /**
     * Holds the five pages in a fixed order. The index is also the spinner position and the number
     * each floating sub-button selects, 0 to 4.
     */
    private ArrayList<PageInfo> pages;
    /**
     * A path relative to the app's asset folder; when it is not blank it is loaded instead of
     * html. refreshWebView overwrites it with its file argument.
     */
    private String url = null;
    /**
     * Starts as the raw content of the current page from onCreate; after each refreshWebView it
     * holds the full wrapped document.
     */
    private String html = null;
    private MainActivity activity = null;
    private AppCompatSpinner spinner;
    private String title = null;
    private OnFragmentInteractionListener listener;
    /**
     * onItemSelected returns at once while this is true. It is set only around the
     * setOnItemSelectedListener calls.
     */
    private boolean suppressSelection = false;

    private FloatingActionMenu floatingMenu;
    private FloatingActionButton floatingButton = null;
    /**
     * Created at the end of initFloatingMenu. showMenu and hideMenu do nothing while it is null.
     */
    private InOutAnimator animator = null;

    private String headerHtml = "";
    private String footerHtml = "";
    /**
     * Counts showcase items shown in this instance; only the first one disables the back button.
     */
    private int showcaseCount =0;
    /**
     * Shared by onViewCreated and onResume for their one-second posts. onPause removes every
     * pending callback from it.
     */
    private Handler resumeHandler = null;

    /**
     * Used in multi-pane layouts. It builds a spinner over all pages and adds it to the activity's
     * spinner container with LinearLayout parameters. subList(0, size) is the whole list, and the
     * adapter appends those references into its own list.
     */
    private void setupSpinnerInContainer() {
        PageSpinnerAdapter adapter = new PageSpinnerAdapter();
        int stop = pages.size();
        adapter.addPages(pages.subList(0 , stop));

        spinner = new AppCompatSpinner(activity);

        //set ripple effect
        int[] attrs = new int[] { android.R.attr.selectableItemBackground };
        // Reads the theme's selectableItemBackground so the spinner shows the platform touch
        // feedback. The TypedArray must be recycled once the drawable has been taken.
        TypedArray ta = activity.obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        spinner.setBackgroundDrawable(drawableFromTheme);

        // set padding to align with AppBar content
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins are raw pixels, 30 on the left and top, not scaled by density.
        lparams.setMargins(30, 30, 0, 0);
        lparams.gravity = Gravity.TOP | Gravity.LEFT;

        activity.getToolbarSpinnerContainer().addView(spinner, lparams);

        spinner.setAdapter(adapter);
        suppressSelection = true;
        spinner.setOnItemSelectedListener(this);
        suppressSelection = false;
    }

    /**
     * Used in single-pane layouts. It does the same setup as setupSpinnerInContainer, but with
     * Toolbar layout parameters and the activity's toolbar as the parent. If getToolbar returns
     * null, the spinner is still configured but never attached.
     */
    private void setupSpinnerInToolbar() {
        ViewGroup bar = activity.getToolbar();

        PageSpinnerAdapter adapter = new PageSpinnerAdapter();

        adapter.addPages(pages.subList(0 , pages.size()));

        spinner = new AppCompatSpinner(activity);

        //set ripple effect
        int[] attrs = new int[] { android.R.attr.selectableItemBackground };
        TypedArray ta = activity.obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        spinner.setBackgroundDrawable(drawableFromTheme);

        // set padding to align with AppBar content
        Toolbar.LayoutParams lparams = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        lparams.setMargins(30, 30, 0, 0);
        lparams.gravity = Gravity.TOP | Gravity.LEFT;

        if (bar != null && spinner !=null)
            bar.addView(spinner, lparams);

        spinner.setAdapter(adapter);
        // Only before Lollipop: the dropdown is moved up by 116 pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            //hack: adjust dropdown vertical position
            spinner.setDropDownVerticalOffset( -116);
        }
        suppressSelection = true;
        spinner.setOnItemSelectedListener(this);
        suppressSelection = false;
    }

    /**
     * Finds the WebView and turns off remote content debugging from KitKat on. It then loads
     * either the asset file named by url or the html string. The asset folder is the base URL, so
     * relative links, fonts and images in the HTML resolve to bundled assets. At this point html
     * is still the unwrapped page content, and onViewCreated reloads it wrapped.
     */
    private void initWebView(View view) {

        webView = (WebView) view.findViewById(R.id.fragment_web_view_new_webview);
        webView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }


        // Not empty URL request only local resources FROM file:///android_asset/ folder
        if(url != null && !url.trim().isEmpty()) {
            webView.loadUrl("file:///android_asset/" + url);
        }
        else {
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        }
    }

    /**
     * Builds the gear main button and five sub-buttons in spinner order: time, history, bread,
     * church, boat. It registers them with the activity and creates the animator that slides the
     * button in and out. It runs from onCreateView and again from the delayed runnables whenever
     * floatingMenu is still null. All sizes are pixel dimensions read from resources.
     */
    private void initFloatingMenu() {
        int menuButtonSize = getResources().getDimensionPixelSize(R.dimen.menu_button_size);
        int redButtonMargin = getResources().getDimensionPixelOffset(R.dimen.red_action_button_margin);
        int redButtonContentMargin = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_margin);
        int redButtonContentSize = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_size);

        int redMenuRadius = getResources().getDimensionPixelSize(R.dimen.red_action_menu_radius);
        int submenuButtonSize = getResources().getDimensionPixelSize(R.dimen.submenu_button_size);
        int blueSubButtonContentMargin = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin);

        //Settings Icon for the main menu red button
        final ImageView gearIcon = new ImageView(activity);
        gearIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_gear));
        gearIcon.setColorFilter(ContextCompat.getColor(activity, R.color.bpWhite), PorterDuff.Mode.SRC_ATOP);

        // The same parameters are used for the gear icon itself and as the button's own layout.
        FloatingActionButton.LayoutParams redActionButtonLp = new FloatingActionButton.LayoutParams(menuButtonSize, menuButtonSize);
        redActionButtonLp.setMargins(redButtonMargin, redButtonMargin, redButtonMargin, redButtonMargin);
        gearIcon.setLayoutParams(redActionButtonLp);

        FloatingActionButton.LayoutParams redActionButtonContentLp = new FloatingActionButton.LayoutParams(redButtonContentSize, redButtonContentSize);
        redActionButtonContentLp.setMargins(redButtonContentMargin, redButtonContentMargin, redButtonContentMargin, redButtonContentMargin);
        floatingButton = new FloatingActionButton.Builder(activity)
                .setContentView(gearIcon, redActionButtonContentLp)
                .setBackgroundDrawable(R.drawable.circular_button_selector)
                .setPosition(4)
                .setLayoutParams(redActionButtonLp)
                .build();

        //Items in blue menu
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(activity);
        itemBuilder.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.circular_subbutton_selector));
        // blueContentParams, with its margins, is passed again below as the content layout of each
        // sub-button icon.
        FrameLayout.LayoutParams blueContentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        blueContentParams.setMargins(blueSubButtonContentMargin, blueSubButtonContentMargin, blueSubButtonContentMargin, blueSubButtonContentMargin);
        itemBuilder.setLayoutParams(blueContentParams);
        FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(submenuButtonSize, submenuButtonSize);
        itemBuilder.setLayoutParams(blueParams);

        // One variable is reused to create each icon, and each result is copied into a final local
        // so the anonymous click listeners below can capture it.
        ImageView icon;
        icon = new ImageView(activity); // TIME
        final ImageView timeIcon = icon;
        icon = new ImageView(activity); // HISTORY
        final ImageView hisoryIcon = icon;
        icon = new ImageView(activity); // BREAD
        final ImageView breadIcon = icon;
        icon = new ImageView(activity); // CHURCH
        final ImageView churchIcon = icon;
        icon = new ImageView(activity); //QUAY
        final ImageView boatIcon = icon;

        timeIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_mount_time));
        timeIcon.setColorFilter(ContextCompat.getColor(activity, R.color.bpWhite), PorterDuff.Mode.SRC_ATOP);
        hisoryIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_history));
        hisoryIcon.setColorFilter(ContextCompat.getColor(activity, R.color.bpWhite), PorterDuff.Mode.SRC_ATOP);
        breadIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_fast_bread));
        breadIcon.setColorFilter(ContextCompat.getColor(activity, R.color.bpWhite), PorterDuff.Mode.SRC_ATOP);
        churchIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_church2));
        churchIcon.setColorFilter(ContextCompat.getColor(activity, R.color.bpWhite), PorterDuff.Mode.SRC_ATOP);
        boatIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_boat));
        boatIcon.setColorFilter(ContextCompat.getColor(activity, R.color.bpWhite), PorterDuff.Mode.SRC_ATOP);

        // The five sub-buttons are fanned out at redMenuRadius over the arc between the start
        // angle of -90 and the end angle of -180 degrees, and open from floatingButton.
        floatingMenu = new FloatingActionMenu.Builder(activity)
                .addSubActionView(itemBuilder.setContentView(timeIcon, blueContentParams).build())
                .addSubActionView(itemBuilder.setContentView(hisoryIcon, blueContentParams).build())
                .addSubActionView(itemBuilder.setContentView(breadIcon, blueContentParams).build())
                .addSubActionView(itemBuilder.setContentView(churchIcon, blueContentParams).build())
                .addSubActionView(itemBuilder.setContentView(boatIcon, blueContentParams).build())
                .setRadius(redMenuRadius)
                .setStartAngle(-90)
                .setEndAngle(-180)
                .attachTo(floatingButton)
                .build();
        // Listen menu open and close events to animate the button content view
        floatingMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                // Rotate the gear icon a full turn clockwise
                gearIcon.setRotation(0);

                // Only the end value is given, so the animation runs from the current rotation,
                // just reset to 0, up to 360.
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 360);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(gearIcon, pvhR);
                animation.start();
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                // Rotate the gear icon a full turn back counter-clockwise
                gearIcon.setRotation(360);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(gearIcon, pvhR);
                animation.start();
            }
        });

        // Each sub-button selects its page through the spinner, and the spinner's callback swaps
        // the content. AdapterView reports only changed selections, so tapping the current page
        // produces no callback; the explicit close here still closes the menu in that case.
        timeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                spinner.setSelection(0);
                if (floatingMenu.isOpen()) {
                    floatingMenu.close(true);
                }
            }
        });
        hisoryIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                spinner.setSelection(1);
                if (floatingMenu.isOpen()) {
                    floatingMenu.close(true);
                }
            }
        });
        breadIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                spinner.setSelection(2);
                if (floatingMenu.isOpen()) {
                    floatingMenu.close(true);
                }

            }
        });
        churchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                spinner.setSelection(3);
                if (floatingMenu.isOpen()) {
                    floatingMenu.close(true);
                }
            }
        });
        boatIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                spinner.setSelection(4);
                if (floatingMenu.isOpen()) {
                    floatingMenu.close(true);
                }
            }
        });

        // Hands the menu and button to the activity to keep.
        activity.registerCircularFloatingMenu(floatingMenu, floatingButton);

        animator = new InOutAnimator(floatingButton
                , InOutAnimator.IN_LANDING
                , InOutAnimator.OUT_TAKING_OFF);

    }

    /**
     * Creates the fragment and stores both arguments in its Bundle under "uri" and
     * "arg_html_content". A null argument is stored as an empty string.
     */
    public static FragmentWebViewNew newInstance(String fileName, String htmlContent) {
        FragmentWebViewNew fragment = new FragmentWebViewNew();
        Bundle args = new Bundle();
        if (htmlContent == null) {htmlContent = "";}
        if (fileName == null) {fileName = "";}
        args.putString("uri", fileName);
        args.putString("arg_html_content", htmlContent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides only when the button is visible, so repeated upward flings do not restart the
     * animation.
     */
    public void hideMenu() {
        if (floatingButton != null && animator != null) {
            if (floatingButton.getVisibility() == View.VISIBLE)
                animator.hide();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Forwards the URI to the listener, or does nothing when no listener is set; onDetach clears
     * it.
     */
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    /**
     * Renders the current page again after a configuration change. The empty file argument forces
     * the HTML path instead of an asset file.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        PageInfo pi = pages.get(current);
        refreshWebView("", pi.content, pi.title);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The host must be a MainActivity, otherwise this cast throws ClassCastException.
        activity = (MainActivity) getActivity();

        //load web pages
        EortologionDBHelper dbHelper = activity.getEortologionDBHelper();
        // Page order sets the spinner order and the sub-button indices: time, Byzantine time,
        // fasting, monastery, boats. Each entry pairs the stored content from getWebInfo with a
        // title string and a status-bar and app-bar colour.
        pages = new ArrayList<>(5);

        pages.add(new PageInfo( dbHelper.getWebInfo("time.html").mContent,
                getString(R.string.tab_time),
                ContextCompat.getColor(activity, R.color.statusBarColor),
                ContextCompat.getColor(activity, R.color.appBarColor)));

        pages.add(new PageInfo( dbHelper.getWebInfo("byzTime.html").mContent,
                getString(R.string.byzantine_time),
                ContextCompat.getColor(activity, R.color.webViewPage1StatusBar),
                ContextCompat.getColor(activity, R.color.webViewPage1AppBar)));

        pages.add(new PageInfo( dbHelper.getWebInfo("nhsteia.html").mContent,
                getString(R.string.tab_fasting),
                ContextCompat.getColor(activity, R.color.webViewPage2StatusBar),
                ContextCompat.getColor(activity, R.color.webViewPage2AppBar)));

        pages.add(new PageInfo( dbHelper.getWebInfo("imml.html").mContent,
                getString(R.string.tab_monastery),
                ContextCompat.getColor(activity, R.color.webViewPage3StatusBar),
                ContextCompat.getColor(activity, R.color.webViewPage3AppBar)));

        pages.add(new PageInfo( dbHelper.getWebInfo("boats.html").mContent,
                getString(R.string.tab_boats),
                ContextCompat.getColor(activity, R.color.webViewPage4StatusBar),
                ContextCompat.getColor(activity, R.color.webViewPage4AppBar)));

        // A new fragment instance always opens on the first page.
        current = 0;

        // Seeds html and title so that initWebView and onViewCreated have the first page to show.
        html = pages.get(current).content;
        title = pages.get(current).title;

        if (activity.onIsMultiPane()) {
            setupSpinnerInContainer();
        } else {
            setupSpinnerInToolbar();
        }
        // The action bar title is shown only in multi-pane mode; in single-pane mode the spinner
        // in the toolbar takes its place.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(activity.onIsMultiPane());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initFloatingMenu runs before initWebView, and both run before the gesture detector is
        // set up, because its callbacks use floatingMenu and webView.
        View v = inflater.inflate(R.layout.fragment_web_view_new, container, false);
        initFloatingMenu();
        initWebView(v);


        // The default callbacks return false, so touches still reach the WebView and it keeps
        // scrolling as usual.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return super.onDown(motionEvent);
            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float vX, float vY) {
                // A negative vY is an upward fling: the menu is closed and the button hidden. A
                // positive vY shows the button again. A fling with vY exactly 0 changes nothing.
                if (vY < 0) {
                    if (floatingMenu.isOpen()) {
                        floatingMenu.close(true);
                    }
                    hideMenu();
                } else if (vY > 0) {
                    showMenu();
                }
                return super.onFling(motionEvent, motionEvent1, vX, vY);
            }
        });
        webView.setOnTouchListener((view, motionEvent) -> gestureDetector.onTouchEvent(motionEvent));

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        // Because the sequence has an id, the library records its progress, so items already
        // dismissed are not shown again on later runs.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "SHOWCASEVIEW_SPINNER");
        sequence.setConfig(config);

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(getActivity())
                        .setTarget(spinner)
                        .setDismissText(getString(R.string.btn_ok))
                        .setContentText(getString(R.string.shocaseview_webinfofragment_spinner))
                        .setDismissOnTouch(true)
                        .build()
        );

        final MaterialShowcaseView fabShowcase = new MaterialShowcaseView.Builder(getActivity())
                        .setTarget(floatingButton)
                        .setDismissText(getString(R.string.btn_ok))
                        .setContentText(getString(R.string.shocaseview_webinfofragment_fab))
                        .setDismissOnTouch(true)
                        .build();
        sequence.addSequenceItem(fabShowcase);

        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
                // Post-increment: only the call that sees 0 disables back. The counter is never
                // reset, so later items in the same instance leave back as it is.
                if (showcaseCount++ == 0)
                    activity.disableBackButton(true);

            }
        });

        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                // Back is re-enabled when the last item (the floating button) is dismissed, also
                // when a resumed sequence shows only that item.
                if (itemView == fabShowcase)
                    activity.disableBackButton(false);
            }
        });

        // Starts after both items are added, so the spinner hint comes first and the
        // floating-button hint second.
        sequence.start();
        return v;
    }

    /**
     * Removes this fragment's spinner from the activity and shows the action bar title again,
     * reversing what onCreate set up.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activity != null) {
            activity.removeInfoSpinner(spinner);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Tints the bars from the page being left back to the app's default colours.
     */
    @Override
    public void onDetach() {

        super.onDetach();
        listener = null;

        PageInfo pi = pages.get(current);
        activity.tintSystemBars(pi.statusBarColor,
                pi.appBarColor,
                ContextCompat.getColor(activity, R.color.statusBarColor),
                ContextCompat.getColor(activity, R.color.appBarColor));
    }

    /*
     * Implementation of AdapterView.OnItemSelectedListener
     * These callback implementation have sense only
     * when spinner != null
     */

    private int current = 0;

    /**
     * prev is read before current changes, so the bar tint goes from the old page's colours to the
     * new one's. For example, moving from 0 to 2 tints from statusBarColor and appBarColor to
     * webViewPage2StatusBar and webViewPage2AppBar.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (suppressSelection)
            return;

        PageInfo next = pages.get(position);
        PageInfo prev = pages.get(current);

        current = position;

        html = next.content;
        title = next.title;

        // The empty file argument clears url, so the new page is shown from its HTML content and
        // never from an older asset path.
        refreshWebView("", html, title);

        activity.tintSystemBars(prev.statusBarColor,
                prev.appBarColor,
                next.statusBarColor,
                next.appBarColor
        );
        //close button if user has changed page
        if (floatingMenu != null) {
            if (floatingMenu.isOpen())
                floatingMenu.close(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Cancels any pending one-second menu post, tints the bars from the current page back to the
     * defaults, then closes and hides the menu.
     */
    @Override
    public void onPause() {

        super.onPause();
        if (resumeHandler != null)
            resumeHandler.removeCallbacksAndMessages(null);

        PageInfo pi = pages.get(current);

        activity.tintSystemBars(pi.statusBarColor,
                pi.appBarColor,
                ContextCompat.getColor(activity, R.color.statusBarColor),
                ContextCompat.getColor(activity, R.color.appBarColor));

        if (floatingMenu != null) {
            if (floatingMenu.isOpen())
                floatingMenu.close(true);
            hideMenu();
        }
    }

    /**
     * Renders the current page again, tints the bars from the defaults to its colours, and one
     * second later either builds the missing menu or shows a hidden button. onPause cancels that
     * delayed step if the fragment leaves the screen first.
     */
    @Override
    public void onResume() {

        super.onResume();

        PageInfo pi = pages.get(current);

        refreshWebView("", pi.content, pi.title);

        activity.tintSystemBars(
                ContextCompat.getColor(activity, R.color.statusBarColor),
                ContextCompat.getColor(activity, R.color.appBarColor),
                pi.statusBarColor,
                pi.appBarColor);

        if (resumeHandler == null)
            resumeHandler = new Handler();
        resumeHandler.postDelayed(new Runnable() {
            public void run() {
                if (floatingMenu == null) {
                    initFloatingMenu();
                } else if (floatingButton.getVisibility() != View.VISIBLE) {
                    showMenu();
                }
            }
        }, 1000);
    }

    /**
     * The activity's app bar behaviour stays disabled between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (activity != null)
            activity.disableAppBarBehavior(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (activity != null)
            activity.disableAppBarBehavior(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This handler replaces any handler made earlier.
        resumeHandler = new Handler();
        // After one second the floating menu is created if it is still missing, or otherwise
        // animated in. onPause cancels it, as it does the one posted in onResume.
        resumeHandler.postDelayed(new Runnable() {
            public void run() {
                if (floatingMenu == null)
                    initFloatingMenu();
                else {
                    showMenu();
                }

            }
        }, 1000);

        // On first creation url is still null and html holds the current page's raw content, so
        // this renders that page as a wrapped document.
        refreshWebView(url, html, title);
    }

    /**
     * Stores file and title, then builds a CSS header whose sizes are derived from the font-size
     * preference. It wraps text between that header and the footer and loads the result. For a
     * font size of 14, body, table and h3 are 14pt, h1 is 24pt, h2 is 19pt and blockquote is 16px.
     * A non-blank file wins over text. Needs webView and activity to be set.
     */
    public void refreshWebView(String file, String text, String title) {

        url = file;
        this.title = title;

        int fontSize = FontSizePreference.getFontSize(getContext());

        headerHtml = "<html>\n" + "\n" + "<head>\n" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
                + "<meta http-equiv=\"Content-Language\" content=\"el\">\n"

                + "<style>\n<!--\n"
                + " /* Style Definitions */\n" + "@font-face {\n"
                + "    font-family: 'SKBerkeleyLightPolUni';\n"
                + "    src: url('file:///android_asset/fonts/SKBerkeleyLightPolUni.otf');\n"
                + "}\n"
                + "@font-face {\n"
                + "    font-family: 'GenesisBold';\n"
                + "    src: url('file:///android_asset/fonts/GenesisBold.otf');\n"
                + "}\n"
                + "@font-face {\n"
                + "    font-family: 'SKBerkeleyMediumPolUni';\n"
                + "    src: url('file:///android_asset/fonts/SKBerkeleyMediumPolUni.ttf');\n"
                + "}\n"

                + "span.ss {font-family:\"Arial\"; color:#003366;vertical-align:super; font-size:6pt}\n"

                + "body {font-family: 'SKBerkeleyLightPolUni', 'palatino linotype', athena, tahoma; font-size: "
                + fontSize + "pt; color: rgb(0,0,0); background-color:#FAFAFA; align: left; margin-left:20; margin-right:20; margin-bottom: 3}\n"
                + "table {font-family: 'SKBerkeleyLightPolUni', 'palatino linotype', athena, tahoma; font-size: "
                + fontSize + "pt; color: rgb(0,0,0); align: left; margin-bottom: 3}\n"
                + "h1 {font-family: 'GenesisBold', 'palatino linotype', athena, tahoma; font-size: "
                + (fontSize + 10) + "pt; color: rgb(0,0,0); text-align: center; margin-top: 30; margin-bottom: 30}\n"
                + "h2 {font-family: 'GenesisBold', 'palatino linotype', athena, tahoma; font-size: "
                + (fontSize + 5) + "pt; color: rgb(0,0,0); text-align: center; margin-bottom: 6}\n"
                + "h3 {font-family: 'SKBerkeleyLightPolUni', 'palatino linotype', athena, tahoma; font-size: "
                + fontSize + "pt; font-weight: normal; color: rgb(0,128,0)}\n"
                + "p {text-align: justify}\n" + "A:link {font-weight: normal; color: rgb(0,0,160); decoration: none}\n"
                + "A:active {font-weight: bold; color: rgb(255,0,0); decoration: none}\n"
                + "A:visited {font-weight: normal; color: rgb(128,0,128); decoration: none}\n"
                + "A:hover {font-weight: normal; color: rgb(224,0,0); decoration: none}"

                + ".borderimage {\n"
                + "\tborder-width: 25px 25px 25px 25px;\n"
                + "\tborder-image: url(file:///android_asset/images/frame.png) 25 25 25 25 repeat;\n"
                + "}\n"
                + "img {\n"
                + "display: block; max-width: 90%; width:auto; height: auto; margin-left: auto; margin-right: auto;\n"

                + "\tpadding: 5px;\n"
                + "\tbackground: #fff;\n"
                + "\t-moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, .5);\n"
                + "\t-webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, .5);\n"
                + "\t-goog-ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, .5);\n"
                + "\tbox-shadow: 1px 1px 5px rgba(0, 0, 0, .5);\n"
                + "}"
                + "\n"
                + "p{text-align: justify; indent: 20px;}"
                + "\n"
                + "blockquote {"
                + "\n"
                + "font-family: 'SKBerkeleyLightPolUni';\n"
                + "font-size: " + (fontSize + 2) + "px;\n"
                + "font-style: italic;\n"
                + "margin: 0.25em 0;\n"
                + "padding: 0.25em 20px;\n"
                + "line-height: 1.45;\n"
                + "position: relative;\n"
                + "color: #383838;\n"
                + "}"
                + "blockquote:before {\n"
                + "display: block;\n"
                + "content: \"\\201C\";\n"
                + "font-size: 80px;\n"
                + "position: absolute;\n"
                + "left: -20px;\n"
                + "top: -20px;\n"
                + "color: #7a7a7a;\n"
                + "}"

                + "-->\n" + "</style>\n" + "</head>\n" + "\n" + "<body lang=\"el\">";
        footerHtml = "</body></html>";

        // html now holds the complete document, not the raw page content.
        html = headerHtml + text + footerHtml;

        webView.setBackgroundColor(0); /** Make WebView background color transparent */

        // Every shown caller but onViewCreated passes an empty file, so the HTML branch is the
        // usual one.
        if (url != null && !url.trim().isEmpty()) {
            webView.loadUrl("file:///android_asset/" + url);
        } else {
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        }

        // Alpha is 1 out of 255, so the background is black at almost zero opacity.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0)); /** Make WebView background color transparent */

        // Runs after every page load.
        activity.resetToolbar(false);
    }

    /**
     * Shows only when the button is not visible, so repeated downward flings do not restart the
     * animation.
     */
    public void showMenu() {
        if (floatingButton != null && animator != null) {
            if (floatingButton.getVisibility() != View.VISIBLE)
                animator.show();
        }
    }


    /**
     * Callback through which onButtonPressed reports a URI to the listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Adapter for the page spinner, holding its own list of the pages passed to addPages. It
     * produces two kinds of views: the closed spinner item and the dropdown row. A recycled view
     * is reused only when its tag shows it was made for the same kind; otherwise a new one is
     * inflated.
     */
    private class PageSpinnerAdapter extends BaseAdapter {

        /*
         * Private class to manage two item views for spinner
         */

        private List<PageInfo> pages = new ArrayList<>();

        /**
         * A position outside the list gives an empty title instead of an exception.
         */
        private String getTitle(int position) {
            if (position >= 0 && position < pages.size()) {
                PageInfo pi = pages.get(position);
                return pi.title;
            } else {
                return "";
            }
        }

        /**
         * Appends, so calling it twice lists each page twice.
         */
        public void addPages(List<PageInfo> theTitles) {
            pages.addAll(theTitles);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object getItem(int pos) {
            return pages.get(pos);
        }

        /**
         * Item ids are just positions.
         */
        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            LayoutInflater inflater = activity.getLayoutInflater();

            // Views made by this adapter always carry a tag, so the tag tells a dropdown row apart
            // from a closed-spinner view handed back by the spinner.
            if (view == null || !view.getTag().toString().equals("DROPDOWN")) {

                view = inflater.inflate(R.layout.toolbar_spinner_item_dropdown, parent, false);
                view.setTag("DROPDOWN");
            }
            TextView textView = (TextView) view.findViewById(R.id.spinner_item_text2);
            textView.setText(getTitle(position));
            return view;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            LayoutInflater inflater = activity.getLayoutInflater();

            if (view == null || !view.getTag().toString().equals("NON_DROPDOWN")) {

                view = inflater.inflate(R.layout.toolbar_spinner_item_actionbar, parent, false);
                view.setTag("NON_DROPDOWN");
            }

            TextView textView = (TextView) view.findViewById(R.id.spinner_item_text);
            textView.setText(getTitle(position));
            return view;
        }
    }

    /**
     * Per-page data. The two colours are used both as the source and as the target of the
     * activity's tintSystemBars transitions.
     */
    private class PageInfo {
        public String content;
        public String title = "";
        public int statusBarColor;
        public int appBarColor;

        public PageInfo(String theContent, String theTitle, int theStatusColor, int theAppBarColor) {
            content = theContent;
            title = theTitle;
            statusBarColor = theStatusColor;
            appBarColor = theAppBarColor;
        }
    }

}
