/*
 * Robolectric tests of the notes dialog on the date information screen. The helpers open the
 * dialog from its add-note button, type and save, tap the dialog's icon views and read the
 * screen's notes text, idling after each step. One test writes fixed-date notes, reached from the
 * home card, and follows them back home. The other saves a note tied to Pascha and looks for it in
 * a later year in both calendars.
 */
package gr.dorvomex.athonitetime.ui.dateInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;

@RunWith(AppTestRunner.class)
public class NotesDialogTest {

    /**
     * Takes the latest dialog, so it must run right after the click that opened the notes dialog.
     */
    private static MaterialDialog openNotes(MainActivity activity) {
        activity.findViewById(R.id.btn_add_note).performClick();
        Launcher.idle(300);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void save(MaterialDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.dialog_notes_note)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.idle(300);
    }

    /**
     * Sends only a down event at (0, 0); the assertions that follow show that the icons act on it
     * without a matching up.
     */
    private static void tap(MaterialDialog dialog, int id) {
        dialog.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Launcher.idle(300);
    }

    /**
     * Empty for a hidden notes view, so a date without notes yields an empty string.
     */
    private static String notes(MainActivity activity) {
        View notes = activity.findViewById(R.id.date_info_notes);
        return notes.isShown() ? ((TextView) notes).getText().toString() : "";
    }

    @Test
    public void fixedDateNotesAreRefusedWhenEmptyAddedEditedDeletedAndShownOnHome() {
        // Seeds the showcase-view preferences for the date screen before launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("material_showcaseview_prefs", 0).edit()
                .putInt("SHOWCASEVIEW_DATEINFO", 2).commit();
        MainActivity activity = (MainActivity) Launcher.launch();
        // More info on the home card opens the date screen for that card's date, and the home card
        // shows its notes on return.
        activity.findViewById(R.id.home_card_world_time_second).findViewById(R.id.btn_more_info).performClick();
        Launcher.idle(500);

        // Saving blanks only stores nothing, so the next opening still titles the dialog Νέα
        // Σημείωση.
        save(openNotes(activity), "   ");
        MaterialDialog dialog = openNotes(activity);
        assertEquals("Νέα Σημείωση", ((TextView) dialog.findViewById(R.id.dialog_notes_note_title_tv)).getText().toString());
        save(dialog, "Πρώτη");
        dialog = openNotes(activity);
        // The new-note icon clears the editor for a second note on the same date, and both notes
        // then show on the screen.
        tap(dialog, R.id.dialog_notes_new_note_itv);
        save(dialog, "Δεύτερη");
        assertTrue(notes(activity), notes(activity).contains("Πρώτη") && notes(activity).contains("Δεύτερη"));

        dialog = openNotes(activity);
        ((EditText) dialog.findViewById(R.id.dialog_notes_note)).setText("Πρώτη αλλαγμένη");
        // The edit to the first note survives moving to the next one, which shows Δεύτερη.
        // Deleting that note needs its confirmation dialog. The notes dialog's own positive button
        // then saves, leaving only the changed first note.
        tap(dialog, R.id.dialog_notes_next_itv);
        assertEquals("Δεύτερη", ((EditText) dialog.findViewById(R.id.dialog_notes_note)).getText().toString());
        tap(dialog, R.id.dialog_notes_delete_itv);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.idle(300);
        assertTrue(notes(activity), notes(activity).endsWith("Πρώτη αλλαγμένη") && !notes(activity).contains("Δεύτερη"));

        // Back returns home, where the card shows the note text alone.
        activity.onBackPressed();
        Launcher.idle(500);
        TextView homeNotes = activity.findViewById(R.id.home_card_world_time_second).findViewById(R.id.card_main_inner_notes);
        assertEquals("Πρώτη αλλαγμένη", homeNotes.getText().toString());
    }

    @Test
    public void movableNoteComesBackWithPaschaInBothCalendars() {
        MainActivity activity = (MainActivity) Launcher.launch();
        // All Saints: Pascha + 56
        activity.showDateInfoFragment(DateInfoFragment.newInstance(new DateTime(2026, 6, 7, 12, 0).getMillis(), false));
        Launcher.idle(500);
        MaterialDialog dialog = openNotes(activity);
        ((RadioButton) dialog.findViewById(R.id.dialog_notes_movable_date_radio_button)).setChecked(true);
        // Saved with the movable-date radio checked, the note is tied to Pascha + 56, not to 7
        // June.
        save(dialog, "Των Αγίων Πάντων");

        // In 2027 Pascha falls on 2 May, so Pascha + 56 is 27 June in the new calendar, the same
        // day as 14 June in the old one. 7 June 2027 is an ordinary day and shows no such note.
        activity.showDateInfoFragment(DateInfoFragment.newInstance(new DateTime(2027, 6, 27, 12, 0).getMillis(), false));
        Launcher.idle(500);
        assertTrue(notes(activity).contains("Των Αγίων Πάντων"));
        activity.showDateInfoFragment(DateInfoFragment.newInstance(new DateTime(2027, 6, 14, 12, 0).getMillis(), true));
        Launcher.idle(500);
        assertTrue(notes(activity).contains("Των Αγίων Πάντων"));
        activity.showDateInfoFragment(DateInfoFragment.newInstance(new DateTime(2027, 6, 7, 12, 0).getMillis(), false));
        Launcher.idle(500);
        assertFalse(notes(activity).contains("Των Αγίων Πάντων"));
    }
}
