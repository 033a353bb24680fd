/*
 * Launches MainActivity and reads the visible texts under the container to check the home cards.
 * An alarm stored before launch should appear. Picking an old-calendar date should move both date
 * cards to that day, and the second card's more-info button should open DateInfoFragment. The
 * clock-style preference should change which clock layouts are visible.
 */
package gr.dorvomex.athonitetime.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.ui.dateInfo.DateInfoFragment;

@RunWith(AppTestRunner.class)
public class HomeFragmentTest {

    /**
     * Joins the text of each shown TextView under the container, one per line in tree order, so
     * assertions can match neighbouring views across "\n".
     */
    private static String texts(MainActivity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.findViewById(R.id.container), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown also requires every ancestor to be visible, so texts inside hidden cards are
        // left out.
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void oldCalendarDatePickMovesBothCardsAndMoreInfoOpensTheDay() {
        // Stored before launch so the alarm already exists when the home screen is first built.
        AlarmDBHelper.getInstance(RuntimeEnvironment.getApplication())
                .createAlarm(new AlarmModel("Όρθρος", false, true, false, RuntimeEnvironment.getApplication()));
        MainActivity activity = (MainActivity) Launcher.launch();
        assertTrue(texts(activity), texts(activity).contains("Όρθρος"));

        activity.findViewById(R.id.home_card_byzantine_time_first).findViewById(R.id.btn_change_date).performClick();
        Launcher.idle(300);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 2 is March.
        picker.updateDate(2026, 2, 30); // 30 March 2026 of the old calendar: Pascha
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(300);
        String shown = texts(activity);
        // The two cards show the same day: 30 March in the old calendar is 12 April in the new, 13
        // days later, and both carry the Pascha title.
        assertTrue(shown, shown.contains("Κυριακή, 30 Μαρτίου 2026\nΤΟΥ ΑΓΙΟΥ ΠΑΣΧΑ"));
        assertTrue(shown, shown.contains("Κυριακή, 12 Απριλίου 2026\nΤΟΥ ΑΓΙΟΥ ΠΑΣΧΑ"));

        // The second card's more-info button opens the day detail for that card's date.
        activity.findViewById(R.id.home_card_world_time_second).findViewById(R.id.btn_more_info).performClick();
        Launcher.idle(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DateInfoFragment);
        assertTrue(texts(activity), texts(activity).contains("Κυρ, 12 Απριλίου 2026 (ν.ημ.)"));
    }

    @Test
    public void clockStyleSettingShowsAnalogByzantineClock() {
        // The first launch lets the app start before the preference is written; the second launch
        // builds the home screen with the preference in place.
        Launcher.launch();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_byz_clock_style", "1").commit();
        MainActivity activity = (MainActivity) Launcher.launch();

        // Style "1" shows the analog Byzantine clock and hides the digital one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.analog_byzantine_clock_fl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.digital_byzantine_clock_fl).getVisibility());
        // Only the Byzantine clock changes; the world clock stays digital.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.digital_world_clock_fl).getVisibility());
    }
}
