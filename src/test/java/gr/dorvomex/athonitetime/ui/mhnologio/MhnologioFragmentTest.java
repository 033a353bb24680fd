/*
 * Tests the month view, which lists a month's days for each calendar in two tabs.
 * openMonthOnAFixedDay fixes the clock, launches, opens drawer item 7, keeps the tabs fragment and
 * the old calendar's list, and waits until today shows. The tests move between months with the
 * floating buttons, where index 0 opens a month and year picker, 1 goes to the next month and 2 to
 * the previous. They also use the list's last row with its previous and next buttons, and the week
 * grouping dialog. Item counts, the new tab's next month title, and marker colours read through
 * markerColours() and card() check the result of each move.
 */
package gr.dorvomex.athonitetime.ui.mhnologio;

import static gr.dorvomex.athonitetime.Launcher.waitFor;
import static gr.dorvomex.athonitetime.Launcher.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.dateInfo.DateInfoFragment;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class MhnologioFragmentTest {

    @Rule
    public final Launcher.AthensTime clock = new Launcher.AthensTime();

    private MainActivity main;
    private MhnologioTabsFragment tabs;
    private RecyclerView oldList;

    /** Today is 16 December 2026 (3 December on the old calendar), in Athens. */
    @Before
    public void openMonthOnAFixedDay() throws Exception {
        clock.noonOf(2026, 12, 16);
        main = (MainActivity) Launcher.launch();
        Launcher.openDrawerItem(main, 7);
        tabs = (MhnologioTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The new calendar tab's list is fetched only when needed, after its page is shown.
        oldList = tabs.getMhnologioOld().getView().findViewById(R.id.mhnologio_recycler_view);
        // Waiting for today's row means the month is built before any test reads the list.
        waitFor(oldList, "16/12 (ν.ημ.)");
    }

    @Test
    public void showsTheMonthOfEachCalendarAndOpensTheTappedDay() {
        // 31 days and two headers (the month's title and the previous/next buttons)
        assertEquals(33, oldList.getAdapter().getItemCount());
        assertShows(oldList, "Προφήτου Σοφονίου");
        // Paging without animation shows the second tab at once, so its list can be awaited.
        tabs.viewPager.setCurrentItem(1, false);
        RecyclerView newList = tabs.getMhnologioNew().getView().findViewById(R.id.mhnologio_recycler_view);
        waitFor(newList, "3/12 (π.ημ.)");
        assertShows(newList, "Προφήτου Αγγαίου");

        tabs.viewPager.setCurrentItem(0, false);
        Launcher.idle(300);
        // The test returns to the first tab before tapping, because card() reads only that list's
        // attached rows.
        card(oldList, "4/12").performClick();
        Launcher.idle(1500);
        DateInfoFragment info = (DateInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertShows(info.getView(), "4 Δεκ 2026 (π.ημ.)");
    }

    @Test
    public void monthButtonsAndPickerMoveBothCalendars() {
        main.getFabsOfFam()[1].performClick();
        waitFor(oldList, "Ιανουάριος 2027 (π.ημ.)");
        // The new calendar tab follows the move: with January 2027 shown, its next month is
        // 2/2027.
        assertEquals("2/2027", tabs.getMhnologioNew().getNextMonthTitle());

        // The previous and next buttons sit in the list's last row, so the list is scrolled to the
        // end to lay that row out.
        oldList.scrollToPosition(oldList.getAdapter().getItemCount() - 1);
        Launcher.idle(300);
        View prev = oldList.getChildAt(oldList.getChildCount() - 1).findViewById(R.id.mhnologio_prev_btn);
        // The button is labelled with the month it leads to.
        assertEquals("12/2026", ((TextView) prev).getText().toString());
        prev.performClick();
        // back on the current month, which scrolls to today
        waitFor(oldList, "16/12 (ν.ημ.)");
        // After going back to December, the new tab's next month returns to 1/2027.
        assertEquals("1/2027", tabs.getMhnologioNew().getNextMonthTitle());

        main.getFabsOfFam()[0].performClick();
        Launcher.idle(300);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ViewGroup wheels = (ViewGroup) picker.getCustomView();
        ((NumberPicker) wheels.getChildAt(0)).setValue(1);
        ((NumberPicker) wheels.getChildAt(1)).setValue(2028);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(oldList, "Φεβρουάριος 2028 (π.ημ.)");
        // 2028 is a leap year: 29 days and the two headers
        assertEquals(31, oldList.getAdapter().getItemCount());
        // The picked month also moves the new tab, whose next month becomes 3/2028.
        assertEquals("3/2028", tabs.getMhnologioNew().getNextMonthTitle());
    }

    @Test
    public void aListDraggedWhileTheMonthLoadsShowsTheNewMonth() throws Exception {
        // previous month: November has 30 days; the user drags the list while it is built
        main.getFabsOfFam()[2].performClick();
        // A real sleep, not Launcher.idle, so that the drag below falls while November is being
        // built.
        Thread.sleep(3000);
        oldList.scrollBy(0, 20000);
        waitFor(oldList, "Νοέμβριος 2026 (π.ημ.)");
        // November gives 30 days plus the two header rows, which is 32. A count left over from
        // December's 33 would fail.
        assertEquals(32, oldList.getAdapter().getItemCount());
    }

    @Test
    public void weekGroupingColoursWholeWeeksInTurn() {
        shadowOf(main).clickMenuItem(R.id.toolbar_menu_week_grouping);
        Launcher.idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.getCustomView().findViewById(R.id.pref_week_group_picker)).setValue(2);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.idle(1000);

        Map<String, Integer> colours = markerColours(oldList);
        int week1 = main.getColor(R.color.week1);
        int week2 = main.getColor(R.color.week2);
        // On the old calendar a week runs Monday to Sunday: 7/12 is a Sunday, 8/12 a Monday
        assertEquals(colours.get("3/12"), colours.get("7/12"));
        // 7/12 and 8/12 fall in different weeks, so their colours must differ.
        assertNotEquals(colours.get("7/12"), colours.get("8/12"));
        // == unboxes the map's Integer to compare it with the int colour resources.
        assertTrue(colours.get("7/12") == week1 || colours.get("7/12") == week2);
        assertTrue(colours.get("8/12") == week1 || colours.get("8/12") == week2);
    }

    /** The day number and week marker colour of each day card shown, for cards whose marker shows. */
    private static Map<String, Integer> markerColours(RecyclerView list) {
        Map<String, Integer> colours = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View marker = list.getChildAt(i).findViewById(R.id.week_grouping_marker);
            if (marker != null && marker.getVisibility() == View.VISIBLE) {
                TextView day = list.getChildAt(i).findViewById(R.id.mhnologio_dayNum);
                colours.put(day.getText().toString(), ((ColorDrawable) marker.getBackground()).getColor());
            }
        }
        return colours;
    }

    /**
     * Matches the day text exactly and only among attached rows, throwing when the day is off
     * screen.
     */
    private static View card(RecyclerView list, String dayNum) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView day = list.getChildAt(i).findViewById(R.id.mhnologio_dayNum);
            if (day != null && dayNum.contentEquals(day.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + dayNum);
    }
}
