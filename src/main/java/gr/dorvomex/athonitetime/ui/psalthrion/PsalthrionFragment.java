/*
 * Shows a vertical, sectioned and animated list inside a host MainActivity. onCreate captures the
 * host and marks the data stale. onCreateView wraps a PsalthrionAdapter in a
 * PsalthrionSectionedRecyclerViewAdapter, and wraps that in an AlphaInAnimationAdapter.
 * onViewCreated then adds a ScaleInAnimator and triggers the first refresh. updateRecyclerView
 * reloads the data and the section list only while needsUpdate is set, then clears it, so later
 * refresh calls do nothing until onCreate runs again.
 */
package gr.dorvomex.athonitetime.ui.psalthrion;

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

import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

public class PsalthrionFragment extends Fragment {
    public static String FRAGMENT_TAG = "PsalthrionFragment";

    private MainActivity activity = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private PsalthrionAdapter adapter = null;
    private PsalthrionSectionedRecyclerViewAdapter sectionedAdapter  = null;
    /**
     * Set in onCreate and cleared by updateRecyclerView, so the data and sections are reloaded at
     * most once per fragment creation.
     */
    private boolean needsUpdate = true;

    public PsalthrionFragment() {}

    public static PsalthrionFragment newInstance() {
        PsalthrionFragment fragment = new PsalthrionFragment();

        return fragment;
    }

    /**
     * Returns early when onCreateView has not yet built the adapter, because updateRecyclerView
     * dereferences it; otherwise refreshes the list and then has the host reset its toolbar.
     */
    public void initializeRecyclerView() {
        if (adapter == null) {
            return;
        }

        updateRecyclerView();
        activity.resetToolbar(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After the first refresh needsUpdate is false, so a configuration change leaves the list
        // as it is.
        updateRecyclerView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        this.activity = (MainActivity) getActivity();
        needsUpdate = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_psalthrion, container, false);
        recyclerView = view.findViewById(R.id.psalthrion_recycler_view);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PsalthrionAdapter(activity, activity);

        List<PsalthrionSectionedRecyclerViewAdapter.Section> sections = adapter.getSections();
        // An array sized to the list lets toArray fill it in place instead of allocating a new
        // one.
        PsalthrionSectionedRecyclerViewAdapter.Section[] dummy = new PsalthrionSectionedRecyclerViewAdapter.Section[sections.size()];
        sectionedAdapter = new PsalthrionSectionedRecyclerViewAdapter(activity, R.layout.psalthrion_section_header, R.id.section_text, adapter);
        sectionedAdapter.setSections(sections.toArray(dummy));
        final AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(sectionedAdapter);
        // With firstOnly off, the fade plays every time an item is bound, including when it
        // scrolls back into view, not only on its first appearance.
        animationAdapter.setFirstOnly(false);

        recyclerView.setAdapter(animationAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The null check covers a fragment whose host was not captured in onCreate.
        if (activity != null) {
            activity.disableAppBarBehavior(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set item animator to ScaleInAnimator
        recyclerView.setItemAnimator(new ScaleInAnimator());

        initializeRecyclerView();
    }

    public void updateRecyclerView() {
        if (!needsUpdate) {
            return;
        }

        // Refresh the data
        adapter.updateData();
        // The section list is rebuilt from the freshly loaded data before the wrapper is notified,
        // so the headers line up with the new items; the animation adapter actually set on the
        // view is notified last.
        adapter.notifyDataSetChanged();
        final List<PsalthrionSectionedRecyclerViewAdapter.Section> sections = adapter.getSections();
        final PsalthrionSectionedRecyclerViewAdapter.Section[] dummy = new PsalthrionSectionedRecyclerViewAdapter.Section[sections.size()];
        sectionedAdapter.setSections(sections.toArray(dummy));
        sectionedAdapter.notifyDataSetChanged();
        recyclerView.getAdapter().notifyDataSetChanged();

        needsUpdate = false;
    }
}
