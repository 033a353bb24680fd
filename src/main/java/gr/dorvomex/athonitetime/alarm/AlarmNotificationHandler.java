/*
 * Builds and cancels alarm notifications from the alarm fields that AlarmManagerHelper packs into
 * the service intent. The constructor rebuilds an AlarmModel from those extras and computes its
 * world and Byzantine times once. createAlarmNotification and createMissedAlarmNotification format
 * one of those times into the notification text. removeAlarmNotification cancels by the id given
 * to the constructor. The two builder methods only return a Notification; posting it is left to
 * the caller.
 */
package gr.dorvomex.athonitetime.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.SplashActivity;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.ui.alarm.AlarmScreenActivity;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import org.joda.time.DateTime;

/**
 * AlarmNotificationHandler
 * This class creates and removes the alarm notifications
 *
 */

public class AlarmNotificationHandler {

    // notification id
    private int notificationId = MyApplication.mNotificationAlarmFired;
    /**
     * Rebuilt from intent extras rather than loaded from the database, so it holds only the fields
     * the constructor copies.
     */
    private AlarmModel alarmModel = null;
    private DateTime worldTime;
    private DateTime byzantineTime;
    // show stop action event in notification
    private boolean showStopAction = true;
    /**
     * Used for time formatting and for cancelling; the builder methods take their own context for
     * resources.
     */
    private Context context = null;

    /**
     * Missing extras fall back to id 0, hour and minute 0, Byzantine mode true and ringtone 3. The
     * volume and external ringtone URI extras are not read.
     */
    public AlarmNotificationHandler(int notificationId, Intent intent, boolean showStopAction, Context context) {
        this.context = context;
        this.notificationId = notificationId;
        this.showStopAction = showStopAction;
        alarmModel = new AlarmModel(this.context);
        alarmModel.id = intent.getLongExtra(AlarmManagerHelper.ID, 0);
        alarmModel.name = intent.getStringExtra(AlarmManagerHelper.NAME);
        alarmModel.timeHour = intent.getIntExtra(AlarmManagerHelper.TIME_HOUR, 0);
        alarmModel.timeMinute = intent.getIntExtra(AlarmManagerHelper.TIME_MINUTE, 0);
        alarmModel.byzantineHour = intent.getIntExtra(AlarmManagerHelper.BYZANTINE_HOUR, 0);
        alarmModel.byzantineMinute = intent.getIntExtra(AlarmManagerHelper.BYZANTINE_MINUTE, 0);
        alarmModel.isByzantineTime = intent.getBooleanExtra(AlarmManagerHelper.IS_BYZANTINE, true);
        alarmModel.ringtone = intent.getIntExtra(AlarmManagerHelper.RINGTONE, 3);
        // Both times are fixed here, so the notification text shows the time as computed when this
        // handler was built.
        worldTime = alarmModel.getWorldTimeLocal();
        byzantineTime = alarmModel.getByzantineTime();
    }


    /**
     * Builds the alarm-firing notification in the alarm channel with high priority and the alarm
     * category; it auto-cancels when tapped.
     */
    public Notification createAlarmNotification(Context context, PendingIntent fullScreenPendingIntent) {
        String Reason = "";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MyApplication.mNotificationChannelAlarmID)
                .setSmallIcon(R.drawable.alarm_ringing)
                .setContentTitle(context.getString(R.string.app_name) + " - " + context.getString(R.string.title_activity_alarm_screen))
                .setContentText(alarmModel.name)
                .setTicker(context.getString(R.string.app_name) + " - " + context.getString(R.string.title_activity_alarm_screen))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVibrate(new long[]{1000})
                .setGroup(MyApplication.mNotificationGroupID)
                .setAutoCancel(true);

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));

        // The text shows the alarm name followed by either its Byzantine time or its world time in
        // brackets, depending on the alarm's mode, formatted by TimeUtils according to the user's
        // settings.
        if (alarmModel.isByzantineTime) {
            Reason = alarmModel.name + " (" + context.getString(R.string.byzantine_time) + " " + TimeUtils.formatTimeBasedOnSettings(this.byzantineTime, this.context) + ")";
        } else {
            Reason = alarmModel.name + " (" + context.getString(R.string.world_time) + " " + TimeUtils.formatTimeBasedOnSettings(this.worldTime,this.context) + ")";
        }

        // Replaces the plain name set in the builder chain; BigTextStyle lets the longer text
        // expand.
        builder.setContentText(Reason);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(Reason));

        // if alarm has stop action then show stop action button
        if (showStopAction) {

            // The content tap and the stop button share this intent. It opens AlarmScreenActivity
            // with TERMINATE_ALARM set and reuses an existing top instance. The alarm id as
            // request code keeps one PendingIntent per alarm.
            Intent resultIntent = new Intent(context, AlarmScreenActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("TERMINATE_ALARM", true);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context,
                    (int) alarmModel.id,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            builder.setContentIntent(resultPendingIntent);


            //Add alarm stop button to notification
            builder.addAction(R.drawable.ic_close, context.getString(R.string.stop_alarm), resultPendingIntent);
        }

        // A null argument gives a notification without a full-screen intent.
        if (fullScreenPendingIntent != null) {
            builder.setFullScreenIntent(fullScreenPendingIntent, true);
        }
        // return notification to play alarm
        return builder.build();
    }


    /**
     * Same look and text as the firing notification, but tapping opens SplashActivity on top of
     * MainActivity's parent stack instead of the alarm screen.
     */
    public Notification createMissedAlarmNotification(Context context) {
        String Reason = "";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MyApplication.mNotificationChannelAlarmID)
                .setSmallIcon(R.drawable.alarm_ringing)
                .setContentTitle(context.getString(R.string.app_name) + " - " + context.getString(R.string.title_activity_alarm_screen))
                .setContentText(alarmModel.name)
                .setTicker(context.getString(R.string.app_name) + " - " + context.getString(R.string.title_activity_alarm_screen))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVibrate(new long[]{1000})
                .setGroup(MyApplication.mNotificationGroupID)
                .setAutoCancel(true);

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));

        if (alarmModel.isByzantineTime) {
            Reason = alarmModel.name + " (" + context.getString(R.string.byzantine_time) + " " + TimeUtils.formatTimeBasedOnSettings(this.byzantineTime,this.context) + ")";
        } else {
            Reason = alarmModel.name + " (" + context.getString(R.string.world_time) + " "+ TimeUtils.formatTimeBasedOnSettings(this.worldTime,this.context) + ")";
        }
        builder.setContentText(Reason);
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(Reason));
        Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);

        stackBuilder.addNextIntent(splashIntent);

        // Request code 0 means every missed-alarm notification shares one PendingIntent, refreshed
        // in place by FLAG_UPDATE_CURRENT.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // return missed alarm notification
        return builder.build();

    }

    /**
     * Cancels by notificationId, which the constructor sets; the field's initial value of
     * MyApplication.mNotificationAlarmFired is replaced there.
     */
    public void removeAlarmNotification() {
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancels the notification.
        mNotifyMgr.cancel(notificationId);
    }
}
