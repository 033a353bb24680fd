/*
 * Shows the prayer book list and keeps a list of recently opened readings, one of which is
 * current. Tapping a prayer calls addReadingAndSetCurrent, which reuses or appends a RecentReading
 * and calls loadRecentReading. That call selects the entry and starts a ReadingLoaderThread, which
 * waits for decryption, reads the prayer on the UI thread, restyles it with reformatPrayerText and
 * shows it in a FragmentHtmlTextView. The recent readings dialog can close entries and pick one
 * through loadRecentReading; currentIndex and htmlTextView are shared by all these paths, and
 * recentReadings must exist, from onCreate, before any of them run.
 */
package gr.dorvomex.athonitetime.ui.proseyxhtario;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;
import gr.dorvomex.athonitetime.eortologio.db.PrayerModel;
import gr.dorvomex.athonitetime.ui.FragmentHtmlTextView;
import gr.dorvomex.athonitetime.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

public class ProseyxhtarioFragment extends Fragment {

    public static String FRAGMENT_TAG = "ProseyxhtarioFragment";
    MainActivity activity;
    FragmentHtmlTextView htmlTextView = null;
    /**
     * True until the list has been filled once. Only onCreate sets it, so later updateRecyclerView
     * calls, such as those on a configuration change, do nothing.
     */
    private boolean updatePending = true;
    /**
     * Index of the current entry in recentReadings; it becomes negative once every entry is
     * closed.
     */
    private int currentIndex = 0;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProseyxhtarioAdapter adapter;
    private ProseyxhtarioSectionedRecyclerViewAdapter sectionAdapter;
    private ArrayList<RecentReading> recentReadings = null;
    private Menu optionsMenu = null;

    /**
     * Exact, case-sensitive title match; returns -1 when the title is not in the list.
     */
    private int findReadingIndex(String readingName)
    {
        for(int i=0; i<recentReadings.size(); ++i)
        {
            RecentReading recentReading = recentReadings.get(i);
            if(recentReading.readingName.compareTo(readingName) == 0)
                return i;
        }
        return -1;
    }

    /**
     * Marks only the entry at index as selected. An index outside the list deselects all entries
     * and leaves currentIndex unchanged.
     */
    private void selectReading( int index)
    {
        for(int i=0; i<recentReadings.size(); ++i)
        {
            RecentReading recentReading = recentReadings.get(i);
            if(i == index) {
                recentReading.selected = true;
                currentIndex = index;
            }
            else
                recentReading.selected = false;
        }
    }

    public void addReadingAndSetCurrent(RecentReading reading)
    {
        // Dropping the view makes the loader create a new reading view instead of refreshing the
        // old one.
        htmlTextView = null;
        int index = findReadingIndex(reading.readingName);
        if(index >= 0 )
        {
            // Reading name found, just reload it.
            loadRecentReading(index, null);
        }
        else
        {
            // Reading name not found, add it to the Recent Readings List.
            int newIndex = recentReadings.size();
            recentReadings.add(reading);
            loadRecentReading(newIndex, null);
        }
    }

    public void closeRecentReading(int index)
    {
        if( index < 0 || index >= recentReadings.size())
            return;

        // Keeps currentIndex on the same entry when an earlier one is removed, and moves it back
        // when the current last entry is removed. Example: with three entries and current 2,
        // closing 2 leaves current 1. With current 1, closing 1 leaves current 1, which is now the
        // entry that followed.
        if( currentIndex > index || (currentIndex == index && index == recentReadings.size() - 1))
            currentIndex--;
        recentReadings.remove(index);
        // Closing the only entry: it is both current and last, so currentIndex goes from 0 to -1
        // above and to -2 here. Either way it is negative and the menu item is hidden.
        if(recentReadings.size() == 0)
            currentIndex--;

        if(currentIndex < 0) { // no more items
            enableRecentReadingsMenuItem(false);
        }
    }

