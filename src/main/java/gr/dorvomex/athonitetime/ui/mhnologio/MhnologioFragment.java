/*
 * Shows one month of day rows for one calendar style, old or new, in a RecyclerView. It keeps a
 * sibling fragment of the other style in step through the parent MhnologioTabsFragment. onCreate
 * fixes the starting month from the arguments, onCreateView builds the adapters once, and
 * onViewCreated wires the activity's floating action menu and triggers the first load. Every month
 * change goes through updateRecyclerView, which skips an unchanged month, style and monastic
 * preference. Otherwise it runs UpdateDataTask to rebuild the adapter data in the background and
 * then refresh the sections and scroll to today. tabsFragment must be set through
 * setParentFragment before onResume, which uses it without a null check.
 */
package gr.dorvomex.athonitetime.ui.mhnologio;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.MonthYearPicker;
import gr.dorvomex.athonitetime.ui.MyLinearLayoutManager;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;


/**
 * A fragment containing a mhnologio
 */
public class MhnologioFragment extends Fragment {


    //---------------------------------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------------------------------

    /**
     * Fragment Tag name
     */
    public static String FRAGMENT_TAG = "MhnologioFragment";

    //---------------------------------------------------------------------------------------------
    // Instance Variables
    //---------------------------------------------------------------------------------------------

    /**
     * Whether this fragment shows the old calendar style
     */
    private boolean useOldCalendar;
    /**
     * The activity's floating action menu. This fragment recolours it, hides it on pause and shows
     * it again 500 ms after the view appears or resumes.
     */
    private FloatingActionMenu menu;
    private LinearLayoutManager layoutManager;
    /**
     * Children of the activity's menu, taken from its FAB array at indices 0 (pick), 2 (previous)
     * and 1 (next).
     */
    private FloatingActionButton pickMonthFab, prevMonthFab, nextMonthFab;
    private MhnologioTabsFragment tabsFragment;
    /**
     * Read from the arguments only to build currentDate in onCreate.
     */
    private int month = 0, year = 0;
    /**
     * Makes the first updateRecyclerView call load even when the month matches currentDate.
     */
    private boolean firstLoad = true;
    /**
     * First day of the displayed month on every shown path. Navigation, titles and scrollToToday
     * all derive from it.
     */
    private DateTime currentDate = null;
    private RecyclerView recyclerView = null;
    private MhnologioAdapter adapter = null;
    private MhnologioSectionedRecyclerViewAdapter sectionAdapter = null;
    /**
     * Vertical scroll distance in pixels that must be exceeded before the menu button hides
     * (scrolling down) or shows (scrolling up).
     */
    private int scrollThreshold = 4;
    private MainActivity activity = null;
    /**
     * Last value seen of pref_use_monastic_calendar. A change forces updateRecyclerView to reload
     * even for the same month.
     */
    private boolean monasticCalendar = true;

    /**
     * Attaches click handlers to the three shared FABs. It is called in onViewCreated and again in
     * onResume, because onPause clears them, so the handlers belong to whichever fragment resumed
     * last.
     */
    private void setupFabListeners() {

        pickMonthFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MonthYearPicker picker = new MonthYearPicker(activity, true, true);

                picker.build(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The picker's month is shifted by one here. The new date is the 1st of
                        // that month at 01:01 local time.
                        DateTime newDate = TimeUtils.newDateTimeObject(picker.getSelectedYear(), picker.getSelectedMonth() + 1, 1, 1, 1, 0, 0,
                                DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                        // Both tabs load the same month, this fragment in its own style and the
                        // sibling in the opposite one. Both lists then go back to the top.
                        updateRecyclerView(newDate, useOldCalendar);
                        if (useOldCalendar)
                            tabsFragment.getMhnologioNew().updateRecyclerView(newDate, !useOldCalendar);
                        else
                            tabsFragment.getMhnologioOld().updateRecyclerView(newDate, !useOldCalendar);
                        tabsFragment.getMhnologioOld().layoutManager.scrollToPositionWithOffset(0,0);
                        tabsFragment.getMhnologioNew().layoutManager.scrollToPositionWithOffset(0,0);
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }
                });

