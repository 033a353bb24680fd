/*
 * Tests the Sundays list, which shows a year of Sundays per calendar in two tabs. openSundaysOn
 * fixes the clock, launches, opens drawer item 8, keeps the tabs fragment and the old calendar's
 * list, and waits for a given Sunday to show. It must run first in each test, since every later
 * step uses those fields. The floating buttons are used in this order: index 0 opens a year
 * picker, 1 goes to the next year and 2 to the previous. The new calendar tab is checked to follow
 * each move, and card() and markerColour() read single Sunday cards that are on screen.
 */
package gr.dorvomex.athonitetime.ui.kyriakodromio;

import static gr.dorvomex.athonitetime.Launcher.waitFor;
import static gr.dorvomex.athonitetime.Launcher.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.dateInfo.DateInfoFragment;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class KyriakodromioFragmentTest {

    @Rule
    public final Launcher.AthensTime clock = new Launcher.AthensTime();

    private MainActivity main;
    private KyriakodromioTabsFragment tabs;
    private RecyclerView oldList;

    /** Opens the Sundays on the given day (in Athens) and waits for the old calendar's list. */
    private void openSundaysOn(int year, int month, int day, String shownSunday) throws Exception {
        clock.noonOf(year, month, day);
        main = (MainActivity) Launcher.launch();
        Launcher.openDrawerItem(main, 8);
        // The container holds the tabs fragment once the drawer item is opened; the cast fails
        // otherwise.
        tabs = (KyriakodromioTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        oldList = tabs.getKyriakodromioOld().getView().findViewById(R.id.kyriakodromio_recycler_view);
        // Waiting on a shown Sunday makes sure the list has been built before any card is looked
        // up.
        waitFor(oldList, shownSunday);
    }

    @Test
    public void listsTheSundaysOfAYearAndOpensTheTappedOne() throws Exception {
        openSundaysOn(2026, 12, 16, "20/12 (ν.ημ.)");
        assertShows(card(oldList, "7/12"), "Ευαγγέλιο: Ι' Εβδομάδα Λουκά");
        assertShows(card(oldList, "7/12"), "Εωθινό: Ζ'");
        assertShows(card(oldList, "7/12"), "Ήχος: Δ'");

        main.getFabsOfFam()[0].performClick();
        Launcher.idle(300);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) picker.getCustomView()).getChildAt(0)).setValue(2030);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(oldList, "Ιανουάριος 2030 (π.ημ.)");
        // The new calendar tab moved too: with 2030 picked, its next year is 2031.
        assertEquals("2031", tabs.getKyriakodromioNew().getNextYear());

        main.getFabsOfFam()[2].performClick();
        // Index 2 steps back one year, to 2029, and the new tab's next year follows it to 2030.
        waitFor(oldList, "Ιανουάριος 2029 (π.ημ.)");
        assertEquals("2030", tabs.getKyriakodromioNew().getNextYear());

        // The card must be on screen, because card() searches only attached rows.
        card(oldList, "8/1").performClick();
        Launcher.idle(1500);
        DateInfoFragment info = (DateInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertShows(info.getView(), "8 Ιαν 2029 (π.ημ.)");
    }

    @Test
    public void lateDecemberOfTheOldCalendarOpensOnItsLastSunday() throws Exception {
        // 12 January 2026 is 30 December 2025 on the old calendar, already in ISO week 1 of 2026
        openSundaysOn(2026, 1, 12, "11/1 (ν.ημ.)");
        // Finding the card with a tone line shows that the list opened on the year that holds this
        // late December Sunday.
        assertShows(card(oldList, "29/12"), "Ήχος");
    }

    @Test
    public void aListDraggedWhileTheYearLoadsShowsTheNewYear() throws Exception {
        // 2029 of the old calendar has 53 Sundays, 2030 has 52; the user drags the list while it is built
        openSundaysOn(2029, 6, 20, "17/6 (ν.ημ.)");
        main.getFabsOfFam()[1].performClick();
        // A real sleep, not Launcher.idle, so that the drag below happens while the new year is
        // built, as the comment above says.
        Thread.sleep(3000);
        oldList.scrollBy(0, 50000);
        waitFor(oldList, "Ιανουάριος 2030 (π.ημ.)");
        // The count is 52 Sundays plus 13 further rows, so none of 2029's 53 Sundays are left.
        assertEquals(52 + 13, oldList.getAdapter().getItemCount());
    }

    @Test
    public void weekGroupingShowsInTheJanuaryAlreadyShown() throws Exception {
        // 20 January 2027 is 7 January on the old calendar, the month the list opens on
        openSundaysOn(2027, 1, 20, "17/1 (ν.ημ.)");
        shadowOf(main).clickMenuItem(R.id.toolbar_menu_week_grouping);
        Launcher.idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.getCustomView().findViewById(R.id.pref_week_group_picker)).setValue(2);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.idle(1000);

        Integer first = markerColour(card(oldList, "4/1"));
        assertNotNull("week marker hidden", first);
        // With a group of 2, neighbouring Sundays differ in colour while Sundays two weeks apart
        // share one: 4/1 and 18/1 match, 11/1 does not.
        assertNotEquals(first, markerColour(card(oldList, "11/1")));
        assertEquals(first, markerColour(card(oldList, "18/1")));
    }

    private static Integer markerColour(View card) {
        View marker = card.findViewById(R.id.week_grouping_marker);
        // Returns null when the marker is hidden, so a missing marker can be told apart from a
        // colour.
        return marker.getVisibility() == View.VISIBLE ? ((ColorDrawable) marker.getBackground()).getColor() : null;
    }

    /**
     * Scans only the attached children, so a card that is scrolled away causes an AssertionError.
     * The day text is matched exactly, which means "7/12" will not match "17/12".
     */
    private static View card(RecyclerView list, String dayNum) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView day = list.getChildAt(i).findViewById(R.id.kyriakodromio_dayNum);
            if (day != null && dayNum.contentEquals(day.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + dayNum);
    }
}
