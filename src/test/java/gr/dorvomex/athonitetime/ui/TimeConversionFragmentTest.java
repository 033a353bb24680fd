/*
 * Opens the time conversion screen and checks that a time picked on one card is converted on the
 * other. The expected values use the sunset that Astronomy gives today, first with the 12-hour
 * display and then with pref_24h. It also checks that the clock text keeps its dimension size on
 * an xhdpi screen. pick drives the change button and then the time picker dialog, found by tag in
 * the fragment's child manager. restoreZone puts back both the java.util and the Joda default
 * zones after each test.
 */
package gr.dorvomex.athonitetime.ui;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.time.Astronomy;

@RunWith(AppTestRunner.class)
public class TimeConversionFragmentTest {

    private final TimeZone savedZone = TimeZone.getDefault();
    /**
     * Joda keeps its own default zone apart from TimeZone, so both are saved and restored.
     */
    private final DateTimeZone savedJodaZone = DateTimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
        DateTimeZone.setDefault(savedJodaZone);
    }

    /** Taps the card's change button and sets the time in the picker that opens. */
    private static void pick(MainActivity main, int card, int hour, int minute) {
        main.findViewById(card).findViewById(R.id.btn_change_time).performClick();
        Launcher.idle(300);
        // The picker is a child fragment of the screen shown in the container, not of the
        // activity.
        TimeConversionFragment fragment = (TimeConversionFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        DialogFragment picker = (DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("fragment_time_picker_name_tc");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        // The dialog is set and confirmed directly, and the looper then runs so the cards refresh.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(300);
    }

    private static String title(MainActivity main, int card) {
        return ((TextView) main.findViewById(card).findViewById(R.id.card_main_inner_simple_title)).getText().toString();
    }

    @Test
    public void aPickedTimeGivesTheOtherClock() throws Exception {
        // Both defaults are set to UTC so the DateTime values below and the app's times share one
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
        MainActivity main = (MainActivity) Launcher.launch();
        Launcher.openDrawerItem(main, 2);
        // Computed on the day of the run, so the expected values follow that day's sunset.
        DateTime sunset = new Astronomy(24.383, 40.17).getSunset(DateTime.now());

        // World 19:30 on Mount Athos (12-hour display by default): the time since today's sunset.
        pick(main, R.id.tc_card_world_time, 19, 30);
        assertEquals("7:30 μ.μ.", title(main, R.id.tc_card_world_time));
        // Byzantine time counts from sunset: sunset's time of day is subtracted from 19:30. For
        // example, a sunset at 15:40 gives 3:50, shown as "3:50 π.μ." because the hour is below
        // 12.
        DateTime byzantine = DateTime.now().withTime(19, 30, 0, 0).minus(sunset.getMillisOfDay());
        assertEquals(byzantine.toString("h:mm") + (byzantine.getHourOfDay() < 12 ? " π.μ." : " μ.μ."),
                title(main, R.id.tc_card_byzantine_time));

        // With pref_24h, Byzantine 02:00 is two hours after sunset.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pref_24h", true).commit();
        // The reverse conversion: with a sunset at 15:40, Byzantine 02:00 should show 17:40 on the
        // world card.
        pick(main, R.id.tc_card_byzantine_time, 2, 0);
        assertEquals("02:00", title(main, R.id.tc_card_byzantine_time));
        assertEquals(sunset.plusHours(2).toString("HH:mm"), title(main, R.id.tc_card_world_time));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void clockTextHasTheSizeOfItsDimensionOnADenseScreen() throws Exception {
        MainActivity main = (MainActivity) Launcher.launch();
        Launcher.openDrawerItem(main, 2);
        TextView time = main.findViewById(R.id.tc_card_world_time).findViewById(R.id.card_main_inner_simple_title);
        // Allows one pixel of difference between the dimension in pixels and the text size.
        assertEquals(main.getResources().getDimension(R.dimen.time_conversion_font_size), time.getTextSize(), 1f);
    }
}
