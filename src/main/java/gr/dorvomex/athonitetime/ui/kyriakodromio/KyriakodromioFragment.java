/*
 * Shows one year of a list, for either the old or the new calendar style, in a RecyclerView whose
 * rows are grouped under headers by KyriakodromioSectionedRecyclerViewAdapter. Two instances work
 * as a pair under a KyriakodromioTabsFragment, one per style. A year change made from the
 * activity's shared floating action menu or from the header buttons is applied to both, so they
 * show the same year. updateRecyclerView stores the new date and style and starts a LoadYearTask,
 * which fills the adapter off the UI thread, rebuilds the headers and scrolls to the current week.
 * setParentFragment is expected before onCreateView, since the sectioned adapter takes the tabs
 * fragment there and every year change goes through it.
 */
package gr.dorvomex.athonitetime.ui.kyriakodromio;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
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

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class KyriakodromioFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_YEAR = "ARG_YEAR";
    private static final String ARG_CALDENDAR_STYLE_OLD = "ARG_CALDENDAR_STYLE_OLD";
    public static String FRAGMENT_TAG = "KyriakodromioFragment";

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * A date in the shown year, null until onCreate finds arguments; updateRecyclerView compares
     * its month as well as its year.
     */
    private DateTime date = null;
    /**
     * Makes the first updateRecyclerView call load even when the date and style match the current
     * ones.
     */
    private boolean firstLoad = true;
    private KyriakodromioAdapter adapter = null;
    private KyriakodromioSectionedRecyclerViewAdapter sectionedAdapter = null;
    private FloatingActionMenu fam;
    private FloatingActionButton pickYearFab;
    private FloatingActionButton prevYearFab;
    private FloatingActionButton nextYearFab;
    /**
     * Minimum vertical scroll, in pixels per onScrolled call, before the menu button is hidden or
     * shown.
     */
    private int scrollThreshold = 4;
    private KyriakodromioTabsFragment tabsFragment;
    private MainActivity activity = null;
    /**
     * Used only in onCreate to build date; later year changes update date, not this field.
     */
    private int year ;
    /**
     * Picks old-style data; for this style today's date is moved back 13 days before it is
     * compared with the shown year.
     */
    private boolean oldStyle;

    public KyriakodromioFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment KyriakodromioFragment.
     */
    public static KyriakodromioFragment newInstance(int year, boolean oldStyle) {
        KyriakodromioFragment fragment = new KyriakodromioFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putBoolean(ARG_CALDENDAR_STYLE_OLD, oldStyle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The buttons belong to the activity and are shared by both tabs, so onPause clears these
     * listeners and onResume sets them again, leaving only the resumed tab in charge. Each handler
     * moves this list to a new year, gives the paired tab the same date with the other style, then
     * scrolls both to the top. The loads finish later in LoadYearTask, which may move a list again
     * to the current week.
     */
    private void setupFabListeners() {
        pickYearFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final MonthYearPicker picker = new MonthYearPicker(activity, false, true);
                picker.build(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The picked year is turned into a date with the same fixed fields that
                        // onCreate uses, in the device's time zone.
                        DateTime pickedDate = TimeUtils.newDateTimeObject(picker.getSelectedYear(),
                                1, 1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar
                                        .getInstance()
                                        .getTimeZone()));
                        updateRecyclerView(pickedDate, oldStyle);
                        // The paired fragment is passed the opposite style, so each tab keeps its
                        // own style while sharing the year.
                        if(oldStyle) {
                            tabsFragment.getKyriakodromioNew().updateRecyclerView(pickedDate, !oldStyle);
                        } else {
                            tabsFragment.getKyriakodromioOld().updateRecyclerView(pickedDate, !oldStyle);
                        }
                        // Both lists are sent to the top at once, before their background loads
                        // have finished.
                        tabsFragment.getKyriakodromioOld().mLayoutManager.scrollToPositionWithOffset(0, 0);
                        tabsFragment.getKyriakodromioNew().mLayoutManager.scrollToPositionWithOffset(0, 0);
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }
                });
                picker.show();
                fam.close(true);
            }
        });
        // Same steps as the picker, one year back from the shown date, so date must already be set
        // by onCreate.
        prevYearFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTime nextDate = date.minusYears(1);
                updateRecyclerView(nextDate, oldStyle);
                if(oldStyle) {
                    tabsFragment.getKyriakodromioNew().updateRecyclerView(nextDate, !oldStyle);
                } else {
                    tabsFragment.getKyriakodromioOld().updateRecyclerView(nextDate, !oldStyle);
                }
                tabsFragment.getKyriakodromioOld().mLayoutManager.scrollToPositionWithOffset(0, 0);
                tabsFragment.getKyriakodromioNew().mLayoutManager.scrollToPositionWithOffset(0, 0);
                fam.close(true);
            }
        });
        nextYearFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTime nextDate = date.plusYears(1);
                updateRecyclerView(nextDate, oldStyle);
                if(oldStyle) {
                    tabsFragment.getKyriakodromioNew().updateRecyclerView(nextDate, !oldStyle);
                } else {
                    tabsFragment.getKyriakodromioOld().updateRecyclerView(nextDate, !oldStyle);
                }
                tabsFragment.getKyriakodromioOld().mLayoutManager.scrollToPositionWithOffset(0, 0);
                tabsFragment.getKyriakodromioNew().mLayoutManager.scrollToPositionWithOffset(0, 0);
                fam.close(true);
            }
        });
    }

    /**
     * Scrolls only when the shown year is today's year, shifted back 13 days for old style; any
     * other year keeps its scroll position.
     */
    private void scrollToCurrentWeek() {
        if(adapter == null) return;
        DateTime today = DateTime.now(DateTimeZone.forTimeZone(Calendar
                .getInstance()
                .getTimeZone()));
        if(oldStyle) {
            today = today.minusDays(13);
        }
        if(date.getYear() != today.getYear()) {
            return;
        }
        // Rows are indexed from 0 by week of the week-year, so week 1 is row 0.
        int currentWeek = today.getWeekOfWeekyear() - 1;
        // Early January days can belong to the last week of the previous week-year: 1 January 2021
        // is in week 53 of 2020, so row 0 is used instead of row 52.
        if(today.getWeekyear() < today.getYear()) {
            currentWeek = 0;
        } else if(today.getWeekyear() > today.getYear()) {
            // Late December days that belong to the next week-year go to the last row.
            currentWeek = adapter.getItemCount() - 1;
        }

        // Headers sit between rows, so the row index is shifted by the number of headers at or
        // before it: with sections at rows 0 and 5, row 7 becomes sectioned position 9.
        mLayoutManager.scrollToPositionWithOffset(sectionedAdapter.positionToSectionedPosition(currentWeek), 0);
    }

    /**
     * This loads the year off the UI thread. It reads date and oldStyle only when it runs, so a
     * later updateRecyclerView changes what a pending task loads. beginWork and done bracket each
     * load on the tabs semaphore. The list neither lays out nor scrolls in between, as the
     * adapter's data is being replaced.
     */
    private class LoadYearTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            adapter.updateDataForDate(date, oldStyle);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Layout was suppressed in onPreExecute; it is turned back on before notifying so the
            // new data gets laid out.
            recyclerView.suppressLayout(false);
            adapter.notifyDataSetChanged();

            // Headers depend on the loaded data, so they are rebuilt here; setSections sorts the
            // array it is given.
            ArrayList<KyriakodromioSectionedRecyclerViewAdapter.Section> sections =
                    adapter.getSections();
            KyriakodromioSectionedRecyclerViewAdapter.Section[] dummy =
                    new KyriakodromioSectionedRecyclerViewAdapter.Section
                            [sections.size()];
            sectionedAdapter.setSections(sections.toArray(dummy));
            sectionedAdapter.notifyDataSetChanged();
            // The adapter set on the RecyclerView is the alpha animation wrapper, so it is
            // notified as well.
            recyclerView.getAdapter().notifyDataSetChanged();
            // Runs after the sections are set, since the scroll target depends on header
            // positions.
            scrollToCurrentWeek();
            if(tabsFragment != null) {
                // Ends the work begun in onPreExecute; without a tabs fragment neither call is
                // made.
                tabsFragment.getSemaphore().done();
            }
        }

        @Override
        protected void onPreExecute() {
            recyclerView.suppressLayout(true);
            if(tabsFragment != null) {
                tabsFragment.getSemaphore().beginWork();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment whose date is already set keeps it; the style, date and activity are read
        // only when arguments exist.
        if (date == null) {
            if (getArguments() != null) {
                DateTime today = DateTime.now(DateTimeZone.forTimeZone(Calendar
                        .getInstance()
                        .getTimeZone()));
                // Missing style defaults to old style, which also moves today's date back 13 days
                // for the default year.
                oldStyle = getArguments().getBoolean(ARG_CALDENDAR_STYLE_OLD, true);
                if(oldStyle) {
                    today = today.minusDays(13);
                }
                year = today.getYear();
                // The argument year wins; today's year is used only if ARG_YEAR is absent, which
                // newInstance never leaves out.
                year = getArguments().getInt(ARG_YEAR, year);
                date = TimeUtils.newDateTimeObject(year,
                        1, 1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                activity = ((MainActivity) getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_kyriakodromio, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.kyriakodromio_recycler_view);

        mLayoutManager = new MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapters outlive the view: when the view is recreated the same data and sections are
        // reused instead of being built again.
        if (adapter == null)
            adapter = new KyriakodromioAdapter(activity, date, oldStyle, activity, true);
        if (sectionedAdapter == null) {
            ArrayList<KyriakodromioSectionedRecyclerViewAdapter.Section> sections =
                    adapter.getSections();
            KyriakodromioSectionedRecyclerViewAdapter.Section[] dummy =
                    new KyriakodromioSectionedRecyclerViewAdapter.Section
                            [sections.size()];
            sectionedAdapter =
                    new KyriakodromioSectionedRecyclerViewAdapter(activity, R.layout
                            .kyriakodromio_section_header,
                            R.id.section_text, R.id.kyriakodromio_next_btn, R.id.kyriakodromio_prev_btn, adapter, tabsFragment);
            sectionedAdapter.setSections(sections.toArray(dummy));
        }
        // With firstOnly false the alpha animation runs on every bind, not just the first time a
        // row appears.
        AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(sectionedAdapter);
        animationAdapter.setFirstOnly(false);
        recyclerView.setAdapter(animationAdapter);

        recyclerView.setItemAnimator(new ScaleInAnimator());
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateRecyclerView(date, oldStyle);
    }

    /**
     * Hidden without animation and the shared buttons are freed, so the other tab can take them
     * over on its resume.
     */
    @Override
    public void onPause() {
        fam.hideMenuButton(false);
        pickYearFab.setOnClickListener(null);
        prevYearFab.setOnClickListener(null);
        nextYearFab.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupFabListeners();
        // The old-style list starts 13 days later, so the same Sunday sits 2 rows earlier there:
        // card 10 here is card 8 in the old list if this is new, and card 12 in the new list if
        // this is old.
        adapter.updateNoteIconForItem(adapter.mCurrentCardPos);
        // The paired tab may not exist yet, so it and its adapter are checked for null before its
        // note icon is refreshed.
        KyriakodromioFragment paired;
        if(oldStyle) {
            paired = tabsFragment.getKyriakodromioNew();
        } else {
            paired = tabsFragment.getKyriakodromioOld();
        }
        if(paired != null) {
            KyriakodromioAdapter adapter = paired.adapter;
            if(adapter != null) {
                int offsetPos = oldStyle
                        ? this.adapter.mCurrentCardPos + 2
                        : this.adapter.mCurrentCardPos - 2;
                adapter.updateNoteIconForItem(offsetPos);
            }
        }
        // The menu button stays hidden from onPause and appears, animated, 500 ms after resuming.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fam.showMenuButton(true);
            }
        }, 500);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fam = activity.getFam();

        fam.setMenuButtonColorNormalResId(R.color.accent);
        fam.setMenuButtonColorPressedResId(R.color.accent_pressed);
        fam.setMenuButtonColorRippleResId(R.color.ripple);
        // Hidden at once and shown with animation after 500 ms, so the button animates in when the
        // view appears.
        fam.hideMenuButton(false);
        fam.setClosedOnTouchOutside(true);
        fam.setIconAnimated(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fam.showMenuButton(true);
            }
        }, 500);
        // The activity's button array is ordered 0 pick year, 1 next year, 2 previous year.
        pickYearFab = activity.getFabsOfFam()[0];
        pickYearFab.setButtonSize(FloatingActionButton.SIZE_MINI);
        pickYearFab.setColorNormalResId(R.color.accent);
        pickYearFab.setColorPressedResId(R.color.accent_pressed);
        pickYearFab.setColorRippleResId(R.color.ripple);
        pickYearFab.setLabelText(getResources().getString(R.string.pick_year));

        prevYearFab = activity.getFabsOfFam()[2];
        prevYearFab.setButtonSize(FloatingActionButton.SIZE_MINI);
        prevYearFab.setColorNormalResId(R.color.accent);
        prevYearFab.setColorPressedResId(R.color.accent_pressed);
        prevYearFab.setColorRippleResId(R.color.ripple);
        prevYearFab.setLabelText(getResources().getString(R.string.prev_year));

        nextYearFab = activity.getFabsOfFam()[1];
        nextYearFab.setButtonSize(FloatingActionButton.SIZE_MINI);
        nextYearFab.setColorNormalResId(R.color.accent);
        nextYearFab.setColorPressedResId(R.color.accent_pressed);
        nextYearFab.setColorRippleResId(R.color.ripple);
        nextYearFab.setLabelText(getResources().getString(R.string.next_year));

        setupFabListeners();

        // Scrolling down by more than the threshold hides the menu button; scrolling up by more
        // shows it; smaller moves leave it as is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > scrollThreshold) {
                    if (dy > 0) {
                        // scrolling down
                        fam.hideMenuButton(true);
                    } else {
                        // scrolling up
                        fam.showMenuButton(true);
                    }
                }
            }
        });

        // Runs after the listeners are set, so the first load can scroll to the current week.
        initializeRecyclerView();
    }

    /**
     * Before date is set the button shows a generic label; after that it shows the year number,
     * such as "2025" when 2024 is shown.
     */
    public String getNextYear() {
        String text = getString(R.string.next_year_unaccented);
        if(date != null) text = "" + date.plusYears(1).getYear();
        return text;
    }

    public String getPrevYear() {
        String text = getString(R.string.prev_year_unaccented);
        if(date != null) text = "" + date.minusYears(1).getYear();
        return text;
    }

    /**
     * Loads and resets the toolbar only when the shown year is today's year (shifted back 13 days
     * for old style); other years are left untouched.
     */
    public void initializeRecyclerView() {
        if(adapter == null) return;
        DateTime today = DateTime.now(DateTimeZone.forTimeZone(Calendar
                .getInstance()
                .getTimeZone()));
        if(oldStyle) {
            today = today.minusDays(13);
        }
        if(date.getYear() != today.getYear()) {
            return;
        }
        updateRecyclerView(date, oldStyle);
        if(activity != null) {
            activity.resetToolbar(true);
        }
    }

    /**
     * Called from the header buttons on both fragments, so each steps its own year; the branch
     * scrolls the tab of this fragment's style to the top.
     */
    public void nextYear() {
        DateTime nextDate = date.plusYears(1);
        updateRecyclerView(nextDate, oldStyle);
        if(oldStyle) {
            tabsFragment.getKyriakodromioOld().mLayoutManager.scrollToPositionWithOffset(0, 0);
        } else {
            tabsFragment.getKyriakodromioNew().mLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    public void prevYear() {
        DateTime nextDate = date.minusYears(1);
        updateRecyclerView(nextDate, oldStyle);
        if(oldStyle) {
            tabsFragment.getKyriakodromioOld().mLayoutManager.scrollToPositionWithOffset(0, 0);
        } else {
            tabsFragment.getKyriakodromioNew().mLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    public void setParentFragment(KyriakodromioTabsFragment parentFragment) {
        tabsFragment = parentFragment;
    }

    /**
     * After the first load, a call with the same style and the same month and year as the current
     * date returns without loading. For example, with date in January 2024, a January 2024 date is
     * ignored but a March 2024 date or a style change starts a new load.
     */
    public void updateRecyclerView(DateTime newDate, boolean oldStyle) {
        if (!firstLoad && oldStyle == this.oldStyle) {
            if (date != null && date.getMonthOfYear() == newDate.getMonthOfYear() &&
                    date.getYear() == newDate.getYear())
                return;

        }
        // Set before the task starts, because LoadYearTask reads date and oldStyle from these
        // fields when it runs.
        this.date = newDate;
        this.oldStyle = oldStyle;
        LoadYearTask loadTask = new LoadYearTask();
        loadTask.execute();
        firstLoad = false;
    }
}
