/*
 * Tests the yearly list of feasts on the old calendar: how it shows fixed and movable feasts, how
 * it moves between years, and how it opens a day. One test fixes the clock, launches, opens drawer
 * item 12 and waits for February's header. It checks the fixed Υπαπαντή card and the day of the
 * movable Ανάληψις for three years. The years are reached through the picker (button index 0) and
 * the previous-year button (index 2). card() scrolls the list from its top to find a feast, and
 * dayOf() reads that card's day.
 */
package gr.dorvomex.athonitetime.ui.panhgyreis;

import static gr.dorvomex.athonitetime.Launcher.waitFor;
import static gr.dorvomex.athonitetime.Launcher.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class PanhgyreisFragmentTest {

    @Rule
    public final Launcher.AthensTime clock = new Launcher.AthensTime();

    @Test
    public void listsTheFeastsOfAYearOnTheOldCalendarAndOpensTheDay() throws Exception {
        clock.noonOf(2026, 12, 16);
        MainActivity main = (MainActivity) Launcher.launch();
        Launcher.openDrawerItem(main, 12);
        RecyclerView list = main.findViewById(R.id.panhgyreis_recycler_view);
        waitFor(list, "Φεβρουάριος 2026 (π.ημ.)");
        assertShows(card(list, "Η Υπαπαντή"), "Ι. Μ. Αγίου Παύλου");
        // The card also gives the matching new calendar date, here 15/2.
        assertShows(card(list, "Η Υπαπαντή"), "15/2 (ν.ημ.)");
        // a movable feast: Ascension, 39 days after Easter (30 March 2026 on the old calendar)
        assertEquals("8/5", dayOf(card(list, "Η Ανάληψις")));

        main.getFabsOfFam()[0].performClick();
        Launcher.idle(300);
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) picker.getCustomView()).getChildAt(0)).setValue(2030);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(list, "Φεβρουάριος 2030 (π.ημ.)");
        // The movable feast's day changes with the year: 8/5 in 2026, 24/5 in 2030 and 4/5 in
        // 2029.
        assertEquals("24/5", dayOf(card(list, "Η Ανάληψις")));

        main.getFabsOfFam()[2].performClick();
        waitFor(list, "Φεβρουάριος 2029 (π.ημ.)");
        assertEquals("4/5", dayOf(card(list, "Η Ανάληψις")));

        card(list, "Η Υπαπαντή").performClick();
        Launcher.idle(1500);
        DateInfoFragment info = (DateInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The tapped card was found after the move to 2029, so the date screen opens in that year.
        assertShows(info.getView(), "2 Φεβ 2029 (π.ημ.)");
    }

    private static String dayOf(View card) {
        return ((TextView) card.findViewById(R.id.panhgyreis_dayNum)).getText().toString();
    }

    /** Scrolls through the year from its start, as a user would, to the card of the feast. */
    private static View card(RecyclerView list, String feast) {
        // Starting from the top each time makes the search the same whatever the earlier scroll
        // position was.
        list.scrollToPosition(0);
        // At most 20 half-screen steps are taken; a feast lying further down causes an
        // AssertionError.
        for (int page = 0; page < 20; page++) {
            // The pause lets the list lay out the rows brought in by the previous scroll before
            // its children are read.
            Launcher.idle(100);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(R.id.panhgyreis_eorti);
                // Matched with contains, so a feast name that is only part of a card's text still
                // finds that card.
                if (shown != null && shown.getText().toString().contains(feast)) {
                    return list.getChildAt(i);
                }
            }
            // Scrolling by half the list's height makes each new page overlap the last, so a card
            // cut at the edge is caught on the next page.
            list.scrollBy(0, list.getHeight() / 2);
        }
        throw new AssertionError("no card " + feast);
    }
}
