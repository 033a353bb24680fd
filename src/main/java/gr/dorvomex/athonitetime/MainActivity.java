/*
 * Hosts the app's single-activity shell. A left navigation drawer uses item identifiers to choose
 * which fragment fills R.id.container, and a right-side drawer shows one feast entry with photo,
 * hymns, life text and speech buttons. Fragments call its public methods to push detail pages onto
 * the back stack, swap the hamburger icon for a back arrow, show or hide the tab strip, floating
 * buttons and subtitle, and set the bottom padding; onBackPressed undoes that state in reverse,
 * with titleStack restoring earlier titles. Layout differs between a single-pane
 * collapsing-app-bar layout and a two-pane layout on extra-large screens. A Greek text-to-speech
 * engine is set up in onCreate and released in onDestroy.
 */
package gr.dorvomex.athonitetime;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.livefront.bridge.Bridge;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.mikepenz.materialdrawer.util.KeyboardUtil;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.quinny898.library.persistentsearch.SearchBox;

import gr.dorvomex.athonitetime.alarm.AlarmManagerHelper;
import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;
import gr.dorvomex.athonitetime.ui.ActionBarDrawerToggleAnimator;
import gr.dorvomex.athonitetime.ui.FragmentWebViewNew;
import gr.dorvomex.athonitetime.ui.HomeFragment;
import gr.dorvomex.athonitetime.ui.TimeConversionFragment;
import gr.dorvomex.athonitetime.ui.alarm.AlarmListFragment;
import gr.dorvomex.athonitetime.ui.dateInfo.DateInfoFragment;
import gr.dorvomex.athonitetime.ui.eortessearch.EortessearchDataObject;
import gr.dorvomex.athonitetime.ui.eortessearch.EortessearchFragment;
import gr.dorvomex.athonitetime.ui.eortologio.EortologioDataObject;
import gr.dorvomex.athonitetime.ui.kyriakodromio.KyriakodromioTabsFragment;
import gr.dorvomex.athonitetime.ui.mhnologio.MhnologioTabsFragment;
import gr.dorvomex.athonitetime.ui.panhgyreis.PanhgyreisFragment;
import gr.dorvomex.athonitetime.ui.pasxalion.PasxalionFragment;
import gr.dorvomex.athonitetime.ui.phonebook.PhonebookFragment;
import gr.dorvomex.athonitetime.ui.proseyxhtario.ProseyxhtarioFragment;
import gr.dorvomex.athonitetime.ui.psalthrion.PsalthrionFragment;
import gr.dorvomex.athonitetime.ui.settings.FontSizePreference;
import gr.dorvomex.athonitetime.ui.settings.SettingsActivity;
import gr.dorvomex.athonitetime.ui.yearinfo.YearInfoFragment;
import gr.dorvomex.athonitetime.utils.DrawShadowFrameLayout;
import gr.dorvomex.athonitetime.utils.FontCache;
import gr.dorvomex.athonitetime.utils.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Stack;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Assigned in onCreate from the default shared preferences; confirmExit reads
     * pref_confirm_exit from it, so it must be set before any exit path can run.
     */
    private SharedPreferences sharedPreferences;

    private Toolbar               toolbar                = null;
    private PagerSlidingTabStrip  tabStrip               = null;
    private DrawShadowFrameLayout mainContent            = null;
    private Drawer                mainDrawer             = null;
    private Drawer                secondaryDrawer        = null;
    private Drawer                eortologioDrawer       = null;
    private View                  toolbarShadow          = null;
    /**
     * Put into the saved state under the key mBundle by onSaveInstanceState, alongside the
     * drawer's own saved values.
     */
    private Bundle                savedState             = new Bundle();
    /**
     * Fragments held in these fields are created the first time their drawer item is chosen and
     * then reused on later selections, so one instance lives on across page switches. Pages not
     * cached here get a new instance each time. phonebookFragment and eortessearchFragment are
     * also checked by onBackPressed, which closes their open search before doing any navigation.
     */
    private HomeFragment          homeFragment           = null;
    private MhnologioTabsFragment mhnologioFragment      = null;

    private KyriakodromioTabsFragment kyriakodromioFragment = null;
    private PhonebookFragment phonebookFragment = null;
    private EortessearchFragment eortessearchFragment = null;
    private ProseyxhtarioFragment prayerFragment = null;
    private AlarmListFragment alarmFragment = null;

    /**
     * True from the moment a show* or fix* method turns the toolbar icon into a back arrow until
     * restoreHamgurgerIcon turns it back. While it is true, the drawer navigation listeners send
     * toolbar icon clicks to onBackPressed.
     */
    private boolean showingBackArrow = false;

    /**
     * Pixel height of the theme's action bar, read once in onCreate. It is used as the bottom
     * padding of parentContainer on pages without a tab strip and while the search box is hidden;
     * it stays 0 if the theme lacks the attribute.
     */
    private int actionBarSize = 0;

    private com.github.clans.fab.FloatingActionButton fab = null;
    /**
     * Filled in onCreate in a fixed order: index 0 is the calendar button, 1 the next button and 2
     * the previous button. Fragments get the array through getFabsOfFam and rely on that order.
     */
    private com.github.clans.fab.FloatingActionButton famButtons[];
    private com.github.clans.fab.FloatingActionMenu fam = null;

    private CoordinatorLayout   coordinatorLayout;
    private AppBarLayout appBarLayout;

    private ActionBarDrawerToggleAnimator toggleAnimator    = null;

    private SearchBox        searchBox;
    /**
     * Holds the action bar titles to return to. showEortesEpafwnFragment, showEortologioFragment
     * and showReadingsFragment push the title shown before them, onBackPressed pops one when more
     * than one back stack entry exists, and every drawer selection empties it.
     */
    private Stack<String>    titleStack;

    private EortologionDBHelper eortologionDbHelper = null;

    /**
     * Static, so it outlives this activity instance. closeApp sets it, onResume finishes the
     * activity while it is set, and onCreate clears it so a fresh launch is not closed at once.
     */
    private static boolean exitRequested = false;

    /**
     * Supplied by fragments through registerCircularFloatingMenu. When the main drawer opens or
     * slides, the menu is closed and its button hidden; it is also closed whenever a toolbar
     * option is chosen.
     */
    private com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu circularFloatingMenu =null;
    private FloatingActionButton circularFloatingMenuButton = null;

    private LinearLayout toolbarSubtitleContainer = null;

    private LinearLayout parentContainer        = null;
    private MaterialDialog progressDialog = null;

    /**
     * While true, onBackPressed returns at once, so neither drawers, searches nor the back stack
     * react to the back key.
     */
    private boolean backButtonDisabled = false;

    /**
     * Read once in onCreate; it only adds " Pro" to the name in the drawer header.
     * showEortologioEntry reads the same preference again for each entry rather than using this
     * field.
     */
    private boolean advancedFunctionsEnabled = false;

    /**
     * May be swapped for a per-engine instance if the default engine cannot take Greek.
     * ttsInitialized becomes true only after setLanguage accepted a Greek locale, and every speech
     * method checks it before touching tts, so failed setup makes speech a silent no-op.
     */
    private TextToSpeech tts = null;
    private boolean ttsInitialized = false;
    private String ttsEngineName = "";

    /**
     * Mixes each RGB channel linearly: ratio 0 returns color1's channels and ratio 1 returns
     * color2's. Example: red 200 in color1, red 100 in color2, ratio 0.25 gives 100*0.25 +
     * 200*0.75 = 175. The float is truncated by the int cast, and alpha is not carried over, since
     * Color.rgb builds a fully opaque color.
     */
    private int blendColor(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color2) * ratio) + (Color.red(color1) * inverseRatio);
        float g = (Color.green(color2) * ratio) + (Color.green(color1) * inverseRatio);
        float b = (Color.blue(color2) * ratio) + (Color.blue(color1) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Sets the static exit flag so a resumed instance also finishes, drops Glide's in-memory image
     * cache and its request manager for the application context, marks the activity as not running
     * in MyApplication, then finishes this instance.
     */
    private void closeApp() {
        exitRequested = true;
        Glide.get(getApplicationContext()).clearMemory(); // Clear cache of application context object
        Glide.with(getApplicationContext()).onDestroy();
        MyApplication.mainActivityRunning = false;
        this.finish();
        this.finish();
    }

    /**
     * With pref_confirm_exit unset or false the app closes at once. Otherwise a yes/no dialog
     * appears: yes calls closeApp, no just cancels the dialog and leaves everything as it was.
     */
    private void confirmExit() {
        // --- Check if user wants to confirm exiting the program and act accordingly -------------
        if(sharedPreferences.getBoolean("pref_confirm_exit", false)) {
            new MaterialDialog.Builder(this).
                    title(R.string.app_name).
                    content(R.string.dialog_exit_program).
                    positiveText(R.string.btn_yes).
                    negativeText(R.string.btn_no).
                    callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            closeApp();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.cancel();
                        }
                    }).show();
        }
        else {
            closeApp();
        }
    }

    /**
     * Masks the size bits of screenLayout and compares them with the extra-large size class, so
     * small, normal and large screens return false and only extra-large ones choose the two-pane
     * layout.
     */
    private static boolean isLargeScreen(Context context) {
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    /**
     * Shows the info page only after the app's decryptor has finished. A background thread checks
     * the decryptor status and, if not done, blocks on its semaphore; an interrupt ends the wait
     * early and the page is shown anyway. Because the commit happens later, it runs after the
     * drawer listener has already reset the toolbar and visibility for item 10.
     */
    private void showWebViewFragment() {
        // --- Start a thread that waits for the decryption before showing the fragment -----------
        new Thread() {
            @Override
            public void run() {
                // --- Wait until the decryption finishes ---------------------------------------
                if(!MyApplication.getMyCryptography().getDecryptorStatus()) {
                    // Decryption is not finished yet
                    try {
                        MyApplication.getMyCryptography().getSemaphore().waitUntilCompletion();
                    }
                    catch(InterruptedException e) {
                    }
                }

                // Fragment transactions must run on the main thread, so the replacement is posted
                // there from the waiting thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentWebViewNew fragment = new FragmentWebViewNew();
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.container, fragment).commit();
                    }
                });
            }
        }.start();
    }

    /**
     * Only touches single-pane layouts, where parentContainer exists. Identifiers 3, 7 and 8
     * (tabbed pages) get zero bottom padding; every other value, including 1 and the -1 used by
     * detail pages, gets actionBarSize. Example: with actionBarSize 168 px, id 7 sets bottom
     * padding 0 and id 4 sets 168. Left, top and right padding are kept.
     */
    public void adjustBottomPaddingOfParentContainer(long drawerItemID) {
        if(!onIsMultiPane()) {
            if((drawerItemID == 3) || (drawerItemID == 7) || (drawerItemID == 8)) {
                // Pages with a tab strip get no bottom padding
                parentContainer.setPadding(parentContainer.getPaddingLeft(),
                        parentContainer.getPaddingTop(),
                        parentContainer.getPaddingRight(),
                        0);
            }
            else {
                // Add a bottom padding of the action bar size to the other pages
                parentContainer.setPadding(parentContainer.getPaddingLeft(),
                        parentContainer.getPaddingTop(),
                        parentContainer.getPaddingRight(),
                        actionBarSize);
            }
        }
    }

    /**
     * Single-pane only. With the search box shown, the bottom padding equals the box's measured
     * height, which is 0 if it has not been measured yet; hidden, it returns to actionBarSize.
     * Both branches also force the top padding to 0, unlike adjustBottomPaddingOfParentContainer.
     */
    public void adjustBottomPaddingOfParentContainerForSearch(boolean searchShown) {
        if(!onIsMultiPane()) {
            int delta = 0;
            delta = searchBox.getMeasuredHeight();

            int newPaddingBottom = actionBarSize;
            if (searchShown) {
                // Bottom padding equal to the height of the searchbox
                parentContainer.setPadding(parentContainer.getPaddingLeft(),
                        0,
                        parentContainer.getPaddingRight(),
                        delta);
            } else {
                // Bottom padding equal to the action bar size
                parentContainer.setPadding(parentContainer.getPaddingLeft(),
                        0,
                        parentContainer.getPaddingRight(),
                        newPaddingBottom);
            }
        }
    }

    /**
     * Places the call only when CALL_PHONE is already granted. Otherwise it requests the
     * permission, first through an explanatory dialog when the system asks for a rationale, and
     * returns without calling; onRequestPermissionsResult then only shows a message, so the user
     * has to start the call again. Any exception, including a failed startActivity, ends in a
     * toast.
     */
    public void callPhoneNumber(final String phoneNumber) {
        try {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CALL_PHONE)) {
                    new MaterialDialog.Builder(MainActivity.this).
                            title(R.string.app_name).
                            content(R.string.phone_permission_message).
                            positiveText(R.string.btn_ok).
                            callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{Manifest.permission.CALL_PHONE},
                                            MyApplication.PERMISSION_CALL_PHONE);
                                }
                            }).show();
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE}, MyApplication.PERMISSION_CALL_PHONE);
                }
                return;
            }


            String uri = "tel:" + phoneNumber; // What number user wants to call
            Intent intentPhoneCall = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            startActivity(intentPhoneCall); // Start the phone call
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Your call has failed...", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Removing the CoordinatorLayout behavior stops the app bar from reacting to scrolling;
     * passing false installs a new default AppBarLayout.Behavior. setLayoutParams is needed for
     * the changed params to take effect. In multi-pane appBarLayout is null, so this does nothing.
     */
    public void disableAppBarBehavior(boolean disableBehavior) {
        if(appBarLayout != null) {
            CoordinatorLayout.LayoutParams param = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            if (disableBehavior) {
                param.setBehavior(null);
            } else {
                param.setBehavior(new AppBarLayout.Behavior());
            }
            appBarLayout.setLayoutParams(param);
        }
    }

    public void disableBackButton(boolean disable) {
        if(disable)
            backButtonDisabled = true;
        else
            backButtonDisabled = false;
    }

    /**
     * Before normal dispatch, the touch is fed to the gesture detector of a DateInfoFragment or
     * YearInfoFragment when the back stack is not empty and the container holds one of them. Because it
     * runs first, the detector sees the event even if a child view consumes it. The fragment's
     * mGestureDetector must be non-null while the fragment is on top.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (currentFragment instanceof DateInfoFragment) {
                ((DateInfoFragment) currentFragment).mGestureDetector.onTouchEvent(ev);
            }
            else if (currentFragment instanceof YearInfoFragment) {
                ((YearInfoFragment) currentFragment).mGestureDetector.onTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Puts the toolbar back into detail-page state without touching the back stack: back arrow (or
     * home-as-up in multi-pane), hidden tab strip, padding for id -1 which gives actionBarSize,
     * and a reset app bar. The title is replaced only when the flag is true.
     */
    public void fixDateInfoFragmentToolbar(boolean onBackPressedFromFragment) {
        // Show the back arrow icon
        if(!onIsMultiPane()) {
            toggleAnimator.animateToBackArrow();
        }
        else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if(onBackPressedFromFragment) {
            // Set the correct title to be displayed at the action bar
            getSupportActionBar().setTitle(getString(R.string.hmerodeikths));
        }

        showingBackArrow = true;

        // Hide the tab strip and reset the bottom padding
        showTabStrip(false);
        adjustBottomPaddingOfParentContainer(-1L);

        // Reset the appbar to its original state
        resetToolbar(false);
    }

    /**
     * Same toolbar state as fixDateInfoFragmentToolbar, but the feast-names title is always set.
     */
    public void fixEortesEpafwnFragmentToolbar() {
        if(!onIsMultiPane()) {
            toggleAnimator.animateToBackArrow();
        }
        else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        getSupportActionBar().setTitle(getString(R.string.onomastikes_eortes));
        showingBackArrow = true;
        showTabStrip(false);
        adjustBottomPaddingOfParentContainer(-1L);
        resetToolbar(false);
    }

    /**
     * Same toolbar state as fixDateInfoFragmentToolbar, with the feast-calendar title always set.
     */
    public void fixEortologioFragmentToolbar() {
        // Show the back arrow icon
        if(!onIsMultiPane()) {
            toggleAnimator.animateToBackArrow();
        }
        else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.eortologio));
        showingBackArrow = true;
        showTabStrip(false);
        adjustBottomPaddingOfParentContainer(-1L);
        resetToolbar(false);
    }

    /**
     * Same toolbar state as fixDateInfoFragmentToolbar, with the year statistics title always set.
     */
    public void fixYearInfoFragmentToolbar() {
        // Show the back arrow icon
        if(!onIsMultiPane()) {
            toggleAnimator.animateToBackArrow();
        }
        else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.year_stats));
        showingBackArrow = true;
        showTabStrip(false);
        adjustBottomPaddingOfParentContainer(-1L);
        resetToolbar(false);
    }

    /**
     * Each call asks EortologionDBHelper.getInstance for the helper with the application context
     * and stores the result in the field before returning it; onCreate calls it once so the helper
     * exists early.
     */
    public EortologionDBHelper getEortologionDBHelper() {
        if (MyApplication.showDebugMessages)
            Log.i(TAG, "Initializing EortologioDBHelper");
        eortologionDbHelper                   = EortologionDBHelper.getInstance(getApplicationContext());

        return eortologionDbHelper;
    }

    public com.github.clans.fab.FloatingActionButton getFab() {
        return fab;
    }

    public com.github.clans.fab.FloatingActionButton[] getFabsOfFam() {
        return famButtons;
    }

    public com.github.clans.fab.FloatingActionMenu getFam() {
        return fam;
    }

    public ProseyxhtarioFragment getProseyxhtarionFragment() {
        return prayerFragment;
    }

    public SearchBox getSearchBox() {return searchBox;}

    public String getTTSEngineName() {
        return ttsEngineName;
    }

    public PagerSlidingTabStrip getTabStrip() {
        return tabStrip;
    }

    public ActionBarDrawerToggleAnimator getToggleAnimator() {
        return toggleAnimator;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Returns the subtitle container; removeInfoSpinner uses it in multi-pane, where spinners sit
     * in this container rather than directly on the toolbar.
     */
    public LinearLayout getToolbarSpinnerContainer() {
        return toolbarSubtitleContainer;
    }

    /**
     * Posts to the UI thread, so worker threads may call it. The dialog is built in onCreate and
     * is not cancelable, so this or the back-end caller is the way to close it; calling it while
     * nothing is shown does nothing.
     */
    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }
        });
    }

    public boolean isTTSInitialized() {
        return ttsInitialized;
    }

    /**
     * Returns false when setup did not succeed or no engine exists, so callers can use it without
     * checking ttsInitialized first.
     */
    public boolean isTTSSpeaking () {
        if (ttsInitialized && tts != null) {
            if (tts.isSpeaking())
                return tts.isSpeaking();
            else
                return false;
        } else
            return false;
    }

    /**
     * Handles the back key in a fixed order, and each earlier step consumes the press: disabled
     * check, stopping speech (which does not consume it), closing an open main drawer, closing and
     * relocking the right drawer, closing the phonebook search, closing the feast search, and only
     * then back stack navigation. Reordering would change which of several open things closes
     * first.
     */
    @Override
    public void onBackPressed() {
        // --- Check if only back button presses are allowed --------------------------------------
        if(backButtonDisabled)
            return;

        // --- Stop TTS if it is speaking ---------------------------------------------------------
        if (isTTSSpeaking())
            shutUp();

        // --- Check back action depending on drawer status ---------------------------------------
        if (mainDrawer != null && mainDrawer.isDrawerOpen()) {
            mainDrawer.closeDrawer();
        }
        else if (eortologioDrawer != null && eortologioDrawer.isDrawerOpen()) {
            eortologioDrawer.closeDrawer();
            eortologioDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }
        else if (phonebookFragment != null && phonebookFragment.isSearchOpen()) {
            phonebookFragment.closeSearchWithoutChangingResults();
        }
        else if (eortessearchFragment != null && eortessearchFragment.isSearchOpen()) {
            eortessearchFragment.closeSearchWithoutChangingResults();
        }
        else {
            // One entry left means popping it returns to the drawer page, so the icon, the title
            // (the selected drawer item's name) and the tab strip, buttons, subtitle and padding
            // are restored from the current item identifier before super pops it.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                // Fragment BackStack is holding only the initial fragment

                restoreHamgurgerIcon(); // Change back arrow to hamburger icon

                long currentDrawerItemID = mainDrawer.getCurrentSelection();
                IDrawerItem currentDrawerItem = mainDrawer.getDrawerItem(currentDrawerItemID);
                String currentDrawerItemName = ((Nameable) currentDrawerItem).getName().getText(this);

                // Show the appropriate title on the actionbar
                getSupportActionBar().setTitle(currentDrawerItemName);

                // Hide unnecessary views that were needed from the fragments we left behind
                showTabStrip((currentDrawerItem.getIdentifier() == 3) || (currentDrawerItem.getIdentifier() == 7) || (currentDrawerItem.getIdentifier() == 8));
                showFab(currentDrawerItem.getIdentifier() == 4);
                showFam((currentDrawerItem.getIdentifier() == 7) || (currentDrawerItem.getIdentifier() == 8) || (currentDrawerItem.getIdentifier() == 12) || (currentDrawerItem.getIdentifier() == 14));
                showToolbarSubtitle(currentDrawerItem.getIdentifier() == 10);
                adjustBottomPaddingOfParentContainer(currentDrawerItem.getIdentifier());
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // Fragment BackStack initial has no fragments

                restoreHamgurgerIcon(); // Change back arrow to hamburger icon

                long currentDrawerItemID = mainDrawer.getCurrentSelection();
                IDrawerItem currentDrawerItem = mainDrawer.getDrawerItem(currentDrawerItemID);

                // With an empty back stack, any page other than Home first switches to Home;
                // setSelection(1, true) runs the item listener, and the early return keeps super
                // from finishing the activity. Only on Home does back lead to exit, through
                // confirmExit.
                if (currentDrawerItem.getIdentifier() != 1) {
                    // The current Nav Drawer Item is not Home
                    // Show Home
                    mainDrawer.setSelection(1, true);
                    resetToolbar(true);
                    if (eortologioDrawer != null)
                        eortologioDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                    return;
                }
                confirmExit(); /* Exit the program, with confirmation if the user wants it */
                return;
            } else {
                // With two or more entries another detail page remains below, so the title pushed
                // by the show* method is restored if one exists; without one the title is left
                // unchanged. Tab strip, FAB and FAM are hidden and padding id 1 gives
                // actionBarSize.
                if (!titleStack.isEmpty()) {
                    String newTitle = titleStack.pop();
                    getSupportActionBar().setTitle(newTitle);
                }

                // Hide unnecessary views that were needed from the fragments we left behind
                showTabStrip(false);
                showFab(false);
                showFam(false);
                adjustBottomPaddingOfParentContainer(1);
            }

            // Reset the AppBar layout to its original state
            resetToolbar(true);

            // Lock the Eortologio Drawer closed
            if (eortologioDrawer != null)
                eortologioDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

            // Reached only when at least one back stack entry exists, so super pops that entry
            // rather than finishing the activity.
            super.onBackPressed(); // Continue back action
        }
    }

    /**
     * The right drawer's width is a fraction of the display width, so it is recomputed whenever a
     * configuration change is delivered here, such as a rotation.
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(eortologioDrawer != null) { /* Eortologio Drawer exists */
            setDrawerWidth(false, 0.95f);
        }
    }

    /**
     * Order matters here: the exit flag is cleared and the running flag set before anything else,
     * the layout must be set before any findViewById, and the toolbar must become the support
     * action bar before getSupportActionBar is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        exitRequested = false;

        MyApplication.mainActivityRunning = true;

        super.onCreate(savedInstanceState);

        // Restores fields that Bridge.saveInstanceState stored in onSaveInstanceState; it is also
        // called again in onRestoreInstanceState.
        Bridge.restoreInstanceState(this, savedInstanceState);

        // Initialize DBHelper
        getEortologionDBHelper();

        // Extra-large screens are held in landscape and use the two-pane layout; everything else
        // uses the coordinated layout with a collapsing app bar.
        if(onIsMultiPane()) { /* Tablet screen is used */
            // Force Landscape Mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            setContentView(R.layout.activity_main_dual_pane);

            RelativeLayout leftPane = (RelativeLayout) findViewById(R.id.left_pane);
            RelativeLayout rightPane = (RelativeLayout) findViewById(R.id.right_pane);
        }
        else {
            setContentView(R.layout.activity_main_coordinated);
        }

        // --- Create Main Activity handles -------------------------------------------------------
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // --- Reset widget last update date ------------------------------------------------------
        sharedPreferences.edit().putLong("pref_widget_last_update_date", 0).commit();

        // --- Set the alarms ---------------------------------------------------------------------
        AlarmManagerHelper.setAlarms(getApplicationContext());

        // --- Check and get any extras the intent has --------------------------------------------
        Bundle extras = this.getIntent().getExtras();
        // Missing extras read as false. When notify_for_foreground_service is set the
        // foreground-service question is shown, and when show_changelog is also set the changelog
        // follows it; without show_changelog only the question can appear.
        if(extras != null) { /* Activity was launched with arguments */
            if(extras.getBoolean("show_changelog")) {
                // --- Check if Alarm message will be show before app changelog --------------------
                if(extras.getBoolean("notify_for_foreground_service")) {
                    // --- Show foreground service notification message ---
                    Utilities.showAlarmForegroundServiceQuestion(this);
                }

                // --- Show app changelog ------------------------------------------------------
                Utilities.showChangelog(this);
            }
            else {
                if(extras.getBoolean("notify_for_foreground_service")) {
                    // --- Show foreground service notification message ---
                    Utilities.showAlarmForegroundServiceQuestion(this);
                }
            }
        }

        // Must run before getSupportActionBar on the next line, which would otherwise return the
        // window's own action bar or null.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        toolbarShadow = findViewById(R.id.view_shadow);
        tabStrip      = (PagerSlidingTabStrip) findViewById(R.id.tabsStrip);

        // Floating Action Buttons
        fab = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.fab);
        fam = (com.github.clans.fab.FloatingActionMenu) findViewById(R.id.fam);
        // Three buttons are looked up in a fixed order; see the famButtons field for what each
        // index holds.
        famButtons = new com.github.clans.fab.FloatingActionButton[3];
        famButtons[0] = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.fam_btn_calendar);
        famButtons[1] = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.fam_btn_next);
        famButtons[2] = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.fam_btn_prev);

        advancedFunctionsEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_advanced_functions_enabled", false);

        searchBox    = (SearchBox) findViewById(R.id.searchbox);
        titleStack   = new Stack<String>();

        // Get action bar size
        final TypedArray styledAttributes = MainActivity.this.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        // getDimension converts the theme attribute to pixels; the second argument 0 is used when
        // the attribute is missing. The TypedArray must be recycled after use.
        actionBarSize = (int) styledAttributes.getDimension(0, 0);

        styledAttributes.recycle();

        mainContent = (DrawShadowFrameLayout) findViewById(R.id.main_content);
        mainContent.setShadowTopOffset(toolbar.getHeight());
        mainContent.setShadowVisible(true, true);

        // coordinatorLayout, appBarLayout and parentContainer are only looked up here, so in
        // multi-pane they stay null; resetToolbar, disableAppBarBehavior, tintSystemBars and the
        // padding methods all check for that.
        if(!onIsMultiPane()) {
            parentContainer = (LinearLayout) findViewById(R.id.parentContainer);
            // Make the navigation/hamburger drawer icon visible
            actionBar.setDisplayHomeAsUpEnabled(true);

            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
            CoordinatorLayout.LayoutParams param = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) param.getBehavior();
        }

        // Set the initial title
        actionBar.setTitle(getResources().getString(R.string.nav_drawer_history));
        // --- Subtitle Container ------------------------------------------------------------------------
        toolbarSubtitleContainer = (LinearLayout) findViewById(R.id.toolbar_sub_title_container);

        // --- Nav Drawer Header ------------------------------------------------------------------
        View navigationDrawerHeader = LayoutInflater.from(this).inflate(R.layout.custom_drawer_header, null);
        TextView viewAppVersion = (TextView) navigationDrawerHeader.findViewById(R.id.tb_app_name);
        // The header shows the app name with " Pro" appended when advanced functions are enabled.
        viewAppVersion.setText(getString(R.string.app_name) + (advancedFunctionsEnabled ? " Pro" : ""));

        // --- Nav Drawer Builder -----------------------------------------------------------------

        DrawerBuilder mainDrawerBuilder   = new DrawerBuilder()
                .withActivity(this)
                .withHeader(navigationDrawerHeader)
                .withTranslucentStatusBar(!onIsMultiPane()) // for tablets the drawers do not collapse under the status bar
                .withActionBarDrawerToggleAnimated(true)
                .withToolbar(toolbar)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_home).withIcon(FontAwesome.Icon.faw_home).withIconColorRes(R.color.statusBarColor).withIdentifier(1),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_tc).withIcon(FontAwesome.Icon.faw_exchange).withIconColorRes(R.color.statusBarColor).withIdentifier(2),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_alarm).withIcon(FontAwesome.Icon.faw_clock_o).withIconColorRes(R.color.statusBarColor).withIdentifier(4),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_mhnologio).withIcon(FontAwesome.Icon.faw_calendar).withIconColorRes(R.color.accent_pressed).withIdentifier(7),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_kyriakodromio).withIcon(FontAwesome.Icon.faw_road).withIconColorRes(R.color.accent_pressed).withIdentifier(8),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_pasxalion).withIcon(R.drawable.ic_action_eggs).withIconTintingEnabled(true).withIconColorRes(R.color.accent_pressed).withIdentifier(14),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_agioreitikes_panhgyreis).withIcon(R.drawable.ic_action_church2).withIconTintingEnabled(true).withIconColorRes(R.color.accent_pressed).withIdentifier(12),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_eortes_search).withIcon(R.drawable.ic_action_saint).withIconTintingEnabled(true).withIconColorRes(R.color.accent_pressed).withIdentifier(15),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_proseyxhtarion).withIcon(FontAwesome.Icon.faw_book).withIconColorRes(R.color.accentLight).withIdentifier(13),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_psalthrion).withIcon(R.drawable.ic_action_lyre).withIconTintingEnabled(true).withIconColorRes(R.color.accentLight).withIdentifier(16),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_phonebook).withIcon(FontAwesome.Icon.faw_phone_square).withIconColorRes(R.color.accentLight).withIdentifier(9),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_info).withIcon(FontAwesome.Icon.faw_info_circle).withIconColorRes(R.color.accentLight).withIdentifier(10),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_settings).withIcon(FontAwesome.Icon.faw_cogs).withIconColorRes(R.color.textColorPrimaryDark).withSelectable(false).withIdentifier(6),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_exit).withIcon(FontAwesome.Icon.faw_power_off).withIconColorRes(R.color.red).withSelectable(false).withIdentifier(11)
                )
                .withOnDrawerItemClickListener (new Drawer.OnDrawerItemClickListener() {
                    // For any Nameable item the title becomes the item's name, the whole back
                    // stack is popped, and executePendingTransactions forces that pop to finish
                    // before the new replace is committed, so the old detail pages cannot be
                    // restored over it. titleStack is emptied to match. The identifier then
                    // chooses the page; settings and exit replace nothing.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        String itemName = "";
                        if(drawerItem != null && drawerItem instanceof Nameable) {
                            itemName = ((Nameable) drawerItem).getName().getText(MainActivity.this);
                            getSupportActionBar().setTitle(itemName);
                            // --- Pop all fragments from fragment stack ------------------------------------
                            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            // --- Execute Pending transactions to ensure all fragments that need to be removed are removed ---
                            getSupportFragmentManager().executePendingTransactions();
                            while(!titleStack.isEmpty())
                                titleStack.pop();

                            if(drawerItem.getIdentifier() == 1) { /* Home Item Selected */
                                if(homeFragment == null)
                                    homeFragment = new HomeFragment();

                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container, homeFragment).commit();
                            }
                            else if(drawerItem.getIdentifier() == 2) { /* Χρόνος Αθωνιτών Selected */
                                TimeConversionFragment fragment = new TimeConversionFragment();
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container, fragment).commit();
                            }
                            else if(drawerItem.getIdentifier() == 10) { /* Info Selected */
                                showWebViewFragment();
                            }
                            else if(drawerItem.getIdentifier() == 6) { /* Settings Selected */
                                Intent settingsActivity = new Intent(MainActivity.this, SettingsActivity.class);
                                startActivity(settingsActivity);
                            }
                            else if(drawerItem.getIdentifier() == 7) { /* Μηνολόγιο Selected */
                                if(mhnologioFragment == null)
                                    mhnologioFragment = new MhnologioTabsFragment();
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container, mhnologioFragment).commit();
                            }
                            else if(drawerItem.getIdentifier() == 8) { /* Κυριακοδρόμιο Selected */
                                if(kyriakodromioFragment == null)
                                    kyriakodromioFragment = new KyriakodromioTabsFragment();
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container, kyriakodromioFragment).commit();
                            }
                            else if(drawerItem.getIdentifier() == 9) { /* Phonebook Selected */
                                if(phonebookFragment == null)
                                    phonebookFragment = new PhonebookFragment();
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container, phonebookFragment).commit();
                            }
                            else if(drawerItem.getIdentifier() == 4) { /* Ειδοποιήσεις/Alarms Selected */
                                if(alarmFragment == null)
                                    alarmFragment = new AlarmListFragment();
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container, alarmFragment).commit();
                            }
                            else if(drawerItem.getIdentifier() == 12) { /* Αγιορείτικες Πανηγύρεις Selected */
                                // Takes the current time in the device's time zone, subtracts 12
                                // days and keeps the year. Example: during the first 12 days of
                                // January the previous year is passed to the fragment; from 13
                                // January on, the current one.
                                int year = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).minusDays(12).getYear();
                                PanhgyreisFragment fragment = PanhgyreisFragment.newInstance(year);
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container, fragment).commit();
                            }
                            else if(drawerItem.getIdentifier() == 13) { /* Προσευχητάριο Selected */
                                // In single-pane a new prayer fragment is made on every selection;
                                // in multi-pane the cached one is reused and only created the
                                // first time.
                                if(!onIsMultiPane()) {
                                    prayerFragment = ProseyxhtarioFragment.newInstance();
                                }
                                else if(prayerFragment == null) {
                                    // The Fragment is displayed on a tablet and has not been instantiated yet
                                    prayerFragment = ProseyxhtarioFragment.newInstance();
                                }
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container, prayerFragment).commit();
                            }
                            else if(drawerItem.getIdentifier() == 16) { /* Ψαλτήριο Selected */
                                PsalthrionFragment psalthrioFragment = PsalthrionFragment.newInstance();
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container, psalthrioFragment).commit();
                            }
                            else if(drawerItem.getIdentifier() == 14) { /* Πασχάλια Εορτολόγια Selected */
                                // Same year rule as the festivals page: the year of the date 12
                                // days before now.
                                int year = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).minusDays(12).getYear();
                                PasxalionFragment pasxalionFragment = PasxalionFragment.newInstance(year);
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container, pasxalionFragment).commit();
                            }
                            else if(drawerItem.getIdentifier() == 15) { /* Εορτές Αναζήτηση Selected */
                                if(eortessearchFragment == null)
                                    eortessearchFragment = new EortessearchFragment();
                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container, eortessearchFragment).commit();
                            }
                            else if(drawerItem.getIdentifier() == 11) { /* Exit Selected */
                                confirmExit();
                            }

                            // After every selection the shared widgets follow the identifier: tab
                            // strip for 3, 7, 8; FAB for 4; FAM for 7, 8, 12, 14; subtitle for 10
                            // (multi-pane only). Example: choosing 12 hides tab strip and FAB,
                            // shows FAM and sets bottom padding to actionBarSize.
                            resetToolbar(false);

                            showTabStrip((drawerItem.getIdentifier() == 3) || (drawerItem.getIdentifier() == 7) || (drawerItem.getIdentifier() == 8));
                            showFab(drawerItem.getIdentifier() == 4);
                            showFam((drawerItem.getIdentifier() == 7) || (drawerItem.getIdentifier() == 8) || (drawerItem.getIdentifier() == 12) || (drawerItem.getIdentifier() == 14));
                            showToolbarSubtitle(drawerItem.getIdentifier() == 10);
                            adjustBottomPaddingOfParentContainer(drawerItem.getIdentifier());
                        }
                        // Returning false leaves the click unconsumed, so the drawer library still
                        // performs its default handling, including closing the drawer as set by
                        // withCloseOnClick.
                        return false;
                    }
                }).withOnDrawerListener(new Drawer.OnDrawerListener() {
                    // Opening the main drawer hides the soft keyboard and closes any registered
                    // circular menu, also hiding its button so it is not left over the drawer.
                    @Override
                    public void onDrawerOpened(View view) {
                        // --- Hide softkeyboard ------------------------------------------------------------------
                        KeyboardUtil.hideKeyboard(MainActivity.this);

                        if(circularFloatingMenu!=null && circularFloatingMenuButton!= null) {
                            if(circularFloatingMenu.isOpen()==true)
                                circularFloatingMenu.close(true);

                            if(circularFloatingMenuButton.getVisibility() == View.VISIBLE)
                                circularFloatingMenuButton.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onDrawerClosed(View view) {
                        // Any closing of the main drawer relocks the right drawer closed, so it
                        // cannot be swiped open without showEortologioEntry.
                        if(eortologioDrawer != null) {
                            // --- Lock Eortologio drawer
                            eortologioDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                        }
                    }

                    @Override
                    public void onDrawerSlide(View view, float v) {
                        // While the main drawer slides the right drawer's width is recomputed, and
                        // the circular menu is closed and its button hidden as on open.
                        if(eortologioDrawer != null)
                            setDrawerWidth(false, 0.95F);

                        if(circularFloatingMenu!=null && circularFloatingMenuButton!= null) {
                            if(circularFloatingMenu.isOpen()==true)
                                circularFloatingMenu.close(true);

                            if(circularFloatingMenuButton.getVisibility() == View.VISIBLE)
                                circularFloatingMenuButton.setVisibility(View.INVISIBLE);
                        }
                    }
                })
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    // Toolbar icon clicks act as back while the back arrow shows; returning true
                    // in both cases marks the click as handled by this listener.
                    @Override
                    public boolean onNavigationClickListener(View clickedView) {
                        if(showingBackArrow)
                            MainActivity.this.onBackPressed();
                        return true;
                    }
                })
                .withFireOnInitialOnClick(true)
                .withCloseOnClick(true)
                .withSavedInstance(savedInstanceState);
        // Used only in multi-pane, where it becomes a real DrawerLayout drawer that hosts the
        // right drawer. Its single Home item pops the back stack without
        // executePendingTransactions and only resets the toolbar, without the widget visibility
        // updates the main drawer performs.
        DrawerBuilder secondaryDrawerBuilder = new DrawerBuilder()
                .withActivity(this)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.nav_drawer_home).withIcon(FontAwesome.Icon.faw_home).withIconColor(getResources().getColor(R.color.textColorPrimaryDark)).withIdentifier(1)
                )
                .withOnDrawerItemClickListener (new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        String itemName = "";
                        if(drawerItem != null && drawerItem instanceof Nameable) {
                            itemName = ((Nameable) drawerItem).getName().getText(MainActivity.this);
                            getSupportActionBar().setTitle(itemName);
                            // --- Pop all fragments from fragment stack ------------------------------------
                            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            while(!titleStack.isEmpty())
                                titleStack.pop();

                            if(drawerItem.getIdentifier() == 1) { /* Home Item Selected */
                                if(homeFragment == null)
                                    homeFragment = new HomeFragment();

                                getSupportFragmentManager().beginTransaction().
                                        replace(R.id.container, homeFragment).commit();
                            }

                            resetToolbar(false);
                        }
                        return false;
                    }
                }).withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View view) {
                        // --- Hide softkeyboard ------------------------------------------------------------------
                        KeyboardUtil.hideKeyboard(MainActivity.this);
                    }

                    @Override
                    public void onDrawerClosed(View view) {
                        if(eortologioDrawer != null) {
                            // --- Lock Eortologio drawer
                            eortologioDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                        }
                    }

                    @Override
                    public void onDrawerSlide(View view, float v) {
                        // Sliding this drawer recomputes the right drawer's width and opens the
                        // right drawer if it is not already open.
                        if(eortologioDrawer != null) {
                            setDrawerWidth(false, 0.95F);
                            if (!eortologioDrawer.isDrawerOpen())
                                eortologioDrawer.openDrawer();
                        }
                    }
                })
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    @Override
                    public boolean onNavigationClickListener(View clickedView) {
                        if(showingBackArrow)
                            MainActivity.this.onBackPressed();
                        return true;
                    }
                })
                .withFireOnInitialOnClick(true)
                .withCloseOnClick(true)
                .withSavedInstance(savedInstanceState);
        // In multi-pane the main drawer is built as a plain view and added to drawer_container, so
        // it stays on screen as a side panel, while the secondary drawer supplies the
        // DrawerLayout. In single-pane the main drawer is a normal sliding drawer.
        if(onIsMultiPane()) {
            FrameLayout drawerContainer = (FrameLayout) findViewById(R.id.drawer_container);
            mainDrawer = mainDrawerBuilder.buildView();
            drawerContainer.addView(mainDrawer.getSlider());
            secondaryDrawer = secondaryDrawerBuilder.build();
        }
        else
            mainDrawer = mainDrawerBuilder.build();

        // The right drawer is built from a custom layout with gravity END, placed below the status
        // bar, and restores its state from the saved bundle like the others.
        DrawerBuilder eortologioDrawerBuilder = new DrawerBuilder()
                .withActivity(this)
                .withDisplayBelowStatusBar(true)
                .withCustomView(LayoutInflater.from(this).inflate(R.layout.eortologio_right_drawer, null))
                .withSavedInstance(savedInstanceState)
                .withDrawerGravity(Gravity.END)
                .withCloseOnClick(true)
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    // When the right drawer opens it hides the keyboard, and if it reports open,
                    // recomputes its width and calls openDrawer again so the new width is applied
                    // while it is shown.
                    @Override
                    public void onDrawerOpened(View view) {
                        // --- Hide softkeyboard ------------------------------------------------------------------
                        KeyboardUtil.hideKeyboard(MainActivity.this);

                        // --- Update the width while the drawer is open ------------------------------------------
                        if(eortologioDrawer != null && eortologioDrawer.isDrawerOpen()) {
                            setDrawerWidth(false, 0.95F);
                            eortologioDrawer.openDrawer();
                        }
                    }

                    @Override
                    public void onDrawerClosed(View view) {
                        // Closing the right drawer relocks it and stops any speech that was
                        // reading the entry aloud.
                        if(eortologioDrawer != null) {
                            // --- Lock Eortologio drawer
                            eortologioDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                            // --- TTS stop if it is speaking ------------------------------------------------------------
                            if(ttsInitialized && tts != null && isTTSSpeaking()) {
                                shutUp();
                            }
                        }
                    }

                    @Override
                    public void onDrawerSlide(View view, float v) {
                        if(eortologioDrawer != null)
                            setDrawerWidth(false, 0.95F);
                    }
                });
        // append attaches the right drawer to an existing drawer's DrawerLayout: the main drawer
        // in single-pane, the secondary one in multi-pane, where the left side is locked closed so
        // only the right drawer can open there.
        if(!onIsMultiPane())
            eortologioDrawer    = eortologioDrawerBuilder.append(mainDrawer);
        else {
            eortologioDrawer = eortologioDrawerBuilder.append(secondaryDrawer);
            secondaryDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        }

        // The right drawer starts locked closed; showEortologioEntry is what unlocks and opens it,
        // and the close listeners lock it again.
        if(eortologioDrawer != null)
            eortologioDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        // Create the animator of the hamburger/back arrow icon
        if(!onIsMultiPane()) {
            // The animator exists only in single-pane, which is why every animateToBackArrow and
            // animateToMenu call in this class is guarded by !onIsMultiPane().
            toggleAnimator = new ActionBarDrawerToggleAnimator(this, mainDrawer.getDrawerLayout(), mainDrawer.getActionBarDrawerToggle());
        }

        // Initial padding matches Home, identifier 1, so the bottom padding equals actionBarSize.
        adjustBottomPaddingOfParentContainer(1);

        // --- Request the window insets for the Coordinator layout -------------------------------
        if(coordinatorLayout != null)
            ViewCompat.requestApplyInsets(coordinatorLayout);

        // --- Create Progress Dialog -------------------------------------------------------------
        progressDialog = new MaterialDialog.Builder(this).
                content(R.string.pref_gps_please_wait).autoDismiss(false).
                cancelable(false).
                progress(true, 0).
                build();

        // --- Set MainActivity context for Semaphore object --------------------------------------
        MyApplication.getMyCryptography().getSemaphore().setActivity(this);

        // --- Initialize TTS engine --------------------------------------------------------------
        try {
            // The engine is created with the application context; onInit runs later through a
            // callback, so ttsInitialized stays false until it has accepted Greek.
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // Tries the plain Greek locale first; a second attempt with el_GR is made
                        // only when the first result was missing data or not supported. Any other
                        // result counts as success.
                        int result = tts.setLanguage(new Locale("el"));
                        if (result == TextToSpeech.LANG_MISSING_DATA) {
                            if (MyApplication.showDebugMessages)
                                Log.e("TTS", "The Language el data is missing!");
                        } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            if (MyApplication.showDebugMessages)
                                Log.e("TTS", "The Language el is not supported!");
                        } else {
                            if (MyApplication.showDebugMessages)
                                Log.i("TTS", "Language el Supported." + " - " + "TTS Initialization success.");
                            ttsInitialized = true;
                            // The engine name is later passed to
                            // Utilities.formatEkklhsiastikoKeimenoForTTS, so text preparation can
                            // depend on which engine speaks.
                            ttsEngineName = tts.getDefaultEngine().toString();
                        }
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            result = tts.setLanguage(new Locale("el_GR"));
                            if (result == TextToSpeech.LANG_MISSING_DATA) {
                                if (MyApplication.showDebugMessages)
                                    Log.e("TTS", "The Language el_GR data is missing!");
                            } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                if (MyApplication.showDebugMessages)
                                    Log.e("TTS", "The Language el_GR is not supported!");
                            } else {
                                if (MyApplication.showDebugMessages)
                                    Log.i("TTS", "Language el_GR Supported." + " - " + "TTS Initialization success.");
                                ttsInitialized = true;
                                ttsEngineName = tts.getDefaultEngine().toString();
                            }
                        }
                    } else {
                        if (MyApplication.showDebugMessages)
                            Log.e("TTS", "TTS Initialization failed!");
                    }

                    // If the default engine could not take Greek, every installed engine is tried
                    // by name. Each pass creates a new instance bound to that engine. The first
                    // one whose listener accepts Greek becomes tts, sets ttsInitialized and
                    // records engineInfo.name as ttsEngineName; the other instances are shut down.
                    if(!ttsInitialized && tts != null) { /* Try each installed engine explicitly */
                        final TextToSpeech defaultTts = tts;
                        for (TextToSpeech.EngineInfo engineInfo : defaultTts.getEngines()) {
                            // A one-element array lets the anonymous listener refer to the
                            // instance that is being constructed in the same statement, which a
                            // final local variable could not do in its own initializer.
                            final TextToSpeech[] engineTts = new TextToSpeech[1];
                            engineTts[0] = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                                @Override
                                public void onInit(int status) {
                                    // A listener that fires after another engine has already taken
                                    // Greek shuts its own instance down, so only one engine stays
                                    // active.
                                    if (ttsInitialized) { /* Another engine already took Greek */
                                        if (engineTts[0] != null)
                                            engineTts[0].shutdown();
                                        return;
                                    }
                                    if (status == TextToSpeech.SUCCESS) {
                                        int result = engineTts[0].setLanguage(new Locale("el"));
                                        if (result == TextToSpeech.LANG_MISSING_DATA) {
                                            if (MyApplication.showDebugMessages)
                                                Log.e("TTS", "The Language el data is missing!");
                                        } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                            if (MyApplication.showDebugMessages)
                                                Log.e("TTS", "The Language el is not supported!");
                                        } else {
                                            if (MyApplication.showDebugMessages)
                                                Log.i("TTS", "Language el Supported." + " - " + "TTS Initialization success.");
                                            ttsInitialized = true;
                                            ttsEngineName = engineInfo.name;
                                            tts = engineTts[0];
                                        }
                                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                            result = engineTts[0].setLanguage(new Locale("el_GR"));
                                            if (result == TextToSpeech.LANG_MISSING_DATA) {
                                                if (MyApplication.showDebugMessages)
                                                    Log.e("TTS", "The Language el_GR data is missing!");
                                            } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                                if (MyApplication.showDebugMessages)
                                                    Log.e("TTS", "The Language el_GR is not supported!");
                                            } else {
                                                if (MyApplication.showDebugMessages)
                                                    Log.i("TTS", "Language el_GR Supported." + " - " + "TTS Initialization success.");
                                                ttsInitialized = true;
                                                ttsEngineName = engineInfo.name;
                                                tts = engineTts[0];
                                            }
                                        }
                                    } else {
                                        if (MyApplication.showDebugMessages)
                                            Log.e("TTS", "TTS Initialization failed!");
                                    }
                                    // An engine that could not take Greek is shut down right away.
                                    if (!ttsInitialized && engineTts[0] != null)
                                        engineTts[0].shutdown();
                                }
                            }, engineInfo.name); // explicitly specify engine
                            if(ttsInitialized)
                                break;
                            else
                                continue;
                        }
                        // The default instance is shut down once the loop ends, since tts now
                        // points to a per-engine instance or speech stays disabled.
                        defaultTts.shutdown();
                    }
                }
            });
        }
        catch (Exception e) {
            // Only exceptions thrown while constructing the first engine are caught; onInit runs
            // later, outside this block. In that case ttsInitialized stays false and all speech
            // methods do nothing.
            if (MyApplication.showDebugMessages) {
                Log.e("TTS", "Cannot initialize TTS");
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The engine is stopped and shut down after super.onDestroy; tts may be the default
        // instance or one chosen per engine.
        super.onDestroy();

        if(tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Evaluated on each call from the current configuration, not cached, so every layout branch in
     * this class follows the screen size class.
     */
    public boolean onIsMultiPane() {
        // The multi pane layout is used on extra large screens
        return isLargeScreen(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // --- Check if we have an open Floating Action Menu --------------------------------------
        if(circularFloatingMenu!=null && circularFloatingMenu.isOpen()) {
            circularFloatingMenu.close(true);
        }

        // Any open circular menu has already been closed above, whichever option is chosen.
        if(id == R.id.toolbar_menu_about) { /* ABOUT Selected */
            Utilities.showAbout(this);
            return true;
        }
        else if (id == android.R.id.home) { /* Navigate Up or Hamburger Selected */
            // In multi-pane the home/up button acts as back. In single-pane the event falls
            // through to super, and the drawer toggle and navigation listener handle the icon.
            if(onIsMultiPane()) {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Each result only shows a granted or denied message; nothing requested earlier, such as a
        // phone call, is retried here. An empty grantResults, as for an interrupted request,
        // counts as denied.
        switch (requestCode) {
            case MyApplication.PERMISSION_CALL_PHONE: // The phone permission request has returned a result
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    new MaterialDialog.Builder(this).
                            title(R.string.app_name).
                            content(R.string.phone_permission_granted_message).
                            positiveText(R.string.btn_ok).show();
                else
                    new MaterialDialog.Builder(this).
                            title(R.string.app_name).
                            content(R.string.phone_permission_denied_message).
                            positiveText(R.string.btn_ok).show();
                break;
            case MyApplication.PERMISSION_RETRIEVE_GPS_LOCATION: // The fine location/gps permission request has returned a result
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    new MaterialDialog.Builder(this).
                            title(R.string.app_name).
                            content(R.string.gps_permission_granted_message).
                            positiveText(R.string.btn_ok).show();
                else
                    new MaterialDialog.Builder(this).
                            title(R.string.app_name).
                            content(R.string.gps_permission_denied_message).
                            positiveText(R.string.btn_ok).show();
                break;
            case MyApplication.PERMISSION_READ_EXTERNAL_STORAGE: // The read external storage permission request has returned a result
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    new MaterialDialog.Builder(this).
                            title(R.string.app_name).
                            content(R.string.read_external_storage_permission_granted_message).
                            positiveText(R.string.btn_ok).show();
                else
                    new MaterialDialog.Builder(this).
                            title(R.string.app_name).
                            content(R.string.read_external_storage_permission_denied_message).
                            positiveText(R.string.btn_ok).show();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Bridge.restoreInstanceState(this, savedInstanceState);

        savedInstanceState.getBundle("mBundle");
    }

    @Override
    public void onResume() {
        // Set by closeApp, possibly on another instance; finish is requested before
        // super.onResume.
        if(exitRequested) { /* Close application was requested */
            this.finish();
        }
        super.onResume();

        // Each resume rebuilds the title and widget visibility from the selected drawer item, so
        // returning from SettingsActivity or another app restores the page's toolbar state. The
        // instanceof check guards the cast; the identifier checks below use the same item.
        long currentDrawerItemID = mainDrawer.getCurrentSelection();
        IDrawerItem currentDrawerItem = mainDrawer.getDrawerItem(currentDrawerItemID);
        if(currentDrawerItem instanceof Nameable) { /* Avoid Casting Exception for Home Drawer Item */
            String currentDrawerItemName = ((Nameable) currentDrawerItem).getName().getText(this);
            getSupportActionBar().setTitle(currentDrawerItemName);
        }

        // Adjust some layout elements
        showTabStrip((currentDrawerItem.getIdentifier() == 3) || (currentDrawerItem.getIdentifier() == 7) || (currentDrawerItem.getIdentifier() == 8));
        showFab(currentDrawerItem.getIdentifier() == 4);
        showFam((currentDrawerItem.getIdentifier() == 7) || (currentDrawerItem.getIdentifier() == 8) || (currentDrawerItem.getIdentifier() == 12) || (currentDrawerItem.getIdentifier() == 14));
        showToolbarSubtitle(currentDrawerItem.getIdentifier() == 10);
        adjustBottomPaddingOfParentContainer(currentDrawerItem.getIdentifier());

        // Lock the Right drawer if it is closed
        if(eortologioDrawer != null && !eortologioDrawer.isDrawerOpen())
            eortologioDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        // --- Restore Hamburger icon if we are on the first fragment ---------------------------------------
        if(getSupportFragmentManager().getBackStackEntryCount() <= 1)
            restoreHamgurgerIcon();
    }

    /**
     * The drawer library writes its selection into the bundle first; the returned bundle then gets
     * the mBundle entry, goes to super, and finally receives Bridge's saved fields.
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        //add the values which need to be saved from the drawer to the bundle
        Bundle outState = mainDrawer.saveInstanceState(saveInstanceState);
        outState.putBundle("mBundle", savedState);
        super.onSaveInstanceState(outState);

        Bridge.saveInstanceState(this, outState);
    }

    /**
     * Stored so the drawer listeners and onOptionsItemSelected can close the menu; registering
     * replaces any menu registered before.
     */
    public void registerCircularFloatingMenu(FloatingActionMenu circularFloatingMenu, FloatingActionButton circularFloatingMenuButton) {
        this.circularFloatingMenu = circularFloatingMenu;
        this.circularFloatingMenuButton = circularFloatingMenuButton;
    }

    /**
     * Spinners live on the toolbar in single-pane and in the subtitle container in multi-pane, so
     * removal goes to the matching parent; a null spinner does nothing.
     */
    public void removeInfoSpinner(AppCompatSpinner spinner) {
        if(toolbar != null && spinner != null && !onIsMultiPane()) {
            toolbar.removeView(spinner);
        }
        else if(spinner != null && onIsMultiPane()) {
            getToolbarSpinnerContainer().removeView(spinner);
        }
    }

    /**
     * Single-pane only. The app bar behavior's offset is set to 0, its fully expanded position,
     * and a one-pixel nested pre-scroll is then passed through the behavior. Without a behavior,
     * for example after disableAppBarBehavior(true), nothing happens.
     */
    public void resetToolbar(boolean expand) {
        if(!onIsMultiPane() && coordinatorLayout != null && appBarLayout != null) {
            CoordinatorLayout.LayoutParams param = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) param.getBehavior();
            if (behavior != null) {
                behavior.setTopAndBottomOffset(0);
                behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, 1, new int[2]);
            }
        }
    }

    /**
     * In single-pane it acts only while the back arrow shows: it animates back to the hamburger
     * icon, clears the flag and unlocks the main drawer. In multi-pane it hides the home/up button
     * on every call.
     */
    public void restoreHamgurgerIcon() {
        if (showingBackArrow && !onIsMultiPane()) {
            toggleAnimator.animateToMenu();
            showingBackArrow = false;
            mainDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (onIsMultiPane()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * The mailto data limits the chooser to apps that handle that scheme; any exception, such as
     * no matching app, ends in a toast.
     */
    public void sendEmail(String emailAddress) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + emailAddress)); // only email apps should handle this
            startActivity(Intent.createChooser(intent, "Send Email"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Your email has failed...", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Picks the main drawer when isLeft is true or no right drawer exists, otherwise the right
     * drawer. Fractions below 0 or at least 1 become 0.8. Example: 1080 px wide and 0.95 gives
     * 1026 px. Layout is requested on the hosting drawer layout and on the right drawer's, so
     * eortologioDrawer must exist; callers in this class ensure that.
     */
    public void setDrawerWidth(boolean isLeft, float widthFraction) {
        Drawer drawer = mainDrawer;
        if(eortologioDrawer != null) {
            if(!isLeft)
                drawer = eortologioDrawer;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if((widthFraction < 0.0f) || (widthFraction >= 1.0f))
            widthFraction = 0.8f;
        int w = (int) (metrics.widthPixels * widthFraction);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawer.getSlider().getLayoutParams();
        params.width = w;
        drawer.getSlider().setLayoutParams(params);
        drawer.getSlider().requestLayout();
        if(!onIsMultiPane())
            mainDrawer.getDrawerLayout().requestLayout();
        else
            secondaryDrawer.getDrawerLayout().requestLayout();
        eortologioDrawer.getDrawerLayout().requestLayout();
    }

    /**
     * Applies the detail-page toolbar state, then replaces the container and adds a back stack
     * entry. No title is pushed, so on back the title comes from titleStack when other pages
     * pushed one, or from the drawer item when this was the only entry.
     */
    public void showDateInfoFragment(Fragment dateInfoFragment) {
        if (dateInfoFragment != null) {
            // Signal we are showing the DateInfoFragment and not the main fragment
            // Doing this the toolbar items and different layout components
            // can behave accordingly when providing user interactions
            // Show the back arrow icon
            if(!onIsMultiPane()) {
                toggleAnimator.animateToBackArrow();
            }
            else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            getSupportActionBar().setTitle(getString(R.string.hmerodeikths));
            showingBackArrow = true;
            showTabStrip(false);
            adjustBottomPaddingOfParentContainer(-1);

            // Reset the appbar to be fully visible
            resetToolbar(false);

            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container, dateInfoFragment).
                    addToBackStack(null).
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                    commit();
        }
    }

    /**
     * Like showDateInfoFragment, but the current title is pushed so onBackPressed can restore it
     * when this page is popped.
     */
    public void showEortesEpafwnFragment(Fragment eortesEpafwnFragment, String oldTitle) {
        if (eortesEpafwnFragment != null) {
            // Signal we are showing the EortesEpafwnFragment and not the main fragment
            // Doing this the toolbar items and different layout components
            // can behave accordingly when providing user interactions
            // Show the back arrow icon
            if(!onIsMultiPane()) {
                toggleAnimator.animateToBackArrow();
            }
            else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            getSupportActionBar().setTitle(getString(R.string.onomastikes_eortes));
            showingBackArrow = true;
            showTabStrip(false);
            adjustBottomPaddingOfParentContainer(-1);

            // Reset the appbar to be fully visible
            resetToolbar(false);

            titleStack.push(oldTitle);

            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container, eortesEpafwnFragment).
                    addToBackStack(null).
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                    commit();
        }
    }

    /**
     * Copies the search result's fields into a feast-calendar entry, reading the
     * advanced-functions preference fresh each time. A null search entry turns into a null entry,
     * which the other overload ignores.
     */
    public void showEortologioEntry(EortessearchDataObject eortsearchEntry) {
        EortologioDataObject eortologioEntry = null;

        // -- Check if advanced functions are enabled
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean advancedFunctionsEnabled     = mSharedPreferences.getBoolean("pref_advanced_functions_enabled", false);

        if(eortsearchEntry != null) { /* Eortologio Data Entry is not null */
            eortologioEntry = new EortologioDataObject(
                    eortsearchEntry.mDateOld,
                    eortsearchEntry.mCalStyleOld,
                    eortsearchEntry.mEorth,
                    eortsearchEntry.mEidosAgioyEorths,
                    eortsearchEntry.mBios,
                    eortsearchEntry.mTropario,
                    eortsearchEntry.mPhoto,
                    advancedFunctionsEnabled
            );
        }
        showEortologioEntry(eortologioEntry);
    }

    /**
     * Like showEortesEpafwnFragment, with the feast-calendar title; the old title is pushed for
     * onBackPressed.
     */
    public void showEortologioFragment(Fragment eortologioFragment, String oldTitle) {
        if (eortologioFragment != null) {
            // Signal we are showing the EortologioFragment and not the main fragment
            // Doing this the toolbar items and different layout components
            // can behave accordingly when providing user interactions
            // Show the back arrow icon
            if(!onIsMultiPane()) {
                toggleAnimator.animateToBackArrow();
            }
            else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            getSupportActionBar().setTitle(getString(R.string.eortologio));
            showingBackArrow = true;
            showTabStrip(false);
            adjustBottomPaddingOfParentContainer(-1);

            // Reset the appbar to be fully visible
            resetToolbar(false);

            titleStack.push(oldTitle);

            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container, eortologioFragment).
                    addToBackStack(null).
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                    commit();
        }
    }

    public void showFab(boolean show) {
        if(fab != null) {
            if(show)
                fab.setVisibility(View.VISIBLE);
            else
                fab.setVisibility(View.GONE);
        }
    }

    public void showFam(boolean show) {
        if(fam != null) {
            if(show)
                fam.setVisibility(View.VISIBLE);
            else
                fam.setVisibility(View.GONE);
        }
    }

    /**
     * Tagged prayerFragment. If a back stack entry already exists, the prayer page replaces the
     * current detail page without adding another entry. Example: with one entry the count stays 1,
     * so one back press leaves the prayer page; with none, an entry is added.
     */
    public void showPrayerFragment(Fragment prayerFragment) {
        if (prayerFragment != null) {
            // Signal we are showing the PrayerFragment and not the main fragment
            // Doing this the toolbar items and different layout components
            // can behave accordingly when providing user interactions
            // Show the back arrow icon
            if(!onIsMultiPane()) {
                toggleAnimator.animateToBackArrow();
            }
            else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            getSupportActionBar().setTitle(getString(R.string.nav_drawer_proseyxhtarion));
            showingBackArrow = true;
            showTabStrip(false);
            adjustBottomPaddingOfParentContainer(-1);

            // Reset the appbar to be fully visible
            resetToolbar(false);

            FragmentManager fragmentManager = getSupportFragmentManager();
            if(fragmentManager.getBackStackEntryCount() > 0) {
                // A back stack entry exists already, so the prayer is replaced without adding another one
                fragmentManager.beginTransaction().replace(R.id.container, prayerFragment, "prayerFragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            }
            else {
                fragmentManager.beginTransaction().replace(R.id.container, prayerFragment, "prayerFragment").addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            }
        }
    }

    /**
     * Posts to the UI thread like hideProgressDialog, and does nothing while the dialog is already
     * showing, so repeated calls do not stack dialogs.
     */
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null) {
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                }
            }
        });
    }

    /**
     * Same detail-page steps as showDateInfoFragment, with the psalter title and no title pushed.
     */
    public void showPsalthrioFragment(Fragment psalthrioFragment) {
        if (psalthrioFragment != null) {
            // Signal we are showing the PsalthrioFragment and not the main fragment
            // Doing this the toolbar items and different layout components
            // can behave accordingly when providing user interactions
            // Show the back arrow icon
            if(!onIsMultiPane()) {
                toggleAnimator.animateToBackArrow();
            }
            else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            getSupportActionBar().setTitle(getString(R.string.nav_drawer_psalthrion));
            showingBackArrow = true;
            showTabStrip(false);
            adjustBottomPaddingOfParentContainer(-1);

            // Reset the appbar to be fully visible
            resetToolbar(false);

            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container, psalthrioFragment).
                    addToBackStack(null).
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                    commit();
        }
    }

    /**
     * The only detail page that keeps the tab strip visible; padding id 8 gives zero bottom
     * padding, matching the tabbed pages. The old title is pushed for onBackPressed.
     */
    public void showReadingsFragment(Fragment readingsFragment, String oldTitle) {
        if (readingsFragment != null) {
            // Signal we are showing the ReadingsFragment and not the main fragment
            // Doing this the toolbar items and different layout components
            // can behave accordingly when providing user interactions
            // Show the back arrow icon
            if(!onIsMultiPane()) {
                toggleAnimator.animateToBackArrow();
            }
            else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            getSupportActionBar().setTitle(getString(R.string.readings));
            showingBackArrow = true;
            showTabStrip(true);
            adjustBottomPaddingOfParentContainer(8);

            // Reset the appbar to be fully visible
            resetToolbar(false);

            titleStack.push(oldTitle);

            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container, readingsFragment).
                    addToBackStack(null).
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                    commit();
        }
    }

    public void showTabStrip(boolean show) {
        if(tabStrip != null) {
            if(show)
                tabStrip.setVisibility(View.VISIBLE);
            else
                tabStrip.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other show methods there is no null check, so the layout must contain
     * view_shadow.
     */
    public void showToolbarShadow(boolean show) {
        if(show) {
            toolbarShadow.setVisibility(View.VISIBLE);
        }
        else {
            toolbarShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Has an effect only in multi-pane, where the subtitle container is part of the toolbar area.
     */
    public void showToolbarSubtitle(boolean show) {
        if(toolbarSubtitleContainer != null && onIsMultiPane()) {
            if (show)
                toolbarSubtitleContainer.setVisibility(View.VISIBLE);
            else
                toolbarSubtitleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Same detail-page steps as showDateInfoFragment, with the year statistics title and no title
     * pushed.
     */
    public void showYearInfoFragment(Fragment yearInfoFragment) {
        if (yearInfoFragment != null) {
            // Signal we are showing the YearInfoFragment and not the main fragment
            // Doing this the toolbar items and different layout components
            // can behave accordingly when providing user interactions
            // Show the back arrow icon
            if(!onIsMultiPane()) {
                toggleAnimator.animateToBackArrow();
            }
            else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            getSupportActionBar().setTitle(getString(R.string.year_stats));
            showingBackArrow = true;
            showTabStrip(false);
            adjustBottomPaddingOfParentContainer(-1);

            // Reset the appbar to be fully visible
            resetToolbar(false);

            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container, yearInfoFragment).
                    addToBackStack(null).
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                    commit();
        }
    }

    /**
     * Stops speech only when the engine is set up and currently speaking; otherwise nothing
     * happens.
     */
    public void shutUp() {
        if(ttsInitialized && tts != null) {
            if(tts.isSpeaking())
                tts.stop();
        }
    }

    /**
     * Acts as a toggle: if anything is being spoken it stops, whichever text it was, and the
     * button goes back to its speak label; otherwise the text is spoken and the button shows the
     * stop label. Null or empty text, or an engine not set up, does nothing.
     */
    public void speakText(String text, Button speakBtn) {
        if (ttsInitialized && tts != null) {
            if(text != null && !text.isEmpty()) {
                if (tts.isSpeaking()) {
                    tts.stop();
                    if(speakBtn != null)
                        speakBtn.setText(R.string.btn_speak);
                } else {
                    Utilities.speakText(text, tts);
                    if(speakBtn != null)
                        speakBtn.setText(R.string.btn_shutup);
                }
            }
        }
    }

    /**
     * Fades the status bar from fromStatusBarColor to toStatusBarColor, and the bar background
     * from fromColor to toColor, over 500 ms. It returns without animating when fromStatusBarColor
     * equals toStatusBarColor and fromColor equals toColor.
     */
    public void tintSystemBars(final int fromStatusBarColor, final int fromColor, final int toStatusBarColor, final int toColor) {
        if ((fromStatusBarColor == toStatusBarColor) && (fromColor == toColor))
            return;

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = valueAnimator.getAnimatedFraction();
                int newColor = blendColor(fromStatusBarColor, toStatusBarColor, progress);
                // The status bar color can only be set from API 21 on; on older devices only the
                // bar backgrounds change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(newColor);
                }
                int blendedToolbarColor = blendColor(fromColor, toColor, progress);
                ColorDrawable colorDrawable = new ColorDrawable(blendedToolbarColor);
                // Single-pane tints the app bar; multi-pane tints both the subtitle container and
                // the toolbar. A single-pane layout without an app bar gets no background change.
                if (!onIsMultiPane() && appBarLayout != null) {
                    appBarLayout.setBackgroundColor(colorDrawable.getColor());
                }
                else {
                    if(onIsMultiPane()) {
                        toolbarSubtitleContainer.setBackgroundColor(colorDrawable.getColor());
                        toolbar.setBackgroundColor(colorDrawable.getColor());
                    }
                }
            }
        });
        anim.setDuration(500).start();
    }

    /**
     * Fills the right drawer's views for one entry, then unlocks and opens it. Views are looked up
     * on each call, cards are hidden first and shown again only for content that exists, and the
     * speak buttons are made visible when speech is ready but are not hidden again here. A null
     * entry does nothing.
     */
    public void showEortologioEntry(final EortologioDataObject eortologioEntry) {
        if(eortologioEntry != null) { /* Eortologio Data Entry is not null */
            int fontSize = FontSizePreference.getFontSize(MainActivity.this); // Get font size

            final TextView eortName = (TextView) findViewById(R.id.eortologio_right_drawer_title);
            final CardView troparionaCardView = (CardView) findViewById(R.id.eortologio_right_drawer_troparia_card_view);
            final HtmlTextView tropariaTxtView = (HtmlTextView) findViewById(R.id.eortologio_right_drawer_troparia);
            final ImageView photoView = (ImageView) findViewById(R.id.eortologio_right_drawer_image);
            final CardView biosCardView = (CardView) findViewById(R.id.eortologio_right_drawer_bios_card_view);
            final HtmlTextView biosTxtView = (HtmlTextView) findViewById(R.id.eortologio_right_drawer_bios);
            final ScrollView drawerScroll = (ScrollView) findViewById(R.id.eortologio_right_drawer_scrollview);
            final LinearLayout troparionaContainer = (LinearLayout) findViewById(R.id.ll_troparia_card_view);
            final LinearLayout biosContainer = (LinearLayout) findViewById(R.id.ll_bios_card_view);
            final Button btnSpeakApolytikia = (Button) findViewById(R.id.eortologio_tts_apolytikia_btn);
            final Button btnSpeakBios = (Button) findViewById(R.id.eortologio_tts_bios_btn);

            if(ttsInitialized) {
                btnSpeakApolytikia.setVisibility(View.VISIBLE);
                btnSpeakBios.setVisibility(View.VISIBLE);
            }

            // --- Hide All Elements so that they will not show ---------------------------------------
            troparionaCardView.setVisibility(View.GONE);
            biosCardView.setVisibility(View.GONE);
            tropariaTxtView.setVisibility(View.GONE);

            // HTML is stripped from the feast name, since this view is set with plain text.
            eortName.setText(Utilities.stripHtml(eortologioEntry.mEorth));

            // --- Show Photo if it is non null and non empty -----------------------------------------
            boolean photoExists = false;
            try {
                // The photo comes from assets under images/. A bounds-only decode reads its size
                // without loading pixels; if the asset cannot be opened the photo view is hidden
                // and fname becomes null, skipping the load.
                if (eortologioEntry.mPhoto != null && !eortologioEntry.mPhoto.isEmpty()) {
                    String fname = "images/" + eortologioEntry.mPhoto;

                    // --- Get proper width ---------------------------------------------------------------------
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int maxWidth = (int) (metrics.widthPixels * 0.80f);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try (InputStream photoStream = getAssets().open(fname)) {
                        BitmapFactory.decodeStream(photoStream, null, options);
                    } catch (IOException iex) {
                        // Bitmap could not be loaded. Hide the photo view
                        photoView.setVisibility(View.GONE);
                        fname = null;
                    }

                    if (fname != null) {
                        int photoWidth = options.outWidth;
                        int photoHeight = options.outHeight;
                        if (maxWidth < photoWidth) {
                            // Scales an oversized photo down to 80% of the screen width while
                            // keeping its aspect ratio. Example: a 1200x900 photo on a 1080 px
                            // screen gives maxWidth 864 and height 900*864/1200 = 648. Smaller
                            // photos keep their own size.
                            photoHeight = (int) ((photoHeight * maxWidth) * 1.0 / photoWidth * 1.0);
                            photoWidth = maxWidth;
                        }
                        Glide.with(getApplicationContext()).load("file:///android_asset/" + fname).override(photoWidth, photoHeight).
                                into(photoView);
                        photoView.setVisibility(View.VISIBLE);
                        photoExists = true;
                    }
                } else {
                    photoView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // Any other failure marks the photo as missing; the photo view keeps whatever
                // visibility it already had.
                photoExists = false;
            }
            // --- Photo done -------------------------------------------------------------------------

            // --- If the photo exists and the troparia do not, show the troparia card view -----------
            if((eortologioEntry.mTropario == null) || (eortologioEntry.mTropario.isEmpty())) {
                // The troparia card is shown when a troparion exists, or when none exists but the
                // photo loaded.
                if((eortologioEntry.mPhoto != null) && (!eortologioEntry.mPhoto.isEmpty()) && photoExists) { /* photo is loaded */
                    troparionaCardView.setVisibility(View.VISIBLE);
                }
            }
            else {
                troparionaCardView.setVisibility(View.VISIBLE);
            }
            // --- End of troparia card view configuration --------------------------------------------

            if((eortologioEntry.mTropario != null) && (!eortologioEntry.mTropario.isEmpty())) {
                // --- Set fonts to the TextViews -----------------------------------------------------
                tropariaTxtView.setHtml(eortologioEntry.mTropario, new HtmlResImageGetter(tropariaTxtView));
                // Trailing blank lines are removed after the HTML is rendered. Text size is the
                // preference value plus 5 sp, e.g. 16 becomes 21.
                tropariaTxtView.setText(Utilities.noTrailingwhiteLines(tropariaTxtView.getText())); // Remove white spaces from the end of the text
                tropariaTxtView.setTextSize(fontSize + 5);
                tropariaTxtView.setVisibility(View.VISIBLE);
                FontCache.applyFont(MainActivity.this, tropariaTxtView, "fonts/Genesis.otf");

                // --- Show Troparia Card View --------------------------------------------------------
                troparionaCardView.setVisibility(View.VISIBLE);
            }

            // --- Bios handler : Begin ---------------------------------------------------------------
            if((eortologioEntry.mBios != null) && (!eortologioEntry.mBios.isEmpty())) {
                // --- Set fonts to the TextViews -----------------------------------------------------
                biosTxtView.setHtml(eortologioEntry.mBios, new HtmlResImageGetter(biosTxtView));
                biosTxtView.setText(Utilities.noTrailingwhiteLines(biosTxtView.getText())); // Remove white spaces from the end of the text
                biosTxtView.setTextSize(fontSize + 5);
                FontCache.applyFont(MainActivity.this, biosTxtView, "fonts/Genesis.otf");

                // --- Show Bios Card View ------------------------------------------------------------
                biosCardView.setVisibility(View.VISIBLE);
            }
            else { /* Hide Bios Card View */
                biosCardView.setVisibility(View.GONE);
            }

            // --- [START] TTS Apolytikion/Kontakion ------------------------------------------------------
            btnSpeakApolytikia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The troparion is prepared for the active engine, stripped of HTML and
                    // converted by poly2mono before speaking; the life text below skips the
                    // engine-specific step. Each button toggles speech through speakText.
                    String textToSpeak = eortologioEntry.mTropario;
                    if (textToSpeak != null && !textToSpeak.isEmpty())
                        MainActivity.this.speakText(Utilities.poly2mono(Utilities.stripHtml(Utilities.formatEkklhsiastikoKeimenoForTTS(eortologioEntry.mTropario, MainActivity.this.getTTSEngineName()))), btnSpeakApolytikia); // Speak text
                }
            });
            // --- [END] TTS Apolytikion/Kontakion --------------------------------------------------------

            // --- [START] TTS Bios ------------------------------------------------------------------------
            btnSpeakBios.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String textToSpeak = eortologioEntry.mBios;
                    if (textToSpeak != null && !textToSpeak.isEmpty())
                        MainActivity.this.speakText(Utilities.poly2mono(Utilities.stripHtml(eortologioEntry.mBios)), btnSpeakBios); // Speak text
                }
            });
            // --- [END] TTS Bios --------------------------------------------------------------------------

            eortologioDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
            // The drawer is unlocked just before opening; its close listener locks it again. The
            // scroll is reset to the top so a new entry does not open at the previous entry's
            // position, and the width is recomputed for the current display.
            eortologioDrawer.openDrawer();
            drawerScroll.scrollTo(0, 0);
            setDrawerWidth(false, 0.95F);
        }
    }
}