                picker.show();
                menu.close(true);
            }
        });

        prevMonthFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the picker, one month before the displayed month. With currentDate
                // on the 1st, 1 March becomes 1 February.
                DateTime newDate = currentDate.minusMonths(1);
                updateRecyclerView(newDate, useOldCalendar);
                if (useOldCalendar)
                    tabsFragment.getMhnologioNew().updateRecyclerView(newDate, !useOldCalendar);
                else
                    tabsFragment.getMhnologioOld().updateRecyclerView(newDate, !useOldCalendar);
                tabsFragment.getMhnologioOld().layoutManager.scrollToPositionWithOffset(0,0);
                tabsFragment.getMhnologioNew().layoutManager.scrollToPositionWithOffset(0,0);
                menu.close(true);
            }
        });

        nextMonthFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow, one month after the displayed month.
                DateTime newDate = currentDate.plusMonths(1);
                updateRecyclerView(newDate, useOldCalendar);
                if (useOldCalendar)
                    tabsFragment.getMhnologioNew().updateRecyclerView(newDate, !useOldCalendar);
                else
                    tabsFragment.getMhnologioOld().updateRecyclerView(newDate, !useOldCalendar);
                tabsFragment.getMhnologioOld().layoutManager.scrollToPositionWithOffset(0,0);
                tabsFragment.getMhnologioNew().layoutManager.scrollToPositionWithOffset(0,0);
                menu.close(true);
            }
        });
    }

    /**
     * Does nothing before onCreateView has built the adapter.
     */
    private void scrollToToday() {

        if (adapter == null)
            return;

        // Today is moved back 13 days for old style, so it is compared in the same style as
        // currentDate.
        DateTime today = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        if (useOldCalendar)
            today = today.minusDays(13);

        // only scroll when the displayed month is the current one
        if ((currentDate.getYear() == today.getYear()) &&
                ((currentDate.getYear() != today.getYear()) || (currentDate.getMonthOfYear() == today.getMonthOfYear()))
                ) {
            // The day of month becomes a zero-based day index, so the 5th is index 4. The section
            // adapter maps it to a list position that accounts for the headers.
            int pos = today.getDayOfMonth() - 1;
            layoutManager.scrollToPositionWithOffset(sectionAdapter.positionToSectionedPosition(pos), 0);
        }
    }

    /**
     * onCreate reads these arguments back. The style key must be spelled the same way in both
     * places.
     */
    public static MhnologioFragment newInstance(int month, int year, boolean oldCalendarStyle) {
        MhnologioFragment fragment = new MhnologioFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_MONTH", month);
        args.putInt("ARG_YEAR", year);

        args.putBoolean("ARG_CALDENDAR_STYLE_OLD", oldCalendarStyle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Before any month is loaded, this returns the localized generic label. Afterwards it returns
     * the numeric month and year of the following month.
     */
    public String getNextMonthTitle() {
        String title = getString(R.string.next_month_unaccented);
        if (currentDate != null)
            title = TimeUtils.printMonthYearNumOnly(currentDate.plusMonths(1), null, null);
        return title;
    }

    public String getPrevMonthTitle() {
        String title = getString(R.string.prev_month_unaccented);
        if (currentDate != null)
            title = TimeUtils.printMonthYearNumOnly(currentDate.minusMonths(1), null, null);
        return title;
    }

    /**
     * Does nothing until onCreateView has created the adapter. Otherwise it requests currentDate,
     * which actually loads on the first call because firstLoad is set, and resets the activity
     * toolbar.
     */
    public void initializeRecyclerView() {
        if (adapter == null)
            return;

        DateTime today = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        if (useOldCalendar)
            today.minusDays(13);

        updateRecyclerView(currentDate, useOldCalendar);
        if (activity != null)
            activity.resetToolbar(true);
    }

    /**
     * Advances only this fragment. It then scrolls the tab of the same style as this one back to
     * the top.
     */
    public void nextMonth() {
        updateRecyclerView(currentDate.plusMonths(1), useOldCalendar);
        if (useOldCalendar)
            tabsFragment.getMhnologioOld().layoutManager.scrollToPositionWithOffset(0,0);
        else
            tabsFragment.getMhnologioNew().layoutManager.scrollToPositionWithOffset(0,0);
    }

    /**
     * Asks for the same month again. Once firstLoad is cleared, this reloads only if the monastic
     * preference changed meanwhile.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateRecyclerView(currentDate, useOldCalendar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a MainActivity. The menu, the FAB array and resetToolbar all come from
        // it.
        activity = (MainActivity) getActivity();

        // Load preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        monasticCalendar = prefs.getBoolean("pref_use_monastic_calendar", true);
        // set currentDate
        if (currentDate == null && getArguments() != null) {
            DateTime today = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            useOldCalendar = getArguments().getBoolean("ARG_CALDENDAR_STYLE_OLD", true);
            month = getArguments().getInt("ARG_MONTH", ((useOldCalendar) ? today.minusDays(13).getMonthOfYear() : today.getMonthOfYear()));
            year = getArguments().getInt("ARG_YEAR", ((useOldCalendar) ? today.minusDays(13).getYear() : today.getYear()));
            currentDate = TimeUtils.newDateTimeObject(year, month, 1, 1, 1, 0, 0,
                    DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_mhnologio, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.mhnologio_recycler_view);

        layoutManager = new MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        ((MyLinearLayoutManager) layoutManager).setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapters are made once per fragment instance and reattached when the view is
        // recreated, so loaded data survives.
        if (adapter == null)
            adapter = new MhnologioAdapter(activity, currentDate, useOldCalendar, activity, true);

        // The section adapter wraps the day adapter and takes the sections as an array.
        if (sectionAdapter == null) {
            ArrayList<MhnologioSectionedRecyclerViewAdapter.Section> sections = adapter.getSections();
            MhnologioSectionedRecyclerViewAdapter.Section[] array = new MhnologioSectionedRecyclerViewAdapter.Section[sections.size()];
            sectionAdapter = new MhnologioSectionedRecyclerViewAdapter(activity,
                    R.layout.mhnologio_section_header, R.id.section_text,
                    R.id.mhnologio_next_btn, R.id.mhnologio_prev_btn, adapter, tabsFragment);
            sectionAdapter.setSections(sections.toArray(array));
        }

        // setFirstOnly(false) makes rows fade in on every bind, not only the first time they
        // appear.
        AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(sectionAdapter);
        ((AlphaInAnimationAdapter) animationAdapter).setFirstOnly(false);
        recyclerView.setAdapter(animationAdapter);

        return rootView;
    }

    /**
     * The menu and FABs belong to the activity, so this fragment hides the button and detaches its
     * handlers before another fragment takes them over.
     */
    @Override
    public void onPause() {
        menu.hideMenuButton(false);

        pickMonthFab.setOnClickListener(null);
        prevMonthFab.setOnClickListener(null);
        nextMonthFab.setOnClickListener(null);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupFabListeners();

        // Refreshes the note icon of the last opened card here, and of the matching card in the
        // sibling list. The sibling's index is 13 higher when this fragment is old style and 13
        // lower otherwise, so old-style position 2 maps to 15.
        adapter.updateNoteIconForItem(adapter.mCurrentCardPos);
        MhnologioFragment otherFragment = null;
        if (useOldCalendar) {
            otherFragment = tabsFragment.getMhnologioNew();
        } else {
            otherFragment = tabsFragment.getMhnologioOld();
        }

        if (otherFragment != null) {
            if (otherFragment.adapter != null) {
                otherFragment.adapter.updateNoteIconForItem((useOldCalendar) ? adapter.mCurrentCardPos + 13:adapter.mCurrentCardPos - 13);
            }
        }

        // The button reappears half a second after resuming, matching the delay used in
        // onViewCreated.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                menu.showMenuButton(true);
            }
        }, 500);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The menu starts hidden and is then shown with animation after 500 ms.
        menu = activity.getFam();
        menu.setMenuButtonColorNormalResId(R.color.accent);
        menu.setMenuButtonColorPressedResId(R.color.accent_pressed);
        menu.setMenuButtonColorRippleResId(R.color.ripple);
        menu.hideMenuButton(false);
        menu.setClosedOnTouchOutside(true);
        menu.setIconAnimated(true);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                menu.showMenuButton(true);
            }
        }, 500);

        // Populate the menu
        pickMonthFab = activity.getFabsOfFam()[0];
        pickMonthFab.setButtonSize(FloatingActionButton.SIZE_MINI);
        pickMonthFab.setColorNormalResId(R.color.accent);
        pickMonthFab.setColorPressedResId(R.color.accent_pressed);
        pickMonthFab.setColorRippleResId(R.color.ripple);
        pickMonthFab.setLabelText(getResources().getString(R.string.pick_month));

        prevMonthFab = activity.getFabsOfFam()[2];
        prevMonthFab.setButtonSize(FloatingActionButton.SIZE_MINI);
        prevMonthFab.setColorNormalResId(R.color.accent);
        prevMonthFab.setColorPressedResId(R.color.accent_pressed);
        prevMonthFab.setColorRippleResId(R.color.ripple);
        prevMonthFab.setLabelText(getResources().getString(R.string.prev_month));

        nextMonthFab = activity.getFabsOfFam()[1];
        nextMonthFab.setButtonSize(FloatingActionButton.SIZE_MINI);
        nextMonthFab.setColorNormalResId(R.color.accent);
        nextMonthFab.setColorPressedResId(R.color.accent_pressed);
        nextMonthFab.setColorRippleResId(R.color.ripple);
        nextMonthFab.setLabelText(getResources().getString(R.string.next_month));

        setupFabListeners();

        // Scrolling down past the threshold hides the menu button, and scrolling up shows it.
        // Smaller movements leave it as it is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > scrollThreshold) {
                    if (dy > 0) {
                        menu.hideMenuButton(true);
                    } else {
                        menu.showMenuButton(true);
                    }
                }
            }
        });

        recyclerView.setItemAnimator(new ScaleInAnimator());

        // The first load happens here, after the menu and listeners exist.
        initializeRecyclerView();
    }

    /**
     * Goes back one month in this fragment only. It then scrolls the tab of the same style to the
     * top.
     */
    public void prevMonth() {
        updateRecyclerView(currentDate.minusMonths(1), useOldCalendar);
        if (useOldCalendar)
            tabsFragment.getMhnologioOld().layoutManager.scrollToPositionWithOffset(0,0);
        else
            tabsFragment.getMhnologioNew().layoutManager.scrollToPositionWithOffset(0,0);
    }

    /**
     * Must be called before the FAB handlers or onResume run, since both use the parent to reach
     * the sibling and its semaphore.
     */
    public void setParentFragment(MhnologioTabsFragment parentFragment) {
        tabsFragment = parentFragment;
    }

    /**
     * Reads the monastic preference on every call. Only the month and year of fromDate take part
     * in the skip test, so its day and time are ignored.
     */
    public void updateRecyclerView(DateTime fromDate, boolean useOldCalendar) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean currentPrefUseMonastic = prefs.getBoolean("pref_use_monastic_calendar", true);
        // don't update if not needed
        if (firstLoad == false && useOldCalendar == this.useOldCalendar &&
                currentDate != null &&
                currentDate.getMonthOfYear() == fromDate.getMonthOfYear() &&
                currentDate.getYear() == fromDate.getYear() &&
                currentPrefUseMonastic == monasticCalendar) {
            return;
        }
        // The fields are set before the task starts so its background step loads the new month and
        // style.
        this.currentDate = fromDate;
        this.useOldCalendar = useOldCalendar;
        new UpdateDataTask().execute();
        // These are updated right after the task is queued, so a repeat call before the task
        // finishes is skipped when nothing has changed.
        firstLoad = false;
        monasticCalendar = currentPrefUseMonastic;
    }

    /**
     * Builds the month's data off the main thread. beginWork in onPreExecute and done in
     * onPostExecute bracket each load for the tabs fragment, always as a pair while tabsFragment
     * is non-null. The list neither lays out nor scrolls in between, as the adapter's data is
     * being replaced.
     */
    private class UpdateDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Layout is suppressed so the list does not lay out from data that is being replaced.
            recyclerView.suppressLayout(true);
            if (tabsFragment != null)
                tabsFragment.getSemaphore().beginWork();
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Runs on a background thread and reads the fields currentDate and useOldCalendar as
            // they are at that moment.
            adapter.updateDataForDate(currentDate, useOldCalendar);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // After layout is released, the day adapter, the section adapter with fresh sections
            // and the animation wrapper are each told the data changed.
            recyclerView.suppressLayout(false);
            adapter.notifyDataSetChanged();
            List<MhnologioSectionedRecyclerViewAdapter.Section> sections = adapter.getSections();
            MhnologioSectionedRecyclerViewAdapter.Section[] array = new MhnologioSectionedRecyclerViewAdapter.Section[sections.size()];
            sectionAdapter.setSections(sections.toArray(array));
            sectionAdapter.notifyDataSetChanged();
            recyclerView.getAdapter().notifyDataSetChanged();
            // Runs after the sections are replaced, so the mapped position matches the new month.
            scrollToToday();
            if (tabsFragment != null)
                tabsFragment.getSemaphore().done();
        }
    }
}
