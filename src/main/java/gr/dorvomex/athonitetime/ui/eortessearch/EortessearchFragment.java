/*
 * Runs the feast search screen: a RecyclerView of result cards under a section header, driven by
 * the search box that the activity owns and reveals over the toolbar. The fragment registers
 * itself as that box's listener. A submitted term of three or more characters refreshes the
 * adapter's data and header, pushes the new header into the sectioned adapter, and redraws the
 * wrapping animation adapter. mSearchOpen records whether the box is shown. openSearch toggles
 * between revealing the box and closing it through closeSearch, which also clears the text, resets
 * the container padding and hides the keyboard. While no term has been searched, a placeholder
 * layout shows a button that opens the search, and a two-step showcase points at that button and
 * at the toolbar search item.
 */
package gr.dorvomex.athonitetime.ui.eortessearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.InOutAnimator;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class EortessearchFragment extends Fragment implements SearchBox.SearchListener {

    public static EortessearchFragment newInstance() {
        return new EortessearchFragment();
    }

    // This is the tag to be used in fragment management.
    public static String FRAGMENT_TAG = "EortessearchFragment";

    // Show Case related.
    private static String SHOWCASE_SEQUENCE_ID = "SHOWCASEVIEW_EORTESSEARCHFRAGMENT";

    // Main.
    // Recycler view.
    private RecyclerView mRecyclerView;
    // Recycler view adapter.
    private EortessearchAdapter mAdapter;
    // Sectioned recycler view adapter.
    private EortessearchSectionedRecyclerViewAdapter mSectionedAdapter;
    // Recycler view layout manager.
    private LinearLayoutManager mLayoutManager;
    // Search box.
    private SearchBox mSearchBox;
    // The "no search string" layout.
    private LinearLayout mNoSearchStringLayout;
    // The HTML
    private HtmlTextView mNoSearchStringHtml;
    // The button
    private Button mNoSearchStringButton;
    // The button's animator.
    private InOutAnimator mButtonAnimator;

    // The activity.
    private MainActivity mActivity = null;

    // True if the search is open.
    boolean mSearchOpen = false;

    /**
     * Does nothing unless the box is open, so it can be called more than once. The box is hidden
     * back toward the toolbar search item, its text emptied, the container padding restored and
     * the keyboard hidden. The flag is cleared last.
     */
    protected void closeSearch() {
        // Close the search box.
        if((this.mSearchBox != null) && mSearchOpen) {
            this.mSearchBox.hideCircularlyToMenuItem(R.id.toolbar_menu_search, this.getActivity());

            // Remove the text.
            if((this.mSearchBox != null) && !this.mSearchBox.getSearchText().trim().isEmpty()) {
                this.mSearchBox.setSearchString("");
            }

            ((MainActivity)this.getActivity()).adjustBottomPaddingOfParentContainerForSearch(false);

            // getView() must be non-null here, so this path only works while the fragment's view
            // exists.
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // hide virtual keyboard
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            mSearchOpen = false;
        }
    }

    /**
     * Only shuts an open box, through the toggle in openSearch. The list keeps its current results
     * and header, because closeSearch does not touch the adapter.
     */
    public void closeSearchWithoutChangingResults() {
        if(this.mSearchOpen) {
            // Just toggle it again.
            this.openSearch();
        }
    }

    /**
     * Needs onCreateView to have built the adapter and the placeholder views; with a null adapter
     * the method stops. It loads the empty term, which leaves no cards and only the base header.
     * It then shows the placeholder text and button, and wires the button to open the search.
     */
    public void initializeRecyclerView() {
        // Add the entries in the list.
        if(this.mAdapter == null) {
            return;
        }

        this.updateRecyclerViewForSearchTerm("");

        // The initial text is wrapped in a center tag and rendered with images resolved from app
        // resources.
        mNoSearchStringHtml.setHtml("<center>" + mActivity.getString(R.string.eortes_search_initial_string) + "</center>", new HtmlResImageGetter(mNoSearchStringHtml));
        mNoSearchStringLayout.setVisibility(View.VISIBLE);
        mButtonAnimator.show();

        ((MainActivity)(this.getActivity())).resetToolbar(true);

        mNoSearchStringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EortessearchFragment.this.openSearch();
            }
        });
    }

    public boolean isSearchOpen() {
        return this.mSearchOpen;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles request code 1234 while the fragment is attached. On success, the first
        // recognized phrase is put into the search box. Every result, handled or not, is also
        // passed to the superclass.
        if (isAdded() && requestCode == 1234)
        {
            Activity act = getActivity();
            if (resultCode == Activity.RESULT_OK)
            {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (!matches.isEmpty())
                {
                    mSearchBox.populateEditText(matches.get(0));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the search item would not appear.
        setHasOptionsMenu(true);

        // Cached for the dialog in onSearch and for onStart and onStop, which skip their calls
        // when it is null.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The showcase lookup of the menu item view runs in a Runnable posted to this thread's
        // handler, so it happens after this method has returned.
        inflater.inflate(R.menu.search_menu_item, menu);

        /* Start the show case view. */
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // targeting the button
                // Size of the button defaults to standard toolbar menu button size.
                final View target = getActivity().findViewById(R.id.toolbar_menu_search);

                ShowcaseConfig config = new ShowcaseConfig();
                config.setDelay(500); // half second between each showcase view

                // The sequence is keyed by SHOWCASE_SEQUENCE_ID. Its two items point first at the
                // placeholder button and then at the toolbar search item, with 500 ms between
                // them.
                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), EortessearchFragment.SHOWCASE_SEQUENCE_ID);
                sequence.setConfig(config);

                // Highlight the button of the "no search string" layout.
                MaterialShowcaseView showcaseView1 = new MaterialShowcaseView.Builder(getActivity())
                        .setTarget(EortessearchFragment.this.mNoSearchStringButton)
                        .setDismissText(getString(R.string.btn_ok))
                        .setContentText(getString(R.string.shocaseview_eortessearchfragment1))
                        .setDismissOnTouch(true)
                        .build();
                sequence.addSequenceItem(showcaseView1);

                // Highlight the search button.
                MaterialShowcaseView showcaseView2 = new MaterialShowcaseView.Builder(getActivity())
                        .setTarget(target)
                        .setDismissText(getString(R.string.btn_ok))
                        .setContentText(getString(R.string.shocaseview_eortessearchfragment2))
                        .setDismissOnTouch(true)
                        .build();
                sequence.addSequenceItem(showcaseView2);

                sequence.start();
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_eortes_search, container, false);

        // Initialize the recycler view.
        mRecyclerView = v.findViewById(R.id.eortes_search_recycler_view);

        mLayoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);

        mLayoutManager.setAutoMeasureEnabled(false);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Initialize the adapter.
        mAdapter = new EortessearchAdapter(getActivity(), (MainActivity) getActivity(), this);
        // The adapter's constructor already built the one-section header list for an empty term.
        // It is copied into an array because the sectioned adapter takes an array.
        ArrayList<EortessearchSectionedRecyclerViewAdapter.Section> sections = mAdapter.getSections();

        // Initialize the sectioned adapter.
        EortessearchSectionedRecyclerViewAdapter.Section[] sectionsArray = new EortessearchSectionedRecyclerViewAdapter.Section[sections.size()];
        // The sectioned adapter wraps mAdapter and adds the header row at position 0, which is why
        // the view holder subtracts one from its position.
        mSectionedAdapter = new EortessearchSectionedRecyclerViewAdapter(getActivity(), R.layout.eortes_search_section_header, R.id.section_text, mAdapter, this);
        mSectionedAdapter.setSections(sections.toArray(sectionsArray));

        // An alpha fade-in wraps the sectioned adapter. With setFirstOnly(false), rows fade in
        // every time they are bound, not only the first time.
        AnimationAdapter animatorAdapter = new AlphaInAnimationAdapter(mSectionedAdapter);
        animatorAdapter.setFirstOnly(false);

        mRecyclerView.setAdapter(animatorAdapter);

        // Initialize the search box.
        mSearchBox = ((MainActivity)getActivity()).getSearchBox();
        // Enable voice recognition
        mSearchBox.enableVoiceRecognition(getActivity());
        // adjustNothing
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Set the listener.
        mSearchBox.setSearchListener(this);

        // Retrieve the "no search string".
        mNoSearchStringLayout = v.findViewById(R.id.eortes_search_no_search_string_ll);
        mNoSearchStringHtml = v.findViewById(R.id.eortes_search_no_search_string_ll_html);
        mNoSearchStringButton = v.findViewById(R.id.eortes_search_no_search_string_ll_btn);
        // The button fades in and out through this animator. show and hide are called as the
        // search box closes and opens, and when the placeholder is shown.
        this.mButtonAnimator = new InOutAnimator(this.mNoSearchStringButton, InOutAnimator.IN_FADE_IN, InOutAnimator.IN_FADE_OUT);

        return v;
    }

    @Override
    public void onDestroyView() {
        // The search box belongs to the activity and outlives this view. The listener is detached
        // here to stop callbacks into views that are gone.
        if(this.mSearchBox != null) {
            this.mSearchBox.setSearchListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item toggles the box. The method returns true for every item, so all
        // selections are treated as handled here.
        if (id == R.id.toolbar_menu_search) {
            this.openSearch();

        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen shuts an open search box and keeps the shown results.
        this.closeSearchWithoutChangingResults();
    }

    @Override
    public void onSearch(String searchTerm) {
        // Terms shorter than three characters after trimming, including null and blank ones, get a
        // dialog and no search. For example, " ab " trims to length 2 and is rejected, while "abc"
        // is searched.
        if((searchTerm == null) || searchTerm.trim().isEmpty() || (searchTerm.trim().length() < 3)) {
            // Display a dialog.
            new MaterialDialog.Builder(mActivity)
                    .title(R.string.eortes_search_fragment)
                    .content(R.string.eortes_search_short_query)
                    .positiveText(R.string.btn_ok)
                    .show();
            return;
        }
        // Do the search and update the contents of the recycler view.
        this.updateRecyclerViewForSearchTerm(searchTerm);

        // The box text is cleared after the search; the term stays visible in the section header
        // title.
        if((this.mSearchBox != null) && !this.mSearchBox.getSearchText().trim().isEmpty()) {
            this.mSearchBox.setSearchString("");
        }
    }

    @Override
    public void onResultClick(SearchResult result) {

    }

    @Override
    public void onSearchCleared() {

    }

    @Override
    public void onSearchClosed() {
        // Close the search box.
        closeSearch();

        // Show the button.
        if (this.mNoSearchStringLayout.getVisibility() == View.VISIBLE)
        {
            this.mButtonAnimator.show();
        }
    }

    @Override
    public void onSearchOpened() {
        // Hide the button.
        this.mButtonAnimator.hide();

        ((MainActivity) this.getActivity()).adjustBottomPaddingOfParentContainerForSearch(true);
        // Set after the padding change. closeSearch checks this flag and clears it.
        this.mSearchOpen = true;
    }

    @Override
    public void onSearchTermChanged(String term) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if(this.mActivity != null) {
            // onStop undoes this by passing false, so the two calls stay paired across start and
            // stop.
            this.mActivity.disableAppBarBehavior(true);
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        if(this.mActivity != null) {
            this.mActivity.disableAppBarBehavior(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onCreateView has already set the layout manager and adapter, so the item animator and
        // the initial content can be applied now.
        mRecyclerView.setItemAnimator(new ScaleInAnimator());

        this.initializeRecyclerView();
    }

    /**
     * Toggles the box. An open box is toggled shut, and closeSearch resets its text, padding,
     * keyboard and flag. A closed box is revealed from the toolbar search item, focused, and
     * treated as opened through onSearchOpened.
     */
    public void openSearch() {
        // Open the search box.
        if(this.mSearchOpen) {
            this.mSearchBox.toggleSearch();
            this.closeSearch();
        }
        else {
            this.mSearchBox.revealFromMenuItem(R.id.toolbar_menu_search, this.getActivity());
            mSearchBox.requestFocus();
            this.onSearchOpened();
        }
    }

    /**
     * Refreshes the data and header for the term. It then notifies at each wrapper level, because
     * the sectioned and animation adapters sit between mAdapter and the RecyclerView. The header
     * must be pushed again because its title includes the term.
     */
    public void updateRecyclerViewForSearchTerm(String searchTerms) {
        this.mAdapter.updateDataForSearchTerms(searchTerms);
        this.mAdapter.notifyDataSetChanged();

        ArrayList<EortessearchSectionedRecyclerViewAdapter.Section> sections = new ArrayList<EortessearchSectionedRecyclerViewAdapter.Section>();
        // A fresh array is built from the adapter's list, because setSections takes an array.
        sections.addAll(mAdapter.getSections());
        EortessearchSectionedRecyclerViewAdapter.Section[] sectionsArray =
                new EortessearchSectionedRecyclerViewAdapter.Section[sections.size()];
        mSectionedAdapter.setSections(sections.toArray(sectionsArray));
        mSectionedAdapter.notifyDataSetChanged();

        mRecyclerView.getAdapter().notifyDataSetChanged();
        // Scrolls back to the header so new results start at the top.
        mRecyclerView.scrollToPosition(0);

        // A non-blank term hides the placeholder. An empty term, as passed by
        // initializeRecyclerView, shows the placeholder and its button.
        if((searchTerms != null) && !searchTerms.trim().isEmpty()) {
            this.mNoSearchStringLayout.setVisibility(View.GONE);
        }
        else {
            this.mNoSearchStringLayout.setVisibility(View.VISIBLE);
            this.mButtonAnimator.show();
        }
    }

}
