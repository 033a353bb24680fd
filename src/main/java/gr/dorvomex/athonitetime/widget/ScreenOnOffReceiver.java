/*
 * Turns screen and clock broadcasts into start requests for AlarmService. A screen-on event starts
 * it with the screen-state extra, and a time, time-zone or date change starts it with the
 * settings-changed extra. The public string constants are the extra keys and values the service
 * receives.
 */
package gr.dorvomex.athonitetime.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.alarm.AlarmService;

public class ScreenOnOffReceiver extends BroadcastReceiver {
    public static String SCREEN_STATE = "gr.dorvomex.athonitetime.widget.screen_state";
    public static String SCREEN_STATE_ON = "screenOn";
    public static String BOOT_COMPLETED = "gr.dorvomex.athonitetime.widget.boot_completed";
    public static String SETTINGS_CHANGED = "gr.dorvomex.athonitetime.widget.settings_changed";
    /**
     * Kept as a field but reset at the start of every onReceive, so it carries no state from one
     * broadcast to the next.
     */
    private boolean screenOff;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to off, so any action other than SCREEN_ON, including the time-change actions,
        // skips the screen-on branch below.
        screenOff = true;

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            screenOff = true;
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            screenOff = false;

        if (!screenOff) {
            Intent alarmServiceIntent = new Intent(context, AlarmService.class);
            alarmServiceIntent.putExtra(ScreenOnOffReceiver.SCREEN_STATE, ScreenOnOffReceiver.SCREEN_STATE_ON);
            context.startService(alarmServiceIntent);
        }

        if ( (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) ||
                (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) ||
                (intent.getAction().equals(Intent.ACTION_DATE_CHANGED))) {

            Intent alarmServiceIntent = new Intent(context, AlarmService.class);
            alarmServiceIntent.putExtra(ScreenOnOffReceiver.SETTINGS_CHANGED, ScreenOnOffReceiver.SETTINGS_CHANGED);
            context.startService(alarmServiceIntent);

            if (MyApplication.showDebugMessages)
                Log.i("ScreenOnOffReceiver", "Received " + intent.getAction());
        }
    }
}
