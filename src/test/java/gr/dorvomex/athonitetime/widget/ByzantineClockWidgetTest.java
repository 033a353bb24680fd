/*
 * Drives the clock widget through Robolectric's AppWidgetManager shadow: it creates one widget and
 * reads which of its four rows are visible. It then changes the widget settings in the default
 * SharedPreferences and sends ACTION_WIDGET_UPDATE to ByzantineClockWidget so that the widget
 * redraws. Each settings change is committed before the broadcast is sent, and Launcher.idle runs
 * before the views are read again.
 */
package gr.dorvomex.athonitetime.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.R;

@RunWith(AppTestRunner.class)
public class ByzantineClockWidgetTest {

    /**
     * Gives one character per row, in the order Byzantine, world, new calendar, old calendar: +
     * for VISIBLE and - for INVISIBLE or GONE alike. For example, "-+-+" means that only the world
     * and old-calendar rows show.
     */
    private static String shown(View widget) {
        String rows = "";
        for (int id : new int[]{R.id.widget_byzantine_row, R.id.widget_world_row, R.id.widget_new_calendar_row, R.id.widget_old_calendar_row}) {
            rows += widget.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        return rows;
    }

    @Test
    public void widgetShowsWhatItsSettingsSelect() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(ByzantineClockWidget.class, R.layout.widget_byzantine_clock);

        // by default: the Byzantine clock and the saints of both calendars
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("+-++", shown(widget));
        String saints = ((TextView) widget.findViewById(R.id.widget_new_calendar_saints)).getText().toString();
        assertTrue(saints, saints.contains(" (" + app.getString(R.string.new_calendar_short) + "): "));

        // With the value "1" for pref_widget_world_byz_time, only the world row is expected, and
        // with "2" (below) both clock rows. Turning off new-calendar saints must hide that row.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_widget_world_byz_time", "1")
                .putBoolean("pref_widget_new_calendar_saints", false).commit();
        app.sendBroadcast(new Intent(app, ByzantineClockWidget.class).setAction(ByzantineClockWidget.ACTION_WIDGET_UPDATE));
        Launcher.idle(100);
        assertEquals("-+-+", shown(shadowOf(manager).getViewFor(id)));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_widget_world_byz_time", "2").commit();
        app.sendBroadcast(new Intent(app, ByzantineClockWidget.class).setAction(ByzantineClockWidget.ACTION_WIDGET_UPDATE));
        Launcher.idle(100);
        assertEquals("++-+", shown(shadowOf(manager).getViewFor(id)));
    }
}
