/*
 * Lets the user view, edit, add and delete notes for one calendar day inside a MaterialDialog.
 * onCreateDialog reads the month, day, days from Easter and calendar flag from the arguments,
 * loads the matching notes from AlarmDBHelper and builds the dialog. The custom views are looked
 * up in bindViews only once the dialog is shown. currentIndex points at the note in the editor,
 * and it equals notes.size() while an unsaved new note is being typed. Navigation, new-note and OK
 * all save the current text first through saveNote, and updateViews refreshes the buttons and
 * title after each change.
 */
package gr.dorvomex.athonitetime.ui.dateInfo;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.IconTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rengwuxian.materialedittext.MaterialEditText;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.NoteModel;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class NotesDialog extends DialogFragment implements View.OnTouchListener {

    private boolean oldCalendar = true;
    private int currentIndex = 0;
    /**
     * Notes for the selected day in the order the database returns them; saveNote and deleteNote
     * keep this list in step with the database.
     */
    private ArrayList<NoteModel> notes = new ArrayList<>();
    private DateTime selectedDate;
    private MaterialDialog materialDialog;
    private DialogInterface.OnDismissListener dismissListener;
    private AlarmDBHelper dbHelper;

    private IconTextView prevButton;
    private IconTextView nextButton;
    private IconTextView deleteButton;
    private IconTextView newNoteButton;
    private TextView titleView;
    private MaterialEditText noteEditText;
    private RadioButton fixedDateRadio;
    private RadioButton movableDateRadio;
    private RadioGroup dateTypeRadioGroup;

    /**
     * Signed day offset from Easter, negative before it; within -70..70 the user may choose
     * between a fixed and a movable note.
     */
    private int daysFromEaster;
    private int month;
    private int dayOfMonth;

    /**
     * The flags are computed before the removal because the list size changes. With three notes,
     * deleting index 2 moves currentIndex to 1, deleting index 0 keeps it at 0, and deleting index
     * 1 keeps 1, which now holds the former third note. The dialog closes once no notes remain.
     */
    private void deleteNote(NoteModel note) {
        boolean currentIndexIsLast = currentIndex == notes.size() - 1;
        boolean currentIndexIsFirst = currentIndex == 0;

        dbHelper.deleteNote(note.id);
        notes.remove(currentIndex);

        if (currentIndexIsFirst) currentIndex = 0;
        else if (currentIndexIsLast) currentIndex--;
        if (notes.size() > 0) loadNote(currentIndex);

        updateViews(notes.size() == 0);

        if (notes.size() == 0) {
            dismiss();
        }
    }

    /**
     * emptyText clears the editor; callers pass true when a new note is started or nothing is
     * loaded.
     */
    private void updateViews(boolean emptyText) {
        prevButton.setVisibility(notes.size() > 1 && currentIndex > 0 ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(notes.size() > 1 && currentIndex < notes.size() - 1 ? View.VISIBLE : View.GONE);

        deleteButton.setVisibility(notes.size() > 0 ? View.VISIBLE : View.GONE);
        newNoteButton.setVisibility(notes.size() > 0 ? View.VISIBLE : View.GONE);
        // Outside the -70..70 window saveNote stores only fixed-date notes, so the choice is
        // hidden.
        dateTypeRadioGroup.setVisibility(daysFromEaster < -70 || daysFromEaster > 70 ? View.GONE : View.VISIBLE);

        if (notes.size() == 0) {
            titleView.setText(getString(R.string.dialog_notes_title_new_note) + " " + getString(R.string.dialog_notes_title));
        } else {
            // Shows the position as "n of m", and Math.max keeps it consistent while a new note is
            // pending. For example, with three notes and currentIndex 3 it shows 4 of 4, and with
            // currentIndex 1 it shows 2 of 3.
            titleView.setText(getString(R.string.dialog_notes_title) + " "
                    + (currentIndex + 1) + " "
                    + getString(R.string.dialog_notes_title_apo) + " "
                    + Math.max(currentIndex + 1, notes.size()));
        }

        if (daysFromEaster >= -70 && daysFromEaster <= 70) {
            fixedDateRadio.setText(getString(R.string.dialog_notes_fixed_date)
                    + " " + dayOfMonth + "/" + month
                    + " (" + getString(oldCalendar ? R.string.old_calendar_short : R.string.new_calendar_short) + ")"
            );

            // Example: daysFromEaster -3 builds the label from 3, dialog_notes_movable_date_meres,
            // dialog_notes_movable_date_prin and the Easter string. A count of 1 uses
            // dialog_notes_movable_date_mera, and a positive offset uses
            // dialog_notes_movable_date_meta.
            movableDateRadio.setText(getString(R.string.dialog_notes_movable_date)
                    + " " + Math.abs(daysFromEaster)
                    + " " + getString(Math.abs(daysFromEaster) == 1 ? R.string.dialog_notes_movable_date_mera : R.string.dialog_notes_movable_date_meres)
                    + " " + getString(daysFromEaster < 0 ? R.string.dialog_notes_movable_date_prin : R.string.dialog_notes_movable_date_meta)
                    + " " + getString(R.string.dialog_notes_movable_date_Pasxa));
        }

        if (emptyText) {
            noteEditText.setText("");
        }
    }

    private void bindViews(DialogInterface dialog) {

        // Runs from the show listener, so every view field stays null until the dialog is first
        // shown; methods that touch views must not run before then.
        MaterialDialog d = (MaterialDialog) dialog;
        prevButton = (IconTextView) d.getCustomView().findViewById(R.id.dialog_notes_prev_itv);
        nextButton = (IconTextView) d.getCustomView().findViewById(R.id.dialog_notes_next_itv);
        deleteButton = (IconTextView) d.getCustomView().findViewById(R.id.dialog_notes_delete_itv);
        newNoteButton = (IconTextView) d.getCustomView().findViewById(R.id.dialog_notes_new_note_itv);
        titleView = (TextView) d.getCustomView().findViewById(R.id.dialog_notes_note_title_tv);
        noteEditText = (com.rengwuxian.materialedittext.MaterialEditText) d.getCustomView().findViewById(R.id.dialog_notes_note);
        // Turning off horizontal scrolling lets long note text wrap onto several lines.
        noteEditText.setHorizontallyScrolling(false);
        fixedDateRadio = (RadioButton) d.getCustomView().findViewById(R.id.dialog_notes_fixed_date_radio_button);
        movableDateRadio = (RadioButton) d.getCustomView().findViewById(R.id.dialog_notes_movable_date_radio_button);
        dateTypeRadioGroup = (RadioGroup) d.getCustomView().findViewById(R.id.dialog_notes_date_type_radio_group);

        prevButton.setOnTouchListener(this);
        nextButton.setOnTouchListener(this);
        deleteButton.setOnTouchListener(this);
        newNoteButton.setOnTouchListener(this);

        updateViews(true);

        // The index starts at 0, so the first stored note is loaded. With no notes the editor
        // stays empty and the dialog opens in new-note mode.
        if (notes.size() > 0) {
            loadNote(currentIndex);
        }

    }

    /**
     * Saves the editor text into the current slot before closing, and saveNote writes nothing when
     * the text is empty.
     */
    private void onPositiveClicked(MaterialDialog dialog, DialogAction which) {
        saveNote(currentIndex);
        materialDialog.dismiss();
    }

    private void onNegativeClicked(MaterialDialog dialog, DialogAction which) {
        materialDialog.dismiss();
    }

    private void loadNote(int index) {
        // Out-of-range indexes are ignored while the list has notes; every caller here checks that
        // notes exist before calling.
        if ((index < 0 || index >= notes.size()) && notes.size() > 0) {
            // IF INDEX IS NOT VALID
            return;
        }
        NoteModel note = notes.get(index);
        noteEditText.setText(note.getNoteContents(oldCalendar));

        if (daysFromEaster >= -70 && daysFromEaster <= 70) {
            // A note whose year field is below 1900 is a movable note that stores its day offset
            // from Easter in that field; larger values are calendar years.
            fixedDateRadio.setChecked(note.year >= 1900);
            movableDateRadio.setChecked(note.year < 1900);
        }

    }

    private void saveNote(int index) {
        // index may equal notes.size(), which is the slot of a new unsaved note.
        if (index < 0 || index > notes.size()) {
            // IF INDEX IS OUT OF RANGE
            return;
        }
        NoteModel note;
        if (notes.size() == index) {
            // A new NoteModel is built only for that trailing slot; any other index edits the
            // existing note object in place.
            note = new NoteModel(selectedDate, noteEditText.getText().toString().trim(), oldCalendar);
        } else {
            note = notes.get(index);
        }
        note.noteContents = noteEditText.getText().toString().trim();
        // Movable notes keep the offset from Easter in year, for example -3 for three days before
        // Easter, while fixed notes keep the selected year and the calendar flag.
        if (daysFromEaster >= -70 && daysFromEaster <= 70 && movableDateRadio.isChecked()) {
            note.year = daysFromEaster;
        } else {
            note.year = selectedDate.getYear();
            note.oldCalendar = this.oldCalendar;
        }
        // Empty text stops here, before any database write, so blank new notes are never created.
        if (note.noteContents.equalsIgnoreCase("")) {
            // IF THE NOTE IS EMPTY, RETURN
            return;
        }
        // An id of zero or less marks a note that is not yet stored. Such a note is inserted and
        // appended, so index now points at it.
        if (note.id <= 0) {
            dbHelper.createNote(note);
            notes.add(note);
        } else {
            dbHelper.updateNote(note);
        }
        currentIndex = index;
        updateViews(false);
    }

    public static NotesDialog newInstance(int month, int dayOfMonth, int daysFromEaster, boolean oldCalendar) {
        // The values go into the arguments Bundle so onCreateDialog can read them again if the
        // framework recreates the fragment.
        NotesDialog f = new NotesDialog();
        f.currentIndex = 0;
        f.notes = new ArrayList<>();

        Bundle args = new Bundle();
        args.putInt("month", month);
        args.putInt("day", dayOfMonth);
        args.putInt("daysFromEaster", daysFromEaster);
        args.putBoolean("oldCalendar", oldCalendar);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // Notify the listener set by the caller
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only ACTION_DOWN acts, and every event is consumed by returning true, so each press
        // triggers a single action.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (v.equals(deleteButton)) {
                if (notes.size() > currentIndex) {
                    // The note is captured before the confirmation dialog, so the delete callback
                    // acts on the note that was shown when delete was pressed.
                    final NoteModel note = notes.get(currentIndex);
                    if (note == null) return true;
                    new MaterialDialog
                            .Builder(getActivity())
                            .content(R.string.dialog_notes_deletion_confirmation)
                            .positiveText(R.string.btn_yes)
                            .negativeText(R.string.btn_no)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    deleteNote(note);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            } else if (v.equals(prevButton)) {
                if (currentIndex > 0 && notes.size() > 1) {
                    // Saving before moving keeps edits to the current note; next and new-note
                    // follow the same order.
                    saveNote(currentIndex);
                    currentIndex--;
                    loadNote(currentIndex);
                    updateViews(false);
                }
            } else if (v.equals(nextButton)) {
                if (currentIndex < notes.size() - 1 && notes.size() > 1) {
                    saveNote(currentIndex);
                    currentIndex++;
                    loadNote(currentIndex);
                    updateViews(false);
                }
            } else if (v.equals(newNoteButton)) {
                if (notes.size() > 0) {
                    saveNote(currentIndex);
                    // Moving past the last element puts the editor in new-note mode and clears the
                    // text.
                    currentIndex = notes.size();
                    updateViews(true);
                }
            }

        }

        return true;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public MaterialDialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            oldCalendar = getArguments().getBoolean("oldCalendar");
            daysFromEaster = getArguments().getInt("daysFromEaster");
            month = getArguments().getInt("month");
            dayOfMonth = getArguments().getInt("day");
        }

        dbHelper = AlarmDBHelper.getInstance(getActivity());
        // selectedDate takes the current year and time together with the given month and day, in
        // the device's default time zone.
        DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        selectedDate = TimeUtils.newDateTimeObject(now.getYear(), month, dayOfMonth, now.getHourOfDay(), now.getMinuteOfHour(), now.getSecondOfMinute(), now.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        // Notes are loaded before the dialog is built so bindViews can show the first one when the
        // dialog appears.
        notes = (ArrayList<NoteModel>) dbHelper.getNotes(selectedDate, daysFromEaster, oldCalendar);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.customView(R.layout.dialog_notes, false);
        builder.positiveText(R.string.about_ok);
        builder.positiveText(R.string.btn_ok);
        builder.negativeText(R.string.btn_cancel);
        // bindViews runs on show; OK saves and then closes, while Cancel closes without saving.
        builder.showListener(dialog -> bindViews(dialog));
        builder.onPositive((dialog, which) -> onPositiveClicked(dialog, which));
        builder.onNegative((dialog, which) -> onNegativeClicked(dialog, which));
        builder.autoDismiss(true);
        builder.canceledOnTouchOutside(true);
        materialDialog = builder.build();
        return materialDialog;
    }

}