    public void enableRecentReadingsMenuItem(boolean enabled)
    {
        // The menu may not exist yet; onCreateOptionsMenu applies the state once the menu is
        // created.
        if(optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.toolbar_menu_recent_readings);
            item.setVisible(enabled);
        }
    }

    public RecentReading getCurrentReading()
    {
        if( currentIndex >= 0 && recentReadings.size() > 0)
            return recentReadings.get(currentIndex);
        return null;
    }

    public FragmentHtmlTextView getFragmentHTMLTextView()
    {
        return htmlTextView;
    }

    public static ProseyxhtarioFragment newInstance() {
        ProseyxhtarioFragment fragment = new ProseyxhtarioFragment();
        return fragment;
    }

    public void initializeRecyclerView()
    {
        // Nothing can be filled before onCreateView has built the adapter.
        if(adapter == null)
            return;

        updateRecyclerView();
        activity.resetToolbar(true);
    }

    public void loadRecentReading(int index, ArrayList<Integer> indexesToClose)
    {
        // Indexes are closed in the given order, each against the list as left by the earlier
        // removals, so later indexes must allow for that shift.
        if( indexesToClose != null)
        {
            // First close the recent readings the user asked to.
            int size = indexesToClose.size();
            for(int i = 0; i < size; ++i ) {
                int deletionIndex = indexesToClose.get(i);
                closeRecentReading(deletionIndex);
            }
        }


        selectReading(index);
        // currentIndex is negative only after every entry has been closed. Then the open reading
        // view, if any, is closed with back and forgotten.
        if( currentIndex >= 0) {
            RecentReading reading = (RecentReading) recentReadings.get(index);
            ReadingLoaderThread loaderThread = new ReadingLoaderThread(this, reading);
            loaderThread.start();
        }
        else
        {
            if(htmlTextView != null)
            {
                activity.onBackPressed();
                htmlTextView = null;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateRecyclerView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recentReadings = new ArrayList<RecentReading>();
        activity = (MainActivity) getActivity();
        updatePending = true;
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.recent_readings_menu, menu);
        optionsMenu = menu;
        // The menu item is visible only when at least one reading exists.
        boolean enableMenuItem =  recentReadings.size() > 0 ? true : false;
        enableRecentReadingsMenuItem(enableMenuItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_proseyxhtario, container, false);
        recyclerView = view.findViewById(R.id.proseyxhtario_recycler_view);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The base adapter is wrapped by the section header adapter, which is wrapped by an alpha
        // animation adapter. setFirstOnly(false) animates items each time they bind, not only the
        // first time.
        adapter = new ProseyxhtarioAdapter(activity, activity, this);
        ArrayList<ProseyxhtarioSectionedRecyclerViewAdapter.Section> sections = adapter.getSections();
        // dummy only sizes the array for toArray.
        ProseyxhtarioSectionedRecyclerViewAdapter.Section[] dummy = new ProseyxhtarioSectionedRecyclerViewAdapter.Section[sections.size()];
        sectionAdapter = new ProseyxhtarioSectionedRecyclerViewAdapter(activity, R.layout.proseyxhtario_section_header, R.id.section_text, adapter);
        sectionAdapter.setSections(sections.toArray(dummy));
        AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(sectionAdapter);
        animationAdapter.setFirstOnly(false);
        recyclerView.setAdapter(animationAdapter);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.toolbar_menu_recent_readings){
            showRecentReadingsDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        if( activity != null){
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
        recyclerView.setItemAnimator(new ScaleInAnimator());
        // This runs after onCreateView, so adapter and sectionAdapter already exist.
        initializeRecyclerView();
    }

    /**
     * Turns stored prayer HTML into the styled form the reading view shows, choosing colours by
     * the readings theme preference.
     */
    protected String reformatPrayerText(String prayerText)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Theme values 0 to 2 index the colour arrays. Theme 2 uses white text and adds bold or
        // italics where the other themes use only coloured accents.
        int currentTheme = sharedPref.getInt("pref_general_readings_theme", 0);
        final String colors[] = { "black", "black", "#ffffff"};
        final String h1Colors[] = { "red", "red", "#ffffff"};

        // A randomly picked ornament image is placed above the text.
        prayerText = "<center><br><img src=\"" + Utilities.randromlyPickDrawableResourceName("kosm") + "\"/><br></center>" + prayerText;
        prayerText = prayerText.replace("<p>", "<p><font color='" + colors[currentTheme] + "'>");
        prayerText = prayerText.replace("</p>", "</font></p>");
        prayerText = prayerText.replace("<h1>", "<center><p><b><font color='" + h1Colors[currentTheme] + "'>");
        prayerText = prayerText.replace("</h1>", "</font></b></p></center>");
        if(currentTheme != 2)
        {
            prayerText = prayerText.replace("<h2>", "<center><p><font color='" + h1Colors[currentTheme] + "'>");
            prayerText = prayerText.replace("</h2>", "</font></p></center>");
            prayerText = prayerText.replace("<red>", "<font color='" + h1Colors[currentTheme] + "'>");
            prayerText = prayerText.replace("</red>", "</font>");
            prayerText = prayerText.replace("<span class=\"ss\">", "<sup><small><font color='" + h1Colors[currentTheme] + "'>");
            prayerText = prayerText.replace("</span>", "</font></small></sup>");
        }
        else
        {
            prayerText = prayerText.replace("<h2>", "<center><p><b><font color='" + h1Colors[currentTheme] + "'>");
            prayerText = prayerText.replace("</h2>", "</font></b></p></center>");
            prayerText = prayerText.replace("<red>", "<i><font color='" + h1Colors[currentTheme] + "'>");
            prayerText = prayerText.replace("</red>", "</font></i>");
            prayerText = prayerText.replace("<span class=\"ss\">", "<sup><small><i><font color='" + h1Colors[currentTheme] + "'>");
            prayerText = prayerText.replace("</span>", "</font></small></i></sup>");
        }
        prayerText = prayerText.replace("<hr>", "<center><br><img src=\"kosm5\"/><br></center>");

        // Tabs and newlines become spaces. replaceAll takes regular expressions, but these
        // patterns match only the literal characters.
        prayerText = prayerText.replaceAll("\t", " ");
        prayerText = prayerText.replaceAll("\n", " ");
        // Adds blank space after the end of the text.
        prayerText += "<center>&nbsp;<br><br></center>";
        return prayerText;
    }

    public void showRecentReadingsDialog() {

        // Any dialog already shown under the tag is removed in the same transaction, so only one
        // is open; addToBackStack lets back close it.
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        android.app.Fragment prev = fragmentManager.findFragmentByTag("fragment_recent_readings");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        RecentReadingsDialog fragment = RecentReadingsDialog.newInstance(recentReadings, currentIndex);
        fragment.setActivity(activity);
        fragment.show(ft, "fragment_recent_readings");
    }

    public void updateRecyclerView()
    {
        if(!updatePending)
            return;

        // Reloads from the database, gives the section adapter the new sections, then refreshes
        // each layer of adapters.
        adapter.updateData();
        adapter.notifyDataSetChanged();
        List<ProseyxhtarioSectionedRecyclerViewAdapter.Section> sections = adapter.getSections();
        ProseyxhtarioSectionedRecyclerViewAdapter.Section[] dummy = new ProseyxhtarioSectionedRecyclerViewAdapter.Section[sections.size()];
        sectionAdapter.setSections(sections.toArray(dummy));
        sectionAdapter.notifyDataSetChanged();
        recyclerView.getAdapter().notifyDataSetChanged();
        updatePending = false;
    }



    static class ReadingLoaderThread extends Thread {
        final ProseyxhtarioFragment fragment;
        final RecentReading reading;

        ReadingLoaderThread(ProseyxhtarioFragment fragment,
                            RecentReading reading) {
            this.fragment = fragment;
            this.reading = reading;
        }

        /**
         * Runs off the UI thread because waiting for decryption can block. An interruption ends
         * the wait and loading carries on.
         */
        public void run() {
            // Wait for the decryption to complete.
            if(!MyApplication.getMyCryptography().getDecryptorStatus())
            {
                // Decryptor thread is not complete yet.
                try {
                    // Wait for completion
                    MyApplication.getMyCryptography().getSemaphore().waitUntilCompletion();
                } catch (InterruptedException e) {

                }
            }

            // The database lookup and all view changes happen on the UI thread.
            fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     EortologionDBHelper eortologio = fragment.activity.getEortologionDBHelper();
                     PrayerModel pm = eortologio.getPrayerWithName(reading.readingName);
                     // If no prayer has this title, nothing is shown and readingID keeps its
                     // value.
                     if (pm != null) {
                         reading.readingID = (int) pm.mId;
                         fragment.enableRecentReadingsMenuItem(true);
                         // Null after addReadingAndSetCurrent, so a new view is created. Otherwise
                         // the shown view is brought back and refreshed with the new text and the
                         // saved read percentage.
                         if( fragment.htmlTextView == null) {
                             fragment.htmlTextView = FragmentHtmlTextView.newInstance(null, fragment.reformatPrayerText(pm.mContent), true, true, true, reading.percentageRead);
                             fragment.activity.showPrayerFragment(fragment.htmlTextView);
                         }
                         else
                         {
                             fragment.activity.showPrayerFragment(fragment.htmlTextView);
                             fragment.htmlTextView.refreshWebView(null, fragment.reformatPrayerText(pm.mContent), reading.percentageRead);
                         }
                     }

                }
            });
        }
    }
}
