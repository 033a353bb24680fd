/*
 * Shows the feast-day (eortologio) list for one date in a RecyclerView. newInstance packs the date
 * in milliseconds and the old-calendar flag into arguments, and onCreate reads them back.
 * onCreateView builds an EortologioAdapter, wraps it in a sectioned adapter that adds a date
 * header, and wraps that in an alpha-in animation adapter. onViewCreated then calls
 * initializeRecyclerView, which sends the stored date through updateRecyclerView. That method
 * rebuilds the adapter data and header only when a refresh is pending or the date or calendar
 * changed.
 */
package gr.dorvomex.athonitetime.ui.eortologio;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.db.EortiModel;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class EortologioFragment extends Fragment {

    public static String FRAGMENT_TAG = "EortologioFragment";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
   private EortologioAdapter adapter;
   private EortologioSectionedRecyclerViewAdapter sectionedAdapter;
    private DateTime date;
    private boolean calendarTypeOld;
    /**
     * True at creation and reset in onCreate, so the first updateRecyclerView always rebuilds; it
     * is cleared at the end of each rebuild.
     */
    private boolean needsRefresh = true;
    /**
     * Handed to the adapter on every rebuild. Replacing it through setEortesWithBioys shows
     * nothing new until a rebuild that is not skipped.
     */
    private ArrayList<EortiModel> eortesWithBioys = new ArrayList<>();

    private MainActivity mainActivity;

    /**
     * Creates a new instance of this fragment for the given date, along with the style of the calendar
     * @param date Η ημερομηνία που παρουσιάζεται το εορτολόγιο στο fragment
     * @param style1904 Αν χρησιμοποιείται το παλαιό ημερολόγιο
     * @return Αναφορά στο αντικείμενο που δημιουργήθηκε
     */
    public static EortologioFragment newInstance(long date, boolean style1904) {
        EortologioFragment fragment = new EortologioFragment();

        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putLong("DATE", date);
        args.putBoolean("CALENDAR_TYPE_OLD", style1904);
        fragment.setArguments(args);

        return fragment;
    }

    public ArrayList<EortiModel> getEortesWithBioys() { return this.eortesWithBioys; }

   public void initializeRecyclerView() {
      // The adapter only exists after onCreateView, so calls made before the view is built return
      // here without touching the list or toolbar.
      if (this.adapter == null) return;
       // refresh the eortologio and entries for selected date
      updateRecyclerView(date, calendarTypeOld);
      mainActivity.resetToolbar(true);
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      updateRecyclerView(date, calendarTypeOld);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         //κρατάμε την τρέχουσα ημερομηνία από την οποία ξεκινάει να εμφανίζεται
         date = new DateTime(getArguments().getLong("DATE", DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).getMillis()));
         // A missing flag defaults to the old calendar.
         calendarTypeOld = getArguments().getBoolean("CALENDAR_TYPE_OLD", true);

         needsRefresh = true;
      }
      // The cast throws ClassCastException if the host activity is not a MainActivity.
      mainActivity = (MainActivity) getActivity();
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_eortologio, container, false);
        recyclerView = root.findViewById(R.id.eortologio_recycler_view);

        layoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter constructor already loads the items for this date and list, and builds its
        // own header sections.
        adapter = new EortologioAdapter(mainActivity, date, calendarTypeOld, mainActivity, eortesWithBioys);
        ArrayList<EortologioSectionedRecyclerViewAdapter.Section> sections = adapter.getSections();
      // Sized to the list, so toArray fills this array instead of allocating a new one.
      EortologioSectionedRecyclerViewAdapter.Section[] dummy = new EortologioSectionedRecyclerViewAdapter.Section[sections.size()];
      sectionedAdapter = new EortologioSectionedRecyclerViewAdapter(mainActivity, R.layout.mhnologio_section_header, R.id.section_text, adapter);
      sectionedAdapter.setSections(sections.toArray(dummy));

        AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(sectionedAdapter);
        // With firstOnly false, items fade in every time they are bound, not only on first
        // appearance.
        animationAdapter.setFirstOnly(false);

        recyclerView.setAdapter(animationAdapter);

        return root;
    }

   @Override
   public void onResume() {
      super.onResume();
      if (mainActivity != null) {
         mainActivity.fixEortologioFragmentToolbar();
      }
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
      if (mainActivity != null) {
         mainActivity.disableAppBarBehavior(false);
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      final RecyclerView.ItemAnimator itemAnimator = new ScaleInAnimator();
      recyclerView.setItemAnimator(itemAnimator);

      // Runs here because the adapter now exists, so the early return in initializeRecyclerView
      // does not apply.
      initializeRecyclerView();
   }

   /**
    * Μέθοδος για την αλλαγή των εορταζόντων και αγίων που εμφανίζονται στο fragment
    * @param eortes Το τρέχον array με τους εορτάζοντες που να εμφανιστούν στο εορτολόγιο
    */
   public void setEortesWithBioys(ArrayList<EortiModel> eortes) {
      this.eortesWithBioys = eortes;
   }

    public void updateRecyclerView(DateTime date, boolean oldCalendar) {
      // Compares dates only: 10:00 and 18:00 on the same day with the same calendar flag count as
      // unchanged and skip the rebuild.
      if (!needsRefresh && (oldCalendar == this.calendarTypeOld) && this.date.toLocalDate().isEqual(date.toLocalDate())) {     //μην κάνει ό,τι δεν χρειάζεται
         return;
      }
      this.date = date;
      this.calendarTypeOld = oldCalendar;
      // Clears the old items with removal notifications, then inserts the newly generated ones.
      adapter.updateDataForDate(date, this.calendarTypeOld, eortesWithBioys);

      // Update headers
      List<EortologioSectionedRecyclerViewAdapter.Section> sects = new ArrayList<>();
      // The sectioned adapter keeps the sections it was given at creation, so the header is
      // rebuilt here as one section at position 0 with the newly formatted date.
      sects.add(new EortologioSectionedRecyclerViewAdapter.Section(0, TimeUtils.printFullDate(this.date, null, null, this.calendarTypeOld, getContext())));
        EortologioSectionedRecyclerViewAdapter.Section[] dummy = new EortologioSectionedRecyclerViewAdapter.Section[sects.size()];
        sectionedAdapter.setSections(sects.toArray(dummy));

      this.needsRefresh = false;
    }
}
