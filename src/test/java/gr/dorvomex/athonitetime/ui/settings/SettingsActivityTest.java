/*
 * Works the settings screen as a user would: it taps rows by preference key, picks list entries
 * and fills the custom MaterialDialogs. It then either reads SharedPreferences or relaunches the
 * main activity to see the effect. One test checks what the custom preferences store, one checks
 * what the Home clocks and the month view show afterwards, and one checks the header panes on a
 * tablet layout. Tests that handle times set both the java.util and Joda default zones to UTC;
 * restoreZone puts back the zones captured when JUnit built the instance, which it does anew for
 * each test.
 */
package gr.dorvomex.athonitetime.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;

@RunWith(AppTestRunner.class)
public class SettingsActivityTest {

    /**
     * Captured when the instance is constructed, before a test changes the defaults.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private final DateTimeZone savedJodaZone = DateTimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
        DateTimeZone.setDefault(savedJodaZone);
    }

    /** Taps the settings row of the given key, as a user would. */
    private static void tap(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        // ListView positions count header views but adapter indexes do not, so the header count is
        // added to the click position.
        ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), i);
                Launcher.idle(200);
                return;
            }
        }
        // Fails the test, naming the key, when no row on the shown screen carries it.
        fail("no row " + key);
    }

    /** Taps a list setting and the entry at the given index. */
    private static void choose(SettingsActivity settings, String key, int index) {
        tap(settings, key);
        // List preferences open a platform AlertDialog. The custom preferences open a
        // MaterialDialog, which dialog() fetches instead.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, index, index);
        Launcher.idle(200);
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.idle(200);
    }

    private static void setTime(SettingsActivity settings, String key, int hour, int minute) {
        tap(settings, key);
        MaterialDialog dialog = dialog();
        TimePicker picker = dialog.getCustomView().findViewById(R.id.pref_time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        ok(dialog);
    }

    @Test
    public void customPreferencesStoreWhatTheyShould() throws Exception {
        // With UTC as the default, the stored milliseconds read back as the exact clock time that
        // was entered.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
        MainActivity main = (MainActivity) Launcher.launch();
        SettingsActivity settings = (SettingsActivity) Launcher.openDrawerItem(main, 6);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

        // Another place unlocks the coordinates; an out-of-range latitude is refused.
        choose(settings, "pref_locations_list", 1);
        tap(settings, "pref_coords");
        MaterialDialog coords = dialog();
        ((EditText) coords.getCustomView().findViewById(R.id.pref_coord_longitude_value)).setText("23.7275");
        ((EditText) coords.getCustomView().findViewById(R.id.pref_coord_latitude_value)).setText("95");
        ok(coords);
        // The dialog stays open when input is refused, and latitude keeps 40.17, the value it held
        // before this dialog.
        assertTrue(coords.isShowing());
        assertEquals(40.17f, prefs.getFloat("latitude", 0), 0.0001f);
        // A lone sign, which the signed decimal field accepts, is refused the same way.
        ((EditText) coords.getCustomView().findViewById(R.id.pref_coord_latitude_value)).setText("-");
        ok(coords);
        assertTrue(coords.isShowing());
        ((EditText) coords.getCustomView().findViewById(R.id.pref_coord_latitude_value)).setText("37.9838");
        ok(coords);
        // Once both values are valid, both are saved by the same OK.
        assertEquals(23.7275f, prefs.getFloat("longitude", 0), 0.0001f);
        assertEquals(37.9838f, prefs.getFloat("latitude", 0), 0.0001f);

        // The network's fix, through the platform location service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) settings.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(22.9444);
        fix.setLatitude(40.6401);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        tap(settings, "pref_gps_progress");
        assertEquals(22.9444f, prefs.getFloat("longitude", 0), 0.0001f);
        assertEquals(40.6401f, prefs.getFloat("latitude", 0), 0.0001f);

        // Manual calculation unlocks the reference times and the daily step.
        choose(settings, "pref_byztime_calculation", 1);
        setTime(settings, "pref_byzantine_ref_time", 12, 30);
        // Read with an explicit UTC zone; the world reference below uses the default zone, which
        // is also UTC here.
        DateTime byzantineRef = new DateTime(prefs.getLong("pref_byzantine_ref_time_value", 0), DateTimeZone.UTC);
        assertEquals("12:30", byzantineRef.toString("HH:mm"));
        setTime(settings, "pref_world_ref_time", 9, 0);
        assertEquals("09:00", new DateTime(prefs.getLong("pref_world_ref_time_value", 0)).toString("HH:mm"));

        tap(settings, "pref_step");
        MaterialDialog step = dialog();
        ((NumberPicker) step.getCustomView().findViewById(R.id.pref_step_num_picker)).setValue(3);
        ((Spinner) step.getCustomView().findViewById(R.id.pref_step_direction_spinner)).setSelection(1);
        ok(step);
        // Picker value 3 is stored as 30, and spinner position 1 as direction 1.
        assertEquals(30, prefs.getInt("pref_time_offset_value", 0));
        assertEquals(1, prefs.getInt("pref_time_offset_direction_value", 0));

        tap(settings, "pref_month_coloring_key");
        MaterialDialog weeks = dialog();
        ((NumberPicker) weeks.getCustomView().findViewById(R.id.pref_week_group_picker)).setValue(3);
        ok(weeks);
        assertEquals(3, prefs.getInt("pref_general_month_color_sections", 0));

        tap(settings, "pref_font_size_key");
        MaterialDialog font = dialog();
        ((SeekBar) font.getCustomView().findViewById(R.id.prefSeekBar)).setProgress(3);
        ok(font);
        assertEquals(3, prefs.getInt("pref_general_font_size", 0));
        // Progress 3 is stored as is, and FontSizePreference maps it to 18.
        assertEquals(18, FontSizePreference.getFontSize(settings));

        tap(settings, "pref_readings_theme_key");
        MaterialDialog theme = dialog();
        theme.getCustomView().findViewById(R.id.readings_theme_cv3).performClick();
        ok(theme);
        // The third card is stored as 2, a zero-based index.
        assertEquals(2, prefs.getInt("pref_general_readings_theme", 0));
    }

    /** The week marker colours of the shown day rows, by day name, in the order shown. */
    private static void collectDays(View view, List<String> names, List<Integer> colors) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view.getId() == R.id.week_grouping_marker) {
            ViewGroup row = (ViewGroup) view.getParent();
            while (row.findViewById(R.id.mhnologio_dayName) == null) {
                row = (ViewGroup) row.getParent();
            }
            names.add(((TextView) row.findViewById(R.id.mhnologio_dayName)).getText().toString());
            colors.add(((ColorDrawable) view.getBackground()).getColor());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectDays(((ViewGroup) view).getChildAt(i), names, colors);
            }
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void settingsChangeWhatTheAppShows() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
        MainActivity main = (MainActivity) Launcher.launch();
        SettingsActivity settings = (SettingsActivity) Launcher.openDrawerItem(main, 6);
        choose(settings, "pref_world_clock_style", 1);
        tap(settings, "pref_24h");
        tap(settings, "pref_old_calendar_first");
        choose(settings, "pref_calendar_first_week_day", 1);
        tap(settings, "pref_month_coloring_key");
        MaterialDialog weeks = dialog();
        ((NumberPicker) weeks.getCustomView().findViewById(R.id.pref_week_group_picker)).setValue(3);
        ok(weeks);
        // Manual Byzantine time, 3 hours 30 minutes ahead of the world's.
        choose(settings, "pref_byztime_calculation", 1);
        setTime(settings, "pref_byzantine_ref_time", 12, 30);
        setTime(settings, "pref_world_ref_time", 9, 0);
        // Finishing the settings activity lets the next launch read the stored preferences.
        settings.finish();

        // On the next start Home shows the world card first, with an analog clock, and the
        // Byzantine time on a 24-hour digital clock.
        main = (MainActivity) Launcher.launch();
        assertEquals(main.getString(R.string.new_calendar), ((TextView) main.findViewById(R.id.tv_byz_time)).getText().toString());
        assertEquals(null, main.findViewById(R.id.home_card_byzantine_time_first));
        assertEquals(View.VISIBLE, main.findViewById(R.id.analog_world_clock_fl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.digital_world_clock_fl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.digital_byzantine_clock_fl).getVisibility());
        ViewGroup byzantine = main.findViewById(R.id.cdc_byzantine_clock);
        // Builds "HH:mm" from children 0, 2 and 4 of the digital clock view.
        String shown = ((TextView) byzantine.getChildAt(0)).getText() + ":" + ((TextView) byzantine.getChildAt(2)).getText()
                + ((TextView) byzantine.getChildAt(4)).getText();
        // The reference times give 12:30 − 9:00 = 210 minutes ahead. One minute less is also
        // accepted, since the clock may have turned over between drawing and this line.
        DateTime expected = DateTime.now().plusMinutes(210);
        assertTrue(shown, shown.equals(expected.toString("HH:mm")) || shown.equals(expected.minusMinutes(1).toString("HH:mm")));

        // The month's days group in weeks that begin on Sunday.
        Launcher.openDrawerItem(main, 7);
        List<String> names = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectDays(main.getWindow().getDecorView(), names, colors);
        // The search starts at index 1 so that the Sunday found always has a row before it, and 1
        // is added back to get its position in the full list.
        int sunday = names.subList(1, names.size()).indexOf("Κυρ") + 1;
        assertEquals(names.toString(), "Σάβ", names.get(sunday - 1));
        // Sunday shares its colour with the next day but not with Saturday, so the week boundary
        // falls before Sunday.
        assertEquals(colors.get(sunday + 1), colors.get(sunday));
        assertTrue(!colors.get(sunday - 1).equals(colors.get(sunday)));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void everyScreenOpensOnATablet() {
        // On an xlarge landscape screen the activity shows a header list. Each of the five headers
        // must open a visible PreferenceFragment whose first preference has the expected key.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Launcher.idle(200);
        ListView headers = settings.getListView();
        String[] firstKeys = {"pref_font_size_key", "pref_locations_list", "pref_byztime_calculation",
                "pref_calendar_first_week_day", "pref_widget_world_byz_time"};
        assertEquals(firstKeys.length, headers.getAdapter().getCount());
        for (int i = 0; i < firstKeys.length; i++) {
            headers.performItemClick(null, i, i);
            Launcher.idle(200);
            PreferenceFragment fragment = null;
            // Keeps the last visible PreferenceFragment; if none is visible, the assertion below
            // throws on null.
            for (android.app.Fragment f : settings.getFragmentManager().getFragments()) {
                if (f instanceof PreferenceFragment && f.isVisible()) fragment = (PreferenceFragment) f;
            }
            assertEquals(firstKeys[i], fragment.getPreferenceScreen().getPreference(0).getKey());
        }
    }
}
