/*
 * Robolectric tests of the alarm editor, reached from the main activity's alarm list. Each test
 * starts from a fresh alarm database, launches the main activity and opens drawer item 4. It then
 * reaches the editor either through the floating button or by clicking a stored alarm's card.
 * Edits are made with touch events, spinner selections and dialog buttons, and Launcher.idle lets
 * posted work run between steps. Results are read back from the database through stored and from
 * the scheduled time. setUp resets the database before launch, so the list starts from what the
 * fresh database holds.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.AlarmManagerHelperTest;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;

@RunWith(AppTestRunner.class)
public class AlarmDetailsActivityTest {

    /**
     * Set anew by setUp for each test; db is the helper that the assertions read saved alarms
     * from.
     */
    private Application app;
    private AlarmDBHelper db;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = AlarmManagerHelperTest.freshAlarmDatabase(app);
        main = (MainActivity) Launcher.launch();
        Launcher.openDrawerItem(main, 4);
    }

    /**
     * Finds the saved alarm by exact name through a fresh db.getAlarms() read, so it sees what the
     * editor wrote. It returns null when no alarm has that name, which the rename test uses to
     * show the old name is gone.
     */
    private AlarmModel stored(String name) {
        for (AlarmModel alarm : db.getAlarms()) {
            if (alarm.name.equals(name)) return alarm;
        }
        return null;
    }

    /**
     * Searches the touchable views of the whole window, not just the children of view, for a
     * TextView whose text equals text. It returns the first match or null, so a missing label
     * surfaces as a NullPointerException at the caller's performClick.
     */
    private static View withText(View view, String text) {
        for (View child : view.getRootView().getTouchables()) {
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
        }
        return null;
    }

    /**
     * Sends one motion event at x and the view's vertical middle, with down time and event time
     * both now and no meta state. A down followed by an up at the same x reads as a tap; different
     * x values for down, move and up make a drag.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void newAlarmIsSavedWithWhatTheEditorSetsAndScheduled() {
        // The floating button only asks for the editor. The shadow records the intent, which is
        // then started by hand and kept as opened so a result can be handed back later.
        main.getFab().performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        AlarmDetailsActivity editor = (AlarmDetailsActivity) Launcher.startActivity(opened);

        ((EditText) editor.findViewById(R.id.alarm_details_alarm_name)).setText("Δοκιμή");
        ((Spinner) editor.findViewById(R.id.alarm_details_alarm_type)).setSelection(1);
        // Spinner position 1 is the choice that the later assertFalse(alarm.isByzantineTime)
        // checks; idling lets the spinner's posted selection callback run.
        Launcher.idle(100);
        View time = editor.findViewById(R.id.alarm_details_alarm_time);
        // The time field opens its picker from real touch events rather than a click, and the
        // picker is then taken as the latest dialog shown.
        touch(time, MotionEvent.ACTION_DOWN, 1);
        touch(time, MotionEvent.ACTION_UP, 1);
        Launcher.idle(100);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 6:30, set in the picker and confirmed with its positive button, is what timeHour and
        // timeMinute must hold after saving.
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Turning on weekly repeat shows the day buttons. Clicking the one labelled Κυρ unchecks
        // Sunday, so the saved days read Δευ through Σαβ and the schedule never lands on Joda day
        // 7, Sunday.
        editor.findViewById(R.id.alarm_details_is_weekly).performClick();
        Launcher.idle(100);
        withText(editor.getWindow().getDecorView(), "Κυρ").performClick();
        // a sound file of the user's, through the audio picker
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((Spinner) editor.findViewById(R.id.alarm_details_alarm_ringtone)).setSelection(5);
        Launcher.idle(100);
        // The permission was granted first, so choosing spinner position 5 starts the external
        // picker: a chooser whose EXTRA_INTENT has ACTION_PICK. The content URI returned through
        // receiveResult becomes externalRingtoneURI, saved along with ringtone 6.
        ShadowActivity.IntentForResult picked = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) picked.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(editor).receiveResult(picked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/audio/media/12")));
        SeekBar volume = editor.findViewById(R.id.alarm_details_alarm_volume);
        // Drags the volume thumb from half the bar's width to a quarter; the saved ringtoneVolume
        // must equal wherever the bar ended up.
        touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth() / 2f);
        touch(volume, MotionEvent.ACTION_MOVE, volume.getWidth() / 4f);
        touch(volume, MotionEvent.ACTION_UP, volume.getWidth() / 4f);
        ((EditText) editor.findViewById(R.id.alarm_details_alarm_comment)).setText("Στο κελλί");

        // The card's floating button saves; the editor finishing shows that it accepted the data.
        editor.findViewById(R.id.material_card_fab).performClick();
        Launcher.idle(100);

        assertTrue(editor.isFinishing());
        AlarmModel alarm = stored("Δοκιμή");
        assertFalse(alarm.isByzantineTime);
        assertEquals(6, alarm.timeHour);
        assertEquals(30, alarm.timeMinute);
        assertTrue(alarm.repeatWeekly);
        assertEquals("Δευ, Τρι, Τετ, Πεμ, Παρ, Σαβ", alarm.getRepeatingDaysStr());
        assertEquals(6, alarm.ringtone);
        assertEquals("content://media/external/audio/media/12", alarm.externalRingtoneURI);
        assertEquals(volume.getProgress(), alarm.ringtoneVolume);
        assertNotEquals(80, alarm.ringtoneVolume);
        assertEquals("Στο κελλί", alarm.comments);
        assertTrue(alarm.isEnabled);
        // The scheduled time is checked as a DateTime: 6:30 on some day other than Sunday,
        // matching the repeat days.
        DateTime at = AlarmManagerHelperTest.scheduledAt(app, alarm.id);
        assertEquals(6, at.getHourOfDay());
        assertEquals(30, at.getMinuteOfHour());
        assertNotEquals(7, at.getDayOfWeek());

        // back in the list
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        // Handing RESULT_OK back to the main activity for the opened intent plays the editor's
        // return, after which the list must show the new name.
        Launcher.idle(100);
        assertTrue(Launcher.shownTexts(main.getWindow().getDecorView()).contains("Δοκιμή"));
    }

    @Test
    public void editRefusesAnEmptyNameAndSavesOnBack() {
        AlarmListFragment list = (AlarmListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Clicking the first child of the stored alarm's card opens the editor for that alarm,
        // which then shows the saved name.
        AlarmListFragmentTest.card(list.getListView(), "Όρθρος").getChildAt(0).performClick();
        AlarmDetailsActivity editor = (AlarmDetailsActivity) Launcher.startActivity(shadowOf(main).getNextStartedActivity());
        EditText name = editor.findViewById(R.id.alarm_details_alarm_name);
        assertEquals("Όρθρος", name.getText().toString());

        // A name made only of blanks is refused: saving shows the name error dialog and the editor
        // stays open. The dialog is dismissed with its positive button before the test goes on.
        name.setText("  ");
        editor.findViewById(R.id.material_card_fab).performClick();
        Launcher.idle(100);
        MaterialDialog refusal = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alarm_details_name_error), refusal.getContentView().getText().toString());
        assertFalse(editor.isFinishing());
        refusal.getActionButton(DialogAction.POSITIVE).performClick();

        name.setText("Όρθρος Κυριακής");
        // A press and release of the volume that doesn't move it keeps the volume.
        SeekBar volume = editor.findViewById(R.id.alarm_details_alarm_volume);
        // volumeBefore is checked as non-zero at the end, so its equality with the saved volume
        // cannot pass just because both were reset to zero.
        int volumeBefore = volume.getProgress();
        shadowOf(volume).getOnSeekBarChangeListener().onStartTrackingTouch(volume);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // Back with unsaved changes asks through the changed dialog. Its positive button saves,
        // finishes with RESULT_OK and stores the rename in place of the old name, and the alarm
        // keeps its Byzantine-time setting.
        editor.onBackPressed();
        Launcher.idle(100);
        MaterialDialog save = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alarm_details_changed), save.getContentView().getText().toString());
        save.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.idle(100);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertNull(stored("Όρθρος"));
        assertTrue(stored("Όρθρος Κυριακής").isByzantineTime);
        assertNotEquals(0, volumeBefore);
        assertEquals(volumeBefore, stored("Όρθρος Κυριακής").ringtoneVolume);
    }
}
