/*
 * Each broadcast received starts AlarmService under a wake lock from WakefulBroadcastReceiver; the
 * incoming intent's action and extras are not forwarded.
 */
package gr.dorvomex.athonitetime.alarm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Alarm's Broadcast Receiver.
 */
public class AlarmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent service = new Intent(context, AlarmService.class);
        startWakefulService(context, service);
    }
}
