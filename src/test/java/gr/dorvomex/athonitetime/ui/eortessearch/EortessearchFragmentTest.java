/*
 * Drives the feast search screen in the running activity, with the clock fixed on one day so that
 * every date shown belongs to a known year. openSearch sets the clock, launches, opens drawer item
 * 15 and keeps the results list. Each test then calls search(), which opens the box only while it
 * is shut, types, presses the search key and waits, and reads that same list. The checks cover the
 * dates in both calendars, matching by words, the row shown when nothing matches, the too-short
 * warning, and the right drawer that a result opens.
 */
package gr.dorvomex.athonitetime.ui.eortessearch;

import static gr.dorvomex.athonitetime.Launcher.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class EortessearchFragmentTest {

    @Rule
    public final Launcher.AthensTime clock = new Launcher.AthensTime();

    private MainActivity main;
    private RecyclerView results;

    /** The dates shown are those of the current year: 2026 here, in Athens. */
    @Before
    public void openSearch() throws Exception {
        // The clock is set before launch so the screen opens on the fixed day.
        clock.noonOf(2026, 12, 16);
        main = (MainActivity) Launcher.launch();
        Launcher.openDrawerItem(main, 15);
        // Kept in a field because the later searches in each test refill this same list.
        results = main.findViewById(R.id.eortes_search_recycler_view);
    }

    @Test
    public void findsTheFeastInBothCalendarsAndOpensItsEntry() {
        search("σπυρίδων");
        // Item count 2 means only one feast matched, since the header takes the other slot.
        assertEquals(2, results.getAdapter().getItemCount()); // the header and one feast
        assertShows(results, "Άγιος Σπυρίδων ο Θαυματουργός");
        assertShows(results, "π.ημ.: Παρασκευή, 12 Δεκεμβρίου 2026");
        assertShows(results, "ν.ημ.: Σάββατο, 12 Δεκεμβρίου 2026");

        // Position 1 is the feast row, just below the header counted above.
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        // the right drawer slides in as the screen is drawn
        Canvas screen = new Canvas(Bitmap.createBitmap(400, 760, Bitmap.Config.ARGB_8888));
        // Five frames 20 ms apart give 100 ms of drawing. This lets the drawer's slide advance far
        // enough to be counted as visible.
        for (int frame = 0; frame < 5; frame++) {
            main.getWindow().getDecorView().draw(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        TextView title = main.findViewById(R.id.eortologio_right_drawer_title);
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Άγιος Σπυρίδων ο Θαυματουργός"));
        ViewParent drawer = title.getParent();
        // The title sits inside the drawer, so the loop climbs its parents up to the DrawerLayout
        // whose END side is checked. It has no stop, so it relies on such a layout being above the
        // title.
        while (!(drawer instanceof DrawerLayout)) {
            drawer = drawer.getParent();
        }
        assertTrue(((DrawerLayout) drawer).isDrawerVisible(GravityCompat.END));
    }

    @Test
    public void matchesEveryWordWhateverItsAccentsAndCaseAndElseShowsNone() {
        // The query is unaccented lower case plus an accented upper-case fragment. It still finds
        // the feast, so each word is matched apart from accents and case.
        search("κυριου ΑΝΆΛΗΨ");
        assertEquals(2, results.getAdapter().getItemCount());
        assertShows(results, "Η Ανάληψις του Κυρίου");
        // movable: 39 days after each calendar's Easter
        assertShows(results, "π.ημ.: Πέμπτη, 8 Μαΐου 2026");
        assertShows(results, "ν.ημ.: Πέμπτη, 21 Μαΐου 2026");

        search("ανάληψις xyz");
        // The count is still 2 when nothing matches: the header and the message row.
        assertEquals(2, results.getAdapter().getItemCount());
        assertShows(results, "Δεν βρέθηκαν αποτελέσματα.");

        // Two letters fall short of the 3-letter minimum in the dialog, so no search runs.
        search("ab");
        MaterialDialog tooShort = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Γράψτε τουλάχιστον 3 γράμματα.", tooShort.getContentView().getText().toString());
        // The previous query's words still show, so the too-short search left the last results in
        // place.
        assertShows(results, "ανάληψις xyz");
    }

    /** Opens the search box from the screen's button if it is shut, types the words and searches. */
    private void search(String words) {
        // After the first search the box stays shown, so later calls reuse it without pressing the
        // button again.
        if (!main.getSearchBox().isShown()) {
            main.findViewById(R.id.eortes_search_no_search_string_ll_btn).performClick();
            Launcher.idle(300);
        }
        EditText box = Launcher.findEditText(main.getSearchBox());
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Launcher.idle(1000);
    }
}
