/*
 * Reacts to screen and clock broadcasts. A screen-on event sends the widget-update broadcast to
 * ByzantineClockWidget with the ids of all placed instances, and a time, time-zone or date change
 * starts AlarmService with the settings-changed extra. Actions are matched case-insensitively, and
 * LockScreenWorker registers this receiver at runtime on the application context.
 */
package gr.dorvomex.athonitetime.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.alarm.AlarmService;

public class UnlockReceiver extends BroadcastReceiver {

    public static final String SCREEN_STATE = "gr.dorvomex.athonitetime.widget.screen_state";
    public static final String SCREEN_STATE_ON = "screenOn";
    public static final String SETTINGS_CHANGED = "gr.dorvomex.athonitetime.widget.settings_changed";

    private static final String logTag = UnlockReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MyApplication.showDebugMessages)
            Log.i(logTag, "onReceive: " + intent.getAction());

        //refresh the widget when the screen turns on
        if (!intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
            // Only SCREEN_ON reaches the refresh; any other action that is not SCREEN_OFF falls
            // through to the clock check below.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ByzantineClockWidget.class));
                // With no widget instances placed, the update broadcast is skipped; otherwise the
                // id array is passed along so the widget can redraw each one.
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    Intent i = new Intent(context, ByzantineClockWidget.class);
                    i.setAction("gr.dorvomex.athonitetime.widget.BYZANTINECLOCK_WIDGET_UPDATE");
                    i.setClass(context, ByzantineClockWidget.class);
                    i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                    context.sendBroadcast(i);
                }
            }
        }

        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_TIME_CHANGED) ||
            intent.getAction().equalsIgnoreCase(Intent.ACTION_TIMEZONE_CHANGED) ||
            intent.getAction().equalsIgnoreCase(Intent.ACTION_DATE_CHANGED))
        {
            Intent alarmServiceIntent = new Intent(context, AlarmService.class);
            // Uses the same key and value strings as ScreenOnOffReceiver, so AlarmService sees the
            // same settings-changed extra from either receiver.
            alarmServiceIntent.putExtra(SETTINGS_CHANGED, SETTINGS_CHANGED);
            context.startService(alarmServiceIntent);
        }
    }
}
