/*
 * Robolectric test of the alarm list screen. It gets a fresh alarm database, launches the main
 * activity and opens drawer item 4. It then checks what the list's cards show against what the
 * database and the alarm scheduling hold, across a toggle and a delete. The card helper, which
 * finds a card by its shown text, is also used by AlarmDetailsActivityTest.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import it.gmariotti.cardslib.library.view.CardListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.AlarmManagerHelperTest;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;

@RunWith(AppTestRunner.class)
public class AlarmListFragmentTest {

    private Application app;
    private AlarmDBHelper db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = AlarmManagerHelperTest.freshAlarmDatabase(app);
    }

    /** The card of the list that shows this text, as the list lays it out now. */
    static ViewGroup card(ViewGroup list, String text) {
        // Only children the list has laid out are searched, so a card scrolled out of view is not
        // found. The result is null when no card shows the text, which the test checks after
        // deleting.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) list.getChildAt(i);
            if (Launcher.shownTexts(card).contains(text)) return card;
        }
        return null;
    }

    /**
     * The same lookup as in AlarmDetailsActivityTest: a fresh read by exact name, null when
     * absent.
     */
    private AlarmModel stored(String name) {
        for (AlarmModel alarm : db.getAlarms()) {
            if (alarm.name.equals(name)) return alarm;
        }
        return null;
    }

    @Test
    public void listShowsTheUserAlarmsWhichToggleAndDelete() throws Exception {
        MainActivity main = (MainActivity) Launcher.launch();
        Launcher.openDrawerItem(main, 4);
        CardListView list = ((AlarmListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();

        // the default alarms, all off, without the upkeep one
        List<String> shown = Launcher.shownTexts(list);
        // The three default alarms must be shown and the maintenance alarm must not. The adapter
        // count of 3 confirms nothing else is listed, and the shown texts are the failure message.
        assertTrue(shown.toString(), shown.containsAll(List.of("Όρθρος", "Εσπερινός", "Αγρυπνία")));
        assertFalse(shown.contains(AlarmModel.MAINTENANCE_ALARM_NAME));
        assertEquals(3, list.getAdapter().getCount());
        long id = stored("Εσπερινός").id;
        // The defaults start switched off, so the evening alarm has no scheduled time yet.
        assertNull(AlarmManagerHelperTest.scheduledAt(app, id));

        // The toggle both enables the alarm in the database and schedules it, and the card then
        // shows its remaining-time view. The card is looked up again each time, because the list
        // may rebuild its views.
        card(list, "Εσπερινός").findViewById(R.id.alarm_item_toggle).performClick();
        Launcher.idle(200);
        assertTrue(stored("Εσπερινός").isEnabled);
        assertNotNull(AlarmManagerHelperTest.scheduledAt(app, id));
        View remaining = card(list, "Εσπερινός").findViewById(R.id.alarm_item_remaining_time);
        assertTrue(remaining.isShown());

        // long press, delete from the action bar, confirm
        card(list, "Εσπερινός").getChildAt(0).performLongClick();
        Launcher.idle(200);
        // A long press on the card's first child brings up a delete item that sits in the
        // activity's view tree, so it is found through main. Confirming the dialog removes the
        // row, cancels the schedule and leaves two cards.
        main.findViewById(R.id.alarm_card_context_menu_delete).performClick();
        Launcher.idle(200);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.idle(200);
        assertNull(stored("Εσπερινός"));
        assertNull(AlarmManagerHelperTest.scheduledAt(app, id));
        assertEquals(2, list.getAdapter().getCount());
        assertNull(card(list, "Εσπερινός"));
    }
}
