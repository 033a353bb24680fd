/*
 * Shows one century of Easter data in a RecyclerView and lets the user step back or forward a
 * century at a time. onCreate turns the ARG_YEAR argument into January 1 of that year, and
 * onCreateView wraps a silent PasxalionAdapter in a sectioned adapter and then in an alpha
 * animation adapter. onViewCreated takes the shared floating action buttons from MainActivity and
 * starts the first load. Every load goes through updateRecyclerView, which stores the new date,
 * shows a loading dialog and runs UpdateDataTask; the data is regenerated in the background, then
 * every adapter is refreshed on the UI thread and the list scrolls to the current year. The button
 * listeners are attached in onResume and removed in onPause because the buttons belong to the
 * activity's menu.
 */
package gr.dorvomex.athonitetime.ui.pasxalion;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.InOutAnimator;
import gr.dorvomex.athonitetime.ui.MyLinearLayoutManager;
import gr.dorvomex.athonitetime.utils.CountingSemaphore;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class PasxalionFragment extends Fragment {
    public static String FRAGMENT_TAG = "PasxalionFragment";
    private static String SHOWCASE_ID = "SHOWCASEVIEW_PASXALIONFRAGMENT";

    private FloatingActionMenu fabMenu;
    /**
     * Taken from MainActivity's menu in onViewCreated, at indexes 0, 2 and 1 of getFabsOfFam.
     */
    private FloatingActionButton pickYearFab, prevCenturyFab, nextCenturyFab;

    private LinearLayoutManager layoutManager;
    private MaterialDialog        loadingDialog;
    private ImageView             handImage;

    private int year = 0;
    private boolean isFirstLoad = true;
    /**
     * The century shown is derived from this date; it stays null until onCreate reads the
     * arguments.
     */
    private DateTime date = null;
    private RecyclerView recyclerView = null;
    private PasxalionAdapter adapter = null;
    private PasxalionSectionedRecyclerViewAdapter sectionedAdapter = null;
    /**
     * Vertical scroll distance in pixels per callback that must be exceeded before the menu button
     * hides or shows.
     */
    private int scrollThreshold = 4;
    private MainActivity mainActivity = null;
    private InOutAnimator handAnimator = null;
    /**
     * Tracks loads in progress: beginWork on the UI thread, done in the background,
     * waitUntilCompletion in onPostExecute.
     */
    private CountingSemaphore workSemaphore = new CountingSemaphore();

    public PasxalionFragment(){}

    private void setFabListeners(){
        prevCenturyFab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Shifting by 100 years always changes the year, so the same-year check in
                // updateRecyclerView never skips this call.
                DateTime prevDate = date.minusYears(100);
                updateRecyclerView(prevDate);
                fabMenu.close(true);
            }
        });
        nextCenturyFab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DateTime nextDate = date.plusYears(100);
                updateRecyclerView(nextDate);
                fabMenu.close(true);
            }
        });
    }

    /**
     * Outside the current century, this scrolls to the first section (positionOfSection counts
     * from 1), the century title at the top. Inside it, the year of century is the row index: 2025 gives 25, the 2025 row
     * in a list starting at 2000, which is then shifted past the header.
     */
    private void scrollToCurrentYear(){
        if (adapter == null) return;
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        // Uses the same 13-day-back date as the adapter's highlight, so the scroll target and the
        // highlighted row agree.
        DateTime now = DateTime.now(DateTimeZone.forTimeZone(timeZone)).minusDays(13);
        if (date.getCenturyOfEra() != now.getCenturyOfEra()) {
            layoutManager.scrollToPositionWithOffset(
                    sectionedAdapter.positionOfSection(1),
                    0);
        }
        else {
            int currentYear = now.getYearOfCentury();
            layoutManager.scrollToPositionWithOffset(sectionedAdapter.positionToSectionedPosition(currentYear), 0);
        }
    }

    public static PasxalionFragment newInstance(int year){
        PasxalionFragment fragment = new PasxalionFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_YEAR", year);
        fragment.setArguments(args);
        return fragment;
    }

    public String getNextCentury(){
        String nextCenturyLabel = getString(R.string.next_century_unaccented);
        if (date != null){
            // For a date in 2025, 2125 is in century 21, which gives the label 2100 - 2199.
            int nextCenturyStart = date.plusYears(100).getCenturyOfEra()*100;
            nextCenturyLabel = nextCenturyStart + " - " + (nextCenturyStart + 99);
        }
        return nextCenturyLabel;
    }

    public String getPrevCentury(){
        String prevCenturyLabel = getString(R.string.prev_century_unaccented);
        if (date != null){
            int prevCenturyEndsWith = date.minusYears(100).getCenturyOfEra();
            // Nothing is offered before the 1600s: from a date in the 1600s the previous century
            // is 15 and the label is empty; from 2025 it is 19, which gives 1900 - 1999.
            if (prevCenturyEndsWith <= 15) {
                prevCenturyLabel = "";
            }
            else{
                int prevCenturyStart = prevCenturyEndsWith*100;
                prevCenturyLabel = prevCenturyStart + " - " + (prevCenturyStart + 99);
            }
        }
        return prevCenturyLabel;
    }


    public void initializeRecyclerView(){
        // Called at the end of onViewCreated, once the dialog, buttons and adapters that
        // updateRecyclerView uses exist.
        if (adapter == null) return;
        updateRecyclerView(date);
    }

    public void nextCentury() {
        DateTime nextDate = date.plusYears(100);
        updateRecyclerView(nextDate);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // After the first load this passes the same date, so updateRecyclerView returns at once.
        updateRecyclerView(date);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps a date that is already set; mainActivity is assigned only on this
        // path, and later setup depends on it.
        if (date == null && getArguments() != null) {
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            DateTime now = DateTime.now(DateTimeZone.forTimeZone(timeZone));
            // Without ARG_YEAR the year comes from the date 13 days before now; the date is then
            // January 1 at 01:01 of that year.
            year = getArguments().getInt("ARG_YEAR", now.minusDays(13).getYear());
            date = TimeUtils.newDateTimeObject(
                    year,
                    1,
                    1,
                    1,
                    1,
                    0,
                    0,
                    DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_pasxalion,
                container,
                false);
        mainActivity.restoreHamgurgerIcon();
        // Not cancelable and not auto-dismissed, so it stays on screen until code dismisses it.
        loadingDialog = new MaterialDialog.Builder(mainActivity)
                .content(R.string.pref_gps_please_wait)
                .autoDismiss(false)
                .cancelable(false)
                .progress(true, 0)
                .build();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.pasxalion_recycler_view);
        layoutManager = new MyLinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // Silent mode means updateDataForDate sends no notifications, which matters because it
        // runs in doInBackground; onPostExecute does the notifying.
        if (adapter == null){ adapter = new PasxalionAdapter(mainActivity, date, mainActivity, true);}
        if (sectionedAdapter == null) {
            // At this point the adapter still holds the empty list from its constructor, so the
            // first setSections gets an empty array; the real sections arrive in onPostExecute.
            List<PasxalionSectionedRecyclerViewAdapter.Section> sections = adapter.getSections();
            PasxalionSectionedRecyclerViewAdapter.Section[] sectionsArray =
                    new PasxalionSectionedRecyclerViewAdapter.Section[sections.size()];
            sectionedAdapter = new PasxalionSectionedRecyclerViewAdapter(
                    mainActivity,
                    R.layout.pasxalion_section_header,
                    R.id.section_text,
                    R.id.pasxalion_next_btn,
                    R.id.pasxalion_prev_btn,
                    adapter,
                    this
            );

            sectionedAdapter.setSections(sections.toArray(sectionsArray));
        }
        AnimationAdapter animatedSectionedAdapter = new AlphaInAnimationAdapter(sectionedAdapter);
        // With setFirstOnly(false), rows animate every time they are bound, not only when they
        // first appear.
        animatedSectionedAdapter.setFirstOnly(false);
        recyclerView.setAdapter(animatedSectionedAdapter);
        return rootView;
    }

    @Override
    public void onPause(){
        // Hides the menu button without animation and detaches this fragment's listeners;
        // pickYearFab is made visible again because onResume hides it.
        fabMenu.hideMenuButton(false);
        prevCenturyFab.setOnClickListener(null);
        nextCenturyFab.setOnClickListener(null);
        pickYearFab.setVisibility(View.VISIBLE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setFabListeners();
        pickYearFab.setVisibility(View.GONE);
        // The menu button reappears, animated, 500 ms after resuming.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Code here will run in UI thread
                fabMenu.showMenuButton(true);
            }
        }, 500);
    }

    @Override
    public void onStart(){
        super.onStart();
        if (mainActivity != null) mainActivity.disableAppBarBehavior(true);
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        fabMenu = mainActivity.getFam();
        fabMenu.setMenuButtonColorNormalResId(R.color.accent);
        fabMenu.setMenuButtonColorPressedResId(R.color.accent_pressed);
        fabMenu.setMenuButtonColorRippleResId(R.color.ripple);
        // Hidden at once without animation, then shown with animation 500 ms later.
        fabMenu.hideMenuButton(false);
        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.setIconAnimated(true);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Code here will run in UI thread
                fabMenu.showMenuButton(true);
            }
        }, 500);
        // The activity's button array is used in this order: 0 pick year, 1 next century, 2
        // previous century.
        pickYearFab = mainActivity.getFabsOfFam()[0];
        pickYearFab.setButtonSize(FloatingActionButton.SIZE_MINI);
        pickYearFab.setColorNormalResId(R.color.accent);
        pickYearFab.setColorPressedResId(R.color.accent_pressed);
        pickYearFab.setColorRippleResId(R.color.ripple);
        pickYearFab.setLabelText(getResources().getString(R.string.pick_year));
        prevCenturyFab = mainActivity.getFabsOfFam()[2];
        prevCenturyFab.setButtonSize(FloatingActionButton.SIZE_MINI);
        prevCenturyFab.setColorNormalResId(R.color.accent);
        prevCenturyFab.setColorPressedResId(R.color.accent_pressed);
        prevCenturyFab.setColorRippleResId(R.color.ripple);
        prevCenturyFab.setLabelText(getResources().getString(R.string.prev_century));
        nextCenturyFab = mainActivity.getFabsOfFam()[1];
        nextCenturyFab.setButtonSize(FloatingActionButton.SIZE_MINI);
        nextCenturyFab.setColorNormalResId(R.color.accent);
        nextCenturyFab.setColorPressedResId(R.color.accent_pressed);
        nextCenturyFab.setColorRippleResId(R.color.ripple);
        nextCenturyFab.setLabelText(getResources().getString(R.string.next_century));
        setFabListeners();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Moves of scrollThreshold pixels or fewer leave the button as it is.
                if (Math.abs(dy) > scrollThreshold) {
                    if (dy > 0) // scrolling down
                    {
                        fabMenu.hideMenuButton(true);
                    }
                    else
                    {
                        fabMenu.showMenuButton(true);
                    }
                }
            }
        });
        recyclerView.setItemAnimator(new ScaleInAnimator());
        // Runs the first load, since isFirstLoad is still true, so the same-year check does not
        // apply.
        initializeRecyclerView();
        //Add intro Showcases
        handImage = (ImageView) view.findViewById(R.id.pasxalion_hand_image);
        handAnimator = new InOutAnimator(handImage, InOutAnimator.IN_FADE_IN, InOutAnimator.IN_FADE_OUT);
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        // The sequence is keyed by SHOWCASE_ID; its one item points at the hand image, which fades
        // in while the item shows and fades out when it is dismissed.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(mainActivity, SHOWCASE_ID);

        sequence.setConfig(config);

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(mainActivity)
                        .setTarget(handImage)
                        .setDismissText(getString(R.string.btn_ok))
                        .setContentText(getString(R.string.shocaseview_pasxalionfragment))
                        .setDismissOnTouch(true)
                        .build()
        );


        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
                handAnimator.show();
            }
        });
        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                handAnimator.hide();
            }
        });

        sequence.start();
    }

    public void prevCentury() {
        DateTime prevDate = date.minusYears(100);
        updateRecyclerView(prevDate);
    }

    public void updateRecyclerView(DateTime date){
        // don't do anything if it's not the first load, and the year (Pasxalion) is the same
        if (!isFirstLoad && this.date != null && this.date.getYear() == date.getYear()) return;
        this.date = date;
        // A century index above 16 (the year 1700 onwards) makes the previous-century button
        // INVISIBLE; otherwise it is GONE and takes no layout space, matching the empty label
        // getPrevCentury gives in the 1600s.
        if (date.getCenturyOfEra() > 16) {
            prevCenturyFab.setVisibility(View.INVISIBLE);
        }
        else {
            prevCenturyFab.setVisibility(View.GONE);
        }
        // beginWork comes before execute, so the count already includes this load when the task
        // finishes.
        workSemaphore.beginWork();
        //Show the loadingDialog
        if (!loadingDialog.isShowing()) loadingDialog.show();
        // Execute the asyncTask that updates the underlying data set,
        // then refresh the adapters once it is done.
        new UpdateDataTask().execute();
        // Cleared once the first load starts, so later calls with the same year are skipped.
        isFirstLoad = false;
    }

    /**
     * Reads the fragment's date field when it runs, not a copy taken when execute was called.
     */
    private class UpdateDataTask extends AsyncTask<Void, Void, Void> {
        @Override protected Void doInBackground(Void... arg0) {
            // With the adapter in silent mode this only swaps lists, so no RecyclerView call is
            // made off the UI thread.
            adapter.updateDataForDate(date);
            workSemaphore.done();
            return null;
        }

        protected void onPostExecute(Void result) {
            // Three layers are notified: the inner adapter, the sectioned adapter and the
            // animation adapter attached to the RecyclerView.
            adapter.notifyDataSetChanged();
            // Sections are fetched again because updateDataForDate assigned a new list.
            List<PasxalionSectionedRecyclerViewAdapter.Section> sections = adapter.getSections();
            PasxalionSectionedRecyclerViewAdapter.Section[] sectionsArray =
                    new PasxalionSectionedRecyclerViewAdapter.Section[sections.size()];
            sectionedAdapter.setSections(sections.toArray(sectionsArray));
            sectionedAdapter.notifyDataSetChanged();
            recyclerView.getAdapter().notifyDataSetChanged();
            // Scrolling runs after the sections are set, because the scroll targets are computed
            // through the sectioned adapter.
            scrollToCurrentYear();
            try {
                workSemaphore.waitUntilCompletion();
            } catch (InterruptedException e) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }
}
