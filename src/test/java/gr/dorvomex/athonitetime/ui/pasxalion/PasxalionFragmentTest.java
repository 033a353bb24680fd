/*
 * Tests the Easter table, which lists one century of years with each year's Easter in both
 * calendars. openEasterTables fixes the clock, launches, opens drawer item 14, keeps the list and
 * waits for the current year's Easter row. One test checks the century's rows and that tapping a
 * year opens its year screen. The other steps back through the centuries with the floating
 * previous button. It checks that after the 1600s both the menu button and the list's previous
 * button are hidden, and that moving forward brings the menu button back.
 */
package gr.dorvomex.athonitetime.ui.pasxalion;

import static gr.dorvomex.athonitetime.Launcher.waitFor;
import static gr.dorvomex.athonitetime.Launcher.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.yearinfo.YearInfoFragment;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class PasxalionFragmentTest {

    @Rule
    public final Launcher.AthensTime clock = new Launcher.AthensTime();

    private MainActivity main;
    private RecyclerView list;

    /** Today is 16 December 2026, in Athens. */
    @Before
    public void openEasterTables() throws Exception {
        clock.noonOf(2026, 12, 16);
        main = (MainActivity) Launcher.launch();
        Launcher.openDrawerItem(main, 14);
        list = main.findViewById(R.id.pasxalion_recycler_view);
        // Each test starts only after this row shows, so the table has been built.
        waitFor(list, "Κυριακή, 12 Απριλίου 2026 (ν.ημ.)");
    }

    @Test
    public void listsEasterOfEveryYearOfTheCenturyAndOpensTheYear() {
        // 100 years and two headers (the title and the previous/next buttons)
        assertEquals(102, list.getAdapter().getItemCount());
        // The same row holds the old calendar's Easter, which here falls on another date than the
        // new one's.
        assertShows(row("2026"), "Κυριακή, 30 Μαρτίου 2026 (π.ημ.)");
        assertShows(row("2028"), "(Δίσεκτο)");

        // row() reads only attached rows, so the year must be on screen without scrolling.
        row("2027").performClick();
        Launcher.idle(1500);
        YearInfoFragment info = (YearInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertShows(info.getView(), "Έτος 2027");
    }

    @Test
    public void previousCenturiesStopAtThe1600s() {
        FloatingActionButton prev = main.getFabsOfFam()[2];
        // Four taps step from the current century down to 1600 - 1699, and each label is awaited
        // before the next tap.
        for (String century : new String[]{"1900 - 1999", "1800 - 1899", "1700 - 1799", "1600 - 1699"}) {
            // The floating menu is opened before each tap, so the button is pressed from an open
            // menu every round.
            main.getFam().open(false);
            prev.performClick();
            waitFor(list, "Πασχάλιον ετών " + century);
        }
        // no earlier century: the menu leaves out its button and the list's end shows only "next"
        assertEquals(View.GONE, prev.getVisibility());
        // The list's last row holds the previous and next buttons, so the list is scrolled to the
        // end to lay it out.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Launcher.idle(300);
        View end = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.GONE, end.findViewById(R.id.pasxalion_prev_btn).getVisibility());
        // The next button is labelled with the century it leads to.
        assertEquals("1700 - 1799", ((TextView) end.findViewById(R.id.pasxalion_next_btn)).getText().toString());

        end.findViewById(R.id.pasxalion_next_btn).performClick();
        waitFor(list, "Πασχάλιον ετών 1700 - 1799");
        // Once an earlier century exists again, the menu's previous button is no longer GONE.
        assertNotEquals(View.GONE, prev.getVisibility());
    }

    private View row(String year) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.pasxalion_year);
            if (shown != null && year.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + year);
    }
}
