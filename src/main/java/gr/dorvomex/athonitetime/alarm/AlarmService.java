package gr.dorvomex.athonitetime.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.ui.alarm.AlarmScreenActivity;
import gr.dorvomex.athonitetime.ui.settings.SettingsActivity;
import gr.dorvomex.athonitetime.utils.WakeLocker;
import gr.dorvomex.athonitetime.utils.time.ByzantineTime;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;
import gr.dorvomex.athonitetime.widget.ByzantineClockWidget;
import gr.dorvomex.athonitetime.widget.ScreenOnOffReceiver;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractDateTime;

/**
 * Keeps alarms, the clock widget and the stored reference times up to date. On Android O and later
 * it stays running only while the alarm foreground service setting is enabled; otherwise it stops
 * after each start request.
 */
public class AlarmService extends Service
{
    public static String TAG = AlarmService.class.getSimpleName();

    /**
     * The settings notification uses SettingsActivity.NOTIFICATION_ID, so it never replaces this
     * foreground notification.
     */
    private int foregroundNotificationId = 1130;
    private BroadcastReceiver screenReceiver = null;

    /**
     * True only when "pref_byztime_calculation" is "1" and the stored recalculated reference time
     * is more than 25 hours away from now. Between 00:00 and 00:10 it always returns false. A
     * missing preference reads as 0, so it counts as far away.
     */
    private boolean isRecalculationNeeded()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String byzantineTimeCalculation = preferences.getString("pref_byztime_calculation", "0");

        if (byzantineTimeCalculation.equalsIgnoreCase("1"))
        {
            // Get system reference time required for recalculation of offset
            long reftimeMsecs = preferences.getLong("pref_recalculated_world_ref_time_value", 0);

            // The reference time needs a hh:mm format
            DateTime refTime = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).withSecondOfMinute(0);
            // Seconds are zeroed on both sides. 25 hours is 90,000,000 ms. A reference stored at
            // yesterday's hh:mm is at most about 24 hours off, so it never triggers.
            long diff = Math.abs(refTime.getMillis() - reftimeMsecs);

