/*
 * Shows one year of entries as a list split into month sections and lets the user move between
 * years. The data lives in a PanhgyreisAdapter. The sectioned adapter wraps it to add month
 * headers, and an alpha animation adapter wraps that before it reaches the RecyclerView. Every
 * year change goes through updateRecyclerView, which stores the new currentDate, shows a progress
 * dialog and runs DataLoadTask. That task reloads the inner adapter off the UI thread, then
 * rebuilds the headers and scrolls to a month on the UI thread. The year can be changed from the
 * activity's floating action menu or from the prev/next buttons drawn in the section headers.
 */
package gr.dorvomex.athonitetime.ui.panhgyreis;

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
import gr.dorvomex.athonitetime.utils.CountingSemaphore;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.Calendar;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PanhgyreisFragment extends Fragment {

    public static String FRAGMENT_TAG = "PanhgyreisFragment";

    private int year = 0;
    /**
     * Every value stored here is January 1 at 01:01 of the shown year, and only its year is
     * compared when deciding whether to reload.
     */
    private DateTime currentDate = null;
    private RecyclerView recyclerView = null;
    private PanhgyreisAdapter adapter = null;
    private PanhgyreisSectionedRecyclerViewAdapter sectionedAdapter = null;
    private LinearLayoutManager layoutManager;
    private FloatingActionMenu floatingMenu;
    private FloatingActionButton pickYearButton;
    private FloatingActionButton prevYearButton;
    private FloatingActionButton nextYearButton;
    /**
     * Vertical scroll distance per scroll event that must be exceeded before the menu button is
     * hidden or shown; smaller movements are ignored.
     */
    private int scrollThreshold = 4;
    private MainActivity mainActivity = null;
    /**
     * Raised in updateRecyclerView, lowered by the worker thread in DataLoadTask and waited on in
     * onPostExecute.
     */
    private CountingSemaphore loadingSemaphore = new CountingSemaphore();
    private MaterialDialog progressDialog;
    /**
     * Makes the first updateRecyclerView call load data even though the requested year equals the
     * year set in onCreate.
     */
    private boolean firstLoad = true;

    public PanhgyreisFragment() {
    }


    /**
     * Called from onViewCreated and onResume, and undone in onPause, so the shared menu buttons
     * act on this fragment only while it is resumed.
     */
    private void setFabListeners() {
        pickYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            final MonthYearPicker picker = new MonthYearPicker(mainActivity, false, true);
            picker.build(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                    dialog.dismiss();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Set new date to calendar.
                    DateTime pickedDate = TimeUtils.newDateTimeObject(picker.getSelectedYear(), 1, 1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                    updateRecyclerView(pickedDate);
                    super.onPositive(dialog);
                    dialog.dismiss();
                }
            });
            picker.show();
            floatingMenu.close(true);
            }
        });

        prevYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // minusYears keeps the January 1 date, so only the year moves back by one.
            DateTime yearBefore = currentDate.minusYears(1);
            updateRecyclerView(yearBefore);
            floatingMenu.close(true);
            }
        });

        nextYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            DateTime yearAfter = currentDate.plusYears(1);
            updateRecyclerView(yearAfter);
            floatingMenu.close(true);
            }
        });
    }

    /**
     * Reloads the inner adapter for currentDate on a worker thread, then refreshes every adapter
     * layer on the UI thread.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Load data in a separate worker thread as to not disrupt ui.
            adapter.updateDataForDate(currentDate);
            loadingSemaphore.done();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The inner notify reaches the sectioned adapter through its data observer; the
            // sections are then taken again from the inner adapter, because header positions
            // depend on the loaded year's rows.
            adapter.notifyDataSetChanged();
            List < PanhgyreisSectionedRecyclerViewAdapter.Section > sections = adapter.getSections();
            PanhgyreisSectionedRecyclerViewAdapter.Section[] dummy = new PanhgyreisSectionedRecyclerViewAdapter.Section[sections.size()];
            sectionedAdapter.setSections(sections.toArray(dummy));
            sectionedAdapter.notifyDataSetChanged();
            // getAdapter() returns the alpha animation wrapper, which is the adapter the
            // RecyclerView actually observes.
            recyclerView.getAdapter().notifyDataSetChanged();
            scrollToCurrentMonth();
            try {
                loadingSemaphore.waitUntilCompletion();
            } catch (InterruptedException e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Moves the list so a month header sits at the top: the current month when the shown year is
     * the current one, otherwise the first month.
     */
    private void scrollToCurrentMonth() {
        if (adapter == null) {
            return;
        }
        // Today is shifted back 13 days before its year and month are read, so in the first 13
        // days of a month the previous month is chosen; early in January the year becomes the
        // previous one.
        DateTime today = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()))
                .minusDays(13);
        if (currentDate.getYear() != today.getYear()) {
            // If the year user is viewing is not the current year, scroll to the first section
            layoutManager.scrollToPositionWithOffset(sectionedAdapter.positionOfSection(1), 0);
            return;
        }
        int monthNumber = today.getMonthOfYear();

        // getMonthOfYear returns 1 to 12, which is passed on as the 1-based section index.
        layoutManager.scrollToPositionWithOffset(sectionedAdapter.positionOfSection(monthNumber), 0);
    }

    /**
     * The year is passed as an argument so onCreate can rebuild currentDate from it.
     */
    public static PanhgyreisFragment newInstance(int year) {
        PanhgyreisFragment fragment = new PanhgyreisFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_YEAR", year);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives the text for the header's next-year button; before onCreate has set currentDate it
     * falls back to a string resource, otherwise it returns the year number, e.g. 2025 when the
     * year shown is 2024.
     */
    public String getNextYear() {
        String nextYear = getString(R.string.next_year_unaccented);
        if (currentDate != null) {
            nextYear = "" + currentDate.plusYears(1).getYear();
        }
        return nextYear;
    }

    public String getPrevYear() {
        String prevYear = getString(R.string.prev_year_unaccented);
        if (currentDate != null) {
            prevYear = "" + currentDate.minusYears(1).getYear();
        }
        return prevYear;
    }

    /**
     * Run at the end of onViewCreated; thanks to firstLoad the first call loads the initial year,
     * and later calls for the same year do nothing.
     */
    public void initializeRecyclerView() {
        if (adapter == null) {
            return;
        }
        updateRecyclerView(currentDate);
    }

    public void nextYear() {
        updateRecyclerView(currentDate.plusYears(1));
    }

    /**
     * After the first load the year is unchanged, so this call does not reload.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateRecyclerView(currentDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps the date of an instance that already has one; without an ARG_YEAR
        // argument, the year defaults to that of today minus 13 days.
        if (currentDate == null && getArguments() != null) {
        	DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            year = getArguments().getInt("ARG_YEAR", now.minusDays(13).getYear());
            currentDate = TimeUtils.newDateTimeObject(year, 1, 1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_panhgyreis, container, false);

        mainActivity.restoreHamgurgerIcon();

        // Indeterminate and not cancelable; updateRecyclerView shows it at the start of each load.
        progressDialog = new MaterialDialog.Builder(mainActivity)
                .content(R.string.pref_gps_please_wait)
                .autoDismiss(false)
                .cancelable(false)
                .progress(true, 0)
                .build();

        recyclerView = (RecyclerView) layout.findViewById(R.id.panhgyreis_recycler_view);

        layoutManager = new MyLinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapters are built once per fragment instance and reused when the view is recreated,
        // so loaded rows and sections survive; only the RecyclerView and its animation wrapper are
        // new.
        if (adapter == null) {
            adapter = new PanhgyreisAdapter(mainActivity, currentDate, mainActivity, true);
        }

        if (sectionedAdapter == null) {
            // Wrap the normal adapter to the sectioned adapter
            List < PanhgyreisSectionedRecyclerViewAdapter.Section > sections = adapter.getSections();
            PanhgyreisSectionedRecyclerViewAdapter.Section[] dummy = new PanhgyreisSectionedRecyclerViewAdapter.Section[sections.size()];
            // The fragment is passed in so section headers can read the adjacent year labels and
            // call prevYear and nextYear.
            sectionedAdapter = new PanhgyreisSectionedRecyclerViewAdapter(mainActivity, R.layout.panhgyreis_section_header, R.id.section_text, R.id.panhgyreis_next_btn, R.id.panhgyreis_prev_btn, adapter, this);

            sectionedAdapter.setSections(sections.toArray(dummy));
        }


        AnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(sectionedAdapter);
        // With first-only off, the alpha animation runs on every bind, not only the first time a
        // row appears.
        alphaInAnimationAdapter.setFirstOnly(false);
        recyclerView.setAdapter(alphaInAnimationAdapter);

        return layout;
    }

    /**
     * The menu and its buttons belong to the activity, so the menu is hidden and these listeners
     * are removed while this fragment is paused.
     */
    @Override
    public void onPause() {
        floatingMenu.hideMenuButton(false);
        pickYearButton.setOnClickListener(null);
        prevYearButton.setOnClickListener(null);
        nextYearButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setFabListeners();
        // The menu button appears again 500 ms after resuming, animated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                floatingMenu.showMenuButton(true);
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mainActivity != null) {
            mainActivity.disableAppBarBehavior(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu is restyled for this screen and hidden at once, then shown with an animation
        // 500 ms later.
        floatingMenu = mainActivity.getFam();
        floatingMenu.setMenuButtonColorNormalResId(R.color.accent);
        floatingMenu.setMenuButtonColorPressedResId(R.color.accent_pressed);
        floatingMenu.setMenuButtonColorRippleResId(R.color.ripple);
        floatingMenu.hideMenuButton(false);
        floatingMenu.setClosedOnTouchOutside(true);
        floatingMenu.setIconAnimated(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                floatingMenu.showMenuButton(true);
            }
        }, 500);
        // The activity's buttons are used by index: 0 picks a year, 2 goes to the previous year
        // and 1 to the next.
        pickYearButton = mainActivity.getFabsOfFam()[0];
        pickYearButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        pickYearButton.setColorNormalResId(R.color.accent);
        pickYearButton.setColorPressedResId(R.color.accent_pressed);
        pickYearButton.setColorRippleResId(R.color.ripple);
        pickYearButton.setLabelText(getResources().getString(R.string.pick_year));
        prevYearButton = mainActivity.getFabsOfFam()[2];
        prevYearButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        prevYearButton.setColorNormalResId(R.color.accent);
        prevYearButton.setColorPressedResId(R.color.accent_pressed);
        prevYearButton.setColorRippleResId(R.color.ripple);
        prevYearButton.setLabelText(getResources().getString(R.string.prev_year));
        nextYearButton = mainActivity.getFabsOfFam()[1];
        nextYearButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        nextYearButton.setColorNormalResId(R.color.accent);
        nextYearButton.setColorPressedResId(R.color.accent_pressed);
        nextYearButton.setColorRippleResId(R.color.ripple);
        nextYearButton.setLabelText(getResources().getString(R.string.next_year));
        setFabListeners();
        // Scrolling down (positive dy) hides the menu button and scrolling up shows it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > scrollThreshold) {
                    if (dy > 0) {
                        floatingMenu.hideMenuButton(true);
                    } else {
                        floatingMenu.showMenuButton(true);
                    }
                }
            }
        });
        recyclerView.setItemAnimator(new ScaleInAnimator());
        initializeRecyclerView();
    }

    public void prevYear() {
        updateRecyclerView(currentDate.minusYears(1));
    }

    /**
     * Reloads only on the first call, when no date is set, or when the year differs; for example,
     * with 2024 shown, any date in 2024 is ignored while a 2025 date loads 2025.
     */
    public void updateRecyclerView(DateTime date) {
        if (firstLoad || currentDate == null || (currentDate.getYear() != date.getYear())) {
            currentDate = date;
            // The count is raised here on the UI thread before the task starts, so it is already
            // counted when the worker calls done().
            loadingSemaphore.beginWork();
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            new DataLoadTask().execute();
            firstLoad = false;
        }
    }
}
