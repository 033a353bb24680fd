/*
 * Shows the phonebook entries of one category, or the results of a search, in a RecyclerView, and
 * drives the SearchBox that the activity owns. The list has three adapter layers: PhonebookAdapter
 * supplies the entries, PhonebookSectionedRecyclerViewAdapter puts one title header with a back
 * button above them, and an alpha animation adapter wraps both. Search events lead to
 * updateRecyclerViewForSearchTerm, while initial setup and the header's back button lead to
 * updateRecyclerView with a category id. The searchOpen flag is kept in step by openSearch,
 * closeSearch and the SearchBox callbacks. onCreate must run before onCreateView, because it sets
 * activity and dbHelper.
 */
package gr.dorvomex.athonitetime.ui.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.phonebook.db.CategoryModel;
import gr.dorvomex.athonitetime.ui.phonebook.db.PhonebookDBHelper;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

public class PhonebookFragment extends Fragment implements SearchBox.SearchListener {

    //// CONSTANTS
    public static String FRAGMENT_TAG = "PhonebookFragment";

    //// CORE VARIABLES
    private MainActivity activity = null;

    //// VARIABLES
    boolean searchOpen = false;

    //// UI
    private SearchBox searchBox;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView = null;
    private PhonebookAdapter adapter;
    private PhonebookSectionedRecyclerViewAdapter sectionedAdapter;

    //// DATA
    private PhonebookDBHelper dbHelper;
    /**
     * Id of the category being listed. It starts at 0 and is replaced on every updateRecyclerView
     * call.
     */
    private long categoryId;
    private CategoryModel category;

    public static PhonebookFragment newInstance() {
        return new PhonebookFragment();
    }

    /**
     * Hides the box back into its toolbar icon, empties any typed text, restores the container
     * padding, hides the keyboard and clears searchOpen. It does nothing when the box is missing
     * or already closed. The list is not reloaded, so the last search results stay on screen.
     */
    protected void closeSearch() {
        if (this.searchBox != null && searchOpen) {
            this.searchBox.hideCircularlyToMenuItem(R.id.toolbar_menu_search, this.activity);
            String searchText = this.searchBox.getSearchText();
            if (!searchText.trim().isEmpty()) {
                this.searchBox.setSearchString("");
            }
            //back to default state
            activity.adjustBottomPaddingOfParentContainerForSearch(false);
            //hide keyboard
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
            //update state
            searchOpen = false;
        }
    }

    /**
     * Reuses openSearch as a toggle. While searchOpen is true, openSearch takes its closing branch
     * and leaves the list contents untouched.
     */
    public void closeSearchWithoutChangingResults() {
        if (isSearchOpen()) {
            openSearch();
        }
    }

    public PhonebookDBHelper getDBHelper() {
        return this.dbHelper;
    }