            // Check first if there is any abnormal situation
            if ((diff > 25 * 60 * 60 * 1000) && (refTime.getHourOfDay() != 0 || refTime.getMinuteOfHour() > 10))
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Posts an auto-cancelling notification whose tap and action button both open
     * SettingsActivity.
     */
    private void showChangeSettingsNotification()
    {
        // Prepare notification
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(), MyApplication.mNotificationChannelAlarmID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.change_settings))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.change_settings_verbose)))
                .setTicker(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_gear)
                .setSound(soundUri)
                .setGroup(MyApplication.mNotificationGroupID)
                .setAutoCancel(true);

        // Show proper large icon
        mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        // Setup pending intent for notification
        Intent actionIntent = new Intent(this, SettingsActivity.class);
        PendingIntent actionPendingIntent = PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationBuilder.setContentIntent(actionPendingIntent);
        mNotificationBuilder.addAction(R.drawable.ic_gear, getString(R.string.settings), actionPendingIntent);

        // Show notification
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses a fixed id, so repeated calls replace one notification instead of stacking.
        mNotificationManager.notify(SettingsActivity.NOTIFICATION_ID, mNotificationBuilder.build());
    }

    /**
     * This method will create the foreground service notification
     * @return Notification, or null if the foreground service is disabled
     */
    private Notification createForegroundNotification(String notificationText)
    {
        // This is the same check the callers make before startForeground, so startForeground never
        // receives null from here.
        if (MyApplication.isAlarmForegroundServiceEnabled(getApplicationContext()))
        {
            // Prepare notification
            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(this, MyApplication.mNotificationChannelAlarmServiceID)
                    .setSmallIcon(R.drawable.ic_notif_white)
                    .setOnlyAlertOnce(true)
                    .setContentText(this.getString(R.string.notification_channel_alarm_service_active))
                    .setGroup(MyApplication.mNotificationGroupID)
                    .setPriority(NotificationCompat.PRIORITY_MIN);

            // This small piece of code is responsible to prepare the action when user presses on a notification
            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Builds a back stack, so leaving MainActivity from the notification follows its
            // declared parent chain.
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotificationBuilder.setContentIntent(resultPendingIntent);

            // Build notification
            return mNotificationBuilder.build();

        }

        return null;
    }

    /**
     * Resets both world reference keys to the recalculated hour and minute on today's date. It
     * then alerts the user and reschedules the alarms.
     */
    private void applyRecalculatedReferenceTime()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        long currentTimeMsecs = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).withSecondOfMinute(0).getMillis();
        // Without a stored value, the current minute becomes the reference.
        long reftimeMsecs = preferences.getLong("pref_recalculated_world_ref_time_value", currentTimeMsecs);
        DateTime refTime = TimeUtils.newDateTimeObject(reftimeMsecs, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        // Save the new reference time and the current time
        SharedPreferences.Editor editor = preferences.edit();

        // Put current time as millisecs
        editor.putLong("pref_current_ref_time_value", currentTimeMsecs);

        // Prepare calendar to get millisecs time for the preference
        Calendar reftime_calendar = Calendar.getInstance();
        // Only the hour and minute are carried over and the date becomes today. That keeps the
        // next isRecalculationNeeded check under 25 hours, so the reset is not repeated.
        reftime_calendar.set(Calendar.HOUR_OF_DAY, refTime.getHourOfDay());
        reftime_calendar.set(Calendar.MINUTE, refTime.getMinuteOfHour());
        reftime_calendar.set(Calendar.SECOND, 0);

        // Put the time
        editor.putLong("pref_world_ref_time_value", reftime_calendar.getTimeInMillis());
        // Both keys get the same value. Later minute-by-minute refreshes rewrite only the
        // recalculated key.
        editor.putLong("pref_recalculated_world_ref_time_value", reftime_calendar.getTimeInMillis());

        // Save everything
        editor.apply();

        // Also show the change settings notification
        showChangeSettingsNotification();

        // Also reschedule alarms since we have a change in the clock
        AlarmManagerHelper.setAlarms(this.getApplicationContext());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Put foreground
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && MyApplication.isAlarmForegroundServiceEnabled(getApplicationContext()))
        {
            // createForegroundNotification returns non-null under this same condition.
            super.startForeground(this.foregroundNotificationId, createForegroundNotification(null));
        }

        // Screen-on broadcasts reach only receivers registered at runtime, so the receiver lives
        // exactly as long as this service. On O and later without the foreground service the
        // service stops after each command, so no receiver is registered.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) || MyApplication.isAlarmForegroundServiceEnabled(getApplicationContext()))
        {
            // Register a broadcast listener allowing the service to catch screen ON and time events while running in background
            final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            screenReceiver = new ScreenOnOffReceiver();
            registerReceiver(screenReceiver, filter);
        }

        if (MyApplication.showDebugMessages)
        {
            Log.i("AlarmService", "Service created");
        }

        // Refresh widget
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
        int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(getApplication(), ByzantineClockWidget.class));
        // Nothing is sent when no clock widget is placed.
        if (appWidgetIds != null && appWidgetIds.length > 0)
        {
            Intent updateWidgetIntent = new Intent(this, ByzantineClockWidget.class);
            // This explicit class and action are what ByzantineClockWidget reacts to. Both are
            // repeated in the screen-on branch.
            updateWidgetIntent.setAction("gr.dorvomex.athonitetime.widget.BYZANTINECLOCK_WIDGET_UPDATE");
            updateWidgetIntent.setClass(this, ByzantineClockWidget.class);
            updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            sendBroadcast(updateWidgetIntent);
        }

        // Refresh alarms as we should always have up to date alarm alarms
        try
        {
            // A scheduling failure is only logged, so service creation still completes.
            AlarmManagerHelper.setAlarms(getApplicationContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onDestroy()
    {
        // The receiver is null when the registration condition in onCreate was false.
        // Unregistering a receiver that was never registered throws.
        if (screenReceiver != null)
        {
            unregisterReceiver(screenReceiver);
        }
    }

    /**
     * Handles one start request. A screen-on extra takes precedence over a settings-changed extra,
     * which takes precedence over "alarmType". A missing or "maintenanceAlarm" type falls through
     * to the periodic refresh.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Repeated here because onCreate runs once, while this runs for every start request.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && MyApplication.isAlarmForegroundServiceEnabled(getApplicationContext()))
        {
            super.startForeground(this.foregroundNotificationId, createForegroundNotification(null));
        }

        // A sticky restart delivers a null intent. Only the foreground and stop logic below then
        // runs.
        if(intent != null)
        {
            try
            {
                if (MyApplication.showDebugMessages)
                {
                    Log.d("AlarmService", "Called!");
                }

                // Get extras
                String screenState = intent.getStringExtra(ScreenOnOffReceiver.SCREEN_STATE);
                String settingsChanged = intent.getStringExtra(ScreenOnOffReceiver.SETTINGS_CHANGED);
                if (screenState != null && screenState.equalsIgnoreCase(ScreenOnOffReceiver.SCREEN_STATE_ON))
                {
                    // Refresh widget
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
                    int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(getApplication(), ByzantineClockWidget.class));
                    if (appWidgetIds != null && appWidgetIds.length > 0)
                    {
                        Intent updateWidgetIntent = new Intent(this, ByzantineClockWidget.class);
                        updateWidgetIntent.setAction("gr.dorvomex.athonitetime.widget.BYZANTINECLOCK_WIDGET_UPDATE");
                        updateWidgetIntent.setClass(this, ByzantineClockWidget.class);
                        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                        sendBroadcast(updateWidgetIntent);
                    }

                    /// Refresh alarms as we should always have up to date alarm alarms
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AlarmManagerHelper.setAlarms(getApplicationContext());
                        }
                    }, 1000);
                }
                else
                {
                    // The offset is checked only. Alarms are not rescheduled on this path unless a
                    // recalculation happens.
                    if (settingsChanged != null && settingsChanged.equalsIgnoreCase(ScreenOnOffReceiver.SETTINGS_CHANGED))
                    {
                        // Check if we need to recalculate offset
                        if (isRecalculationNeeded())
                        {
                            applyRecalculatedReferenceTime();
                        }
                    }
                    else
                    {
                        // Check if this is an alarm scheduled
                        String alarmType = intent.getStringExtra("alarmType");

                        // Any other non-null type is a user alarm firing.
                        if (alarmType != null && !alarmType.equalsIgnoreCase("maintenanceAlarm") && !alarmType.equalsIgnoreCase("DSTChangeAlarm")) // This is an alarm so bring it up!
                        {
                            // The wake lock is held only around the activity launch and released
                            // right after.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                            {
                                // 1. Grab the wakelock first so the CPU does not go to sleep if it needs to.
                                WakeLocker.acquire(getApplicationContext());

                                // 2. Create activity to show
                                Intent alarmFiredIntent = new Intent(getBaseContext(), AlarmScreenActivity.class);
                                // Clearing the task replaces an alarm screen that is already
                                // showing.
                                alarmFiredIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                // Put extras for the screen
                                alarmFiredIntent.putExtras(intent);

                                // Start activity
                                getApplication().startActivity(alarmFiredIntent);

                                // Release wakelock
                                WakeLocker.release();
                            }
                            else
                            {
                                // 2. Create activity to show
                                Intent alarmFiredIntent = new Intent(getBaseContext(), AlarmScreenActivity.class);
                                alarmFiredIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                // Put extras for the screen
                                alarmFiredIntent.putExtras(intent);
                                // Request code 0 with FLAG_UPDATE_CURRENT means each firing
                                // overwrites the extras of the previous pending intent.
                                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, alarmFiredIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                // Fire the notification
                                AlarmNotificationHandler alarmNotification = new AlarmNotificationHandler(MyApplication.mNotificationAlarmFired,
                                        intent, false, getApplicationContext());
                                Notification notification = alarmNotification.createAlarmNotification(getBaseContext(), pendingIntent);
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // From Android 10 background activity starts are restricted, so
                                // the notification carries the alarm screen as well.
                                notificationManager.notify(MyApplication.mNotificationAlarmFired, notification);

                                // Start activity in Q+
                                getApplication().startActivity(alarmFiredIntent);
                            }

                            // Check if we need to cancel alarm
                            long alarmId = intent.getLongExtra("id", -1);
                            // The default of -1 skips the database lookup when no id was sent.
                            if (alarmId >= 0)
                            {
                                // Read alarm
                                AlarmDBHelper alarmDB = AlarmDBHelper.getInstance(getApplicationContext());
                                AlarmModel alarm = alarmDB.getAlarm(alarmId);
                                if (alarm != null)
                                {
                                    // One-shot alarms are disabled after firing. Weekly ones stay
                                    // enabled for the next occurrence.
                                    if (!alarm.repeatWeekly)
                                    {
                                        alarm.isEnabled = false; // Disable it
                                    }

                                    // Update lastFire and Reschedule the alarm
                                    alarm.lastFiredSeconds = System.currentTimeMillis() / 1000; // Save the time the alarm was fired
                                    // lastFiredSeconds receives seconds since the epoch. The
                                    // record is saved before cancelling, so the following
                                    // setAlarms schedules from the updated state.
                                    alarmDB.updateAlarm(alarm);
                                    AlarmManagerHelper.cancelAlarm(getApplicationContext(), alarm);
                                }
                            }

                            // Reset alarms since this one fired
                            AlarmManagerHelper.setAlarms(getApplicationContext());

                            if (MyApplication.showDebugMessages)
                            {
                                Log.d("AlarmService", "Alarm canceled and I'm still alive");
                            }
                        }
                        else
                        {
                            // Shifts the world reference time by the zone's DST step, at most once
                            // per calendar day. Alarms are rescheduled either way.
                            if (alarmType != null && alarmType.equalsIgnoreCase("DSTChangeAlarm"))
                            {
                                DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
                                DateTime nowTime = DateTime.now(dateTimeZone);

                                // Check using preferences
                                // Check the settings, and if there is a new -1hr shift to react to the DST hour change
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                                String byzantineTimeCalculation = preferences.getString("pref_byztime_calculation", "0");
                                boolean useDST = preferences.getBoolean("pref_dst_enabled", false);
                                // Without a stored change the default is one day back, so the
                                // first DST alarm counts as a new day.
                                DateTime lastDSTchange = new DateTime(preferences.getLong("pref_last_dst_change_value", nowTime.minusDays(1).getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                                // The check compares calendar dates only. A second DST alarm on
                                // the same day changes nothing.
                                boolean dstChanged = !lastDSTchange.toLocalDate().isEqual(nowTime.toLocalDate()) && useDST;

                                // Only apply if DST is enabled and if the user's world time calculation is enabled
                                if (dstChanged && !byzantineTimeCalculation.equalsIgnoreCase("0"))
                                {
                                    //TODO: fix the appropriate operations for the Byzantine calculation DST to be the correct offset shift (sign)
                                    DateTime currentRefTimeWorldTime = TimeUtils.newDateTimeObject(
                                            preferences.getLong("pref_world_ref_time_value", nowTime.getMillis()),
                                            DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

                                    // The step is the difference between the offset now and the
                                    // offset just after the next transition. For example, +2h to
                                    // +3h gives 3,600,000 ms.
                                    DateTime dstChange = new DateTime(dateTimeZone.nextTransition(nowTime.getMillis()));
                                    long dstOffsetChange = Math.abs(dateTimeZone.getOffset(nowTime.getMillis()) - dateTimeZone.getOffset(dstChange.getMillis()));
                                    DateTime actualUpdatedWorldTime = null;
                                    // => Make sure we don't remove the DST offset when we add it and vice versa.
                                    if (dateTimeZone.isStandardOffset(nowTime.getMillis())) // If we are standard time
                                    {
                                        // Standard time subtracts the step. Daylight time adds it.
                                        actualUpdatedWorldTime = currentRefTimeWorldTime.minus(dstOffsetChange); // Subtract the offset difference
                                    }
                                    else
                                    {
                                        actualUpdatedWorldTime = currentRefTimeWorldTime.plus(dstOffsetChange); // Add the offset difference
                                    }

                                    Calendar reftime_calendar = Calendar.getInstance();
                                    // Only the hour and minute of the shifted time are kept,
                                    // placed on today's date.
                                    reftime_calendar.set(Calendar.HOUR_OF_DAY, actualUpdatedWorldTime.getHourOfDay());
                                    reftime_calendar.set(Calendar.MINUTE, actualUpdatedWorldTime.getMinuteOfHour());
                                    reftime_calendar.set(Calendar.SECOND, 0);

                                    // Save the new reference time and the current time
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putLong("pref_world_ref_time_value", reftime_calendar.getTimeInMillis());

                                    // Store last DST change
                                    Calendar lastDSTchangeCalendar = Calendar.getInstance();
                                    // Stores today's date with the current hour and minute, which
                                    // is what the once-per-day check compares.
                                    lastDSTchangeCalendar.set(Calendar.HOUR_OF_DAY, nowTime.getHourOfDay());
                                    lastDSTchangeCalendar.set(Calendar.MINUTE, nowTime.getMinuteOfHour());
                                    lastDSTchangeCalendar.set(Calendar.SECOND, 0);
                                    editor.putLong("pref_last_dst_change_value", lastDSTchangeCalendar.getTimeInMillis());

                                    // Save everything
                                    editor.apply();
                                }

                                // Reset the alarms
                                AlarmManagerHelper.setAlarms(getApplicationContext());
                            }
                            else
                            {
                                // Refresh alarms as we should always have up to date alarm alarms
                                AlarmManagerHelper.setAlarms(getApplicationContext());

                                // Check if we need to recalculate offset
                                if (isRecalculationNeeded())
                                {
                                    applyRecalculatedReferenceTime();
                                }
                                else
                                {
                                    // Always update the byzantine calculated time to be the currect... This should be more accurate
                                    DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
                                    AbstractDateTime nowTime = DateTime.now(dateTimeZone);
                                    ByzantineTime byzantineTimer = ByzantineTime.newInstance(getApplicationContext());
                                    // The stored Byzantine reference is read in UTC. Without it
                                    // the current Byzantine time is used.
                                    AbstractDateTime currentByztime = new DateTime(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("pref_byzantine_ref_time_value",
                                            byzantineTimer.getByzantineTime().getMillis()), DateTimeZone.UTC);
                                    // The Byzantine hour and minute are placed on today's local
                                    // date and converted back to world time.
                                    AbstractDateTime worldRefTime = byzantineTimer.getWorldTime(TimeUtils.newDateTimeObject(nowTime.getYear(), nowTime.getMonthOfYear(), nowTime.getDayOfMonth(),
                                            currentByztime.getHourOfDay(), currentByztime.getMinuteOfHour(),
                                            0, 0, dateTimeZone));

                                    // Prepare calendar to get millisecs time for the preference
                                    Calendar reftime_calendar = Calendar.getInstance();
                                    reftime_calendar.set(Calendar.HOUR_OF_DAY, worldRefTime.getHourOfDay());
                                    reftime_calendar.set(Calendar.MINUTE, worldRefTime.getMinuteOfHour());
                                    reftime_calendar.set(Calendar.SECOND, 0);

                                    // Save the new reference time
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

                                    // Put the time
                                    editor.putLong("pref_recalculated_world_ref_time_value", reftime_calendar.getTimeInMillis());

                                    // Save everything
                                    editor.apply();
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Releases the wake lock when an exception occurs between acquire and release in
                // the pre-Q alarm path.
                e.printStackTrace();

                // This is a safety procedure to mae sure that the wakelock is freed and released even when an exception is thrown!
                WakeLocker.release();
            }
        }

        // The value returned by the base class is discarded. The return value below decides
        // restart behaviour.
        super.onStartCommand(intent, flags, startId);

        // Without a foreground service on O+ stop the service, otherwise keep it running as sticky.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !MyApplication.isAlarmForegroundServiceEnabled(getApplicationContext()))
        {
            // Without the foreground notification the service would be a background service on O
            // and later, so it ends after each command.
            stopSelf();
            return START_NOT_STICKY;
        }
        else
        {
            // Sticky restarts arrive with a null intent.
            return START_STICKY;
        }
    }
}