    /**
     * Does nothing until onCreateView has built the adapter. After that it loads the list for the
     * current categoryId and resets the toolbar.
     */
    public void initializeRecyclerView() {
        if (adapter == null) {
            return;
        }
        updateRecyclerView(categoryId);
        //Überschrift ändern
        activity.resetToolbar(true);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * When request 1234 returns RESULT_OK while the fragment is attached, the first recognized
     * phrase is put into the search box. Every result is still passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //voice recognition result
        if (isAdded() && requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            //Only proceed when there is a result
            if (!results.isEmpty()) {
                //Insert result into text box
                String match = results.get(0);
                this.searchBox.populateEditText(match);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper = PhonebookDBHelper.getInstance(getActivity().getApplicationContext());

        //this Fragment has its own options
        setHasOptionsMenu(true);

        //set category
        if (categoryId >= 0) {
            category = dbHelper.getCategory(categoryId);
        }

        //get hosting activity
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu_item, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_phonebook, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.phonebook_recycler_view);

        //set layout manager
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        //setup recycler view adapter
        adapter = new PhonebookAdapter(activity, categoryId, this.activity, this);

        // These are only the first headers. initializeRecyclerView, run from onViewCreated,
        // replaces them with a single header for the current category.
        ArrayList<PhonebookSectionedRecyclerViewAdapter.Section> sections = adapter.getSections();
        PhonebookSectionedRecyclerViewAdapter.Section[] dummy =
                new PhonebookSectionedRecyclerViewAdapter.Section[sections.size()];
        sectionedAdapter = new PhonebookSectionedRecyclerViewAdapter(activity, R.layout.phonebook_section_header, R.id.phonebookcategory_text, R.id.phonebookcategory_back_btn, adapter, this);
        sectionedAdapter.setSections(sections.toArray(dummy));

        //Add animation
        AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(sectionedAdapter);
        // With setFirstOnly(false), the fade-in runs each time a row is bound, not only the first
        // time a position appears.
        animationAdapter.setFirstOnly(false);
        recyclerView.setAdapter(animationAdapter);

        //enable voice recognition for the searchbox
        searchBox = activity.getSearchBox();
        // The SearchBox belongs to the activity, so this fragment registers as its listener here
        // and removes itself in onDestroyView.
        searchBox.enableVoiceRecognition(activity);

        //do not resize the window when the keyboard opens
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        searchBox.setSearchListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener stops the activity's box from calling into this fragment once its
        // view and recyclerView are gone.
        if(this.searchBox != null) {
            this.searchBox.setSearchListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the search item acts: it toggles the box open or closed. Because true is returned
        // for every id, all items count as handled.
        switch (item.getItemId()) {
            case R.id.toolbar_menu_search:
                openSearch();
                break;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        closeSearchWithoutChangingResults();
    }

    @Override
    public void onResultClick(SearchResult result) {

    }

    @Override
    public void onSearch(String searchTerm) {
        updateRecyclerViewForSearchTerm(searchTerm);
    }

    @Override
    public void onSearchClosed() {
        closeSearch();
    }

    @Override
    public void onSearchCleared() {
    }

    @Override
    public void onSearchOpened() {
        // Called by openSearch as well as by the SearchBox. Setting searchOpen makes the next
        // toggle take the closing branch.
        activity.adjustBottomPaddingOfParentContainerForSearch(true);
        searchOpen = true;
    }

    @Override
    public void onSearchTermChanged(String searchTerm) {

    }

    @Override
    public void onStart() {
        super.onStart();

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
        //add animation to add and remove operations
        recyclerView.setItemAnimator(new ScaleInAnimator());
        initializeRecyclerView();
    }

    public void openSearch() {
        if (searchOpen) {
            searchBox.toggleSearch();
            closeSearch();
        } else {
            //open search view
            searchBox.revealFromMenuItem(R.id.toolbar_menu_search, activity);
            //set focus on SearchBox
            searchBox.requestFocus();
            onSearchOpened();
        }
    }

    /**
     * Switches the list to category pid. It stores the id, reloads the category row and refills
     * the inner adapter. It then sets one header at position 0, titled with the category name and
     * carrying category.pid, which the header's back button later passes back here. Finally it
     * scrolls to the top.
     */
    public void updateRecyclerView(long pid) {
        this.categoryId = pid;
        this.category = dbHelper.getCategory(pid);
        adapter.updateDataForCategory(pid);
        //TODO: Only change items that need to be changed
        adapter.notifyDataSetChanged();
        //set section header
        List<PhonebookSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        // Needs getCategory to have found a row for pid, since its name and pid are read directly.
        sections.add(new PhonebookSectionedRecyclerViewAdapter.Section(0, category.name, category.pid));
        PhonebookSectionedRecyclerViewAdapter.Section[] dummy = new PhonebookSectionedRecyclerViewAdapter.Section[sections.size()];
        sectionedAdapter.setSections(sections.toArray(dummy));
        sectionedAdapter.notifyDataSetChanged();
        // getAdapter() returns the outer animation adapter, so this notifies that layer as well.
        // Notifying the inner adapter already reaches the sectioned adapter through its data
        // observer.
        recyclerView.getAdapter().notifyDataSetChanged();
        //Scroll to top
        recyclerView.scrollToPosition(0);
    }

    /**
     * Fills the inner adapter with the matches for searchTerm. They are shown under one header
     * titled with the phonebook_search string and carrying pid 0, so that header's back button
     * returns to category 0.
     */
    public void updateRecyclerViewForSearchTerm(String searchTerm) {
        adapter.updateDataForSearchTerms(searchTerm);
        adapter.notifyDataSetChanged();
        List<PhonebookSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        sections.add(new PhonebookSectionedRecyclerViewAdapter.Section(0, this.getResources().getString(R.string.phonebook_search), 0));
        PhonebookSectionedRecyclerViewAdapter.Section[] dummy = new PhonebookSectionedRecyclerViewAdapter.Section[sections.size()];
        sectionedAdapter.setSections(sections.toArray(dummy));
        sectionedAdapter.notifyDataSetChanged();
        recyclerView.getAdapter().notifyDataSetChanged();
        //Scroll to top
        recyclerView.scrollToPosition(0);
    }

}
