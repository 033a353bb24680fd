/*
 * Handles the app's alarm and time-keeping work as a JobIntentService. Each incoming intent is
 * sorted by its extras into one of five paths: a screen-on widget refresh, a settings change, a
 * fired user alarm, a daylight-saving shift, or routine maintenance. Creating the service
 * registers a ScreenOnOffReceiver for screen and clock changes, refreshes the clock widget and
 * reschedules alarms; destroying it unregisters that receiver. Work queued through enqueueWork
 * reaches onHandleWork, while onStartCommand repeats the same dispatch on the main thread on API
 * 26 and later. Reference times shared with the rest of the app live in the default
 * SharedPreferences, and most paths end with AlarmManagerHelper.setAlarms so schedules follow the
 * stored state.
 */
package gr.dorvomex.athonitetime.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.ui.alarm.AlarmScreenActivity;
import gr.dorvomex.athonitetime.ui.settings.SettingsActivity;
import gr.dorvomex.athonitetime.utils.WakeLocker;
import gr.dorvomex.athonitetime.utils.time.ByzantineTime;
import gr.dorvomex.athonitetime.widget.ByzantineClockWidget;
import gr.dorvomex.athonitetime.widget.ScreenOnOffReceiver;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Responsible for running as a Job Service and updating the time and the Alarms Database
 */
public class AlarmJobIntentService extends JobIntentService {
    /**
     * Log tag taken from AlarmService's simple name, not this class's, and onCreate logs under
     * that same name, so log lines from both read alike.
     */
    public static String TAG = AlarmService.class.getSimpleName();

    /**
     * Receiver registered at runtime in onCreate and removed in onDestroy; it stays null until
     * onCreate has registered it.
     */
    private BroadcastReceiver screenReceiver = null;

    /*
     * Convenience method for enqueuing work in to this service.
     */
    static public void enqueueWork(Context context, Intent work) {
        // JobIntentService needs one fixed job id per service class, so every caller shares 1130;
        // queued work items are handed to onHandleWork one at a time.
        enqueueWork(context, AlarmJobIntentService.class, 1130, work);
    }

    /**
     * Posts a notification built from the change_settings strings with the default notification
     * sound; tapping it or its single action button opens SettingsActivity, and it dismisses
     * itself on tap.
     */
    private void showSettingsChangedNotification() {
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // build notification according to its properties:
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.change_settings))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getString(R.string.change_settings_verbose)))
                .setTicker(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_gear)
                .setSound(defaultUri)
                .setAutoCancel(true);
        // The launcher mipmap is decoded into a fresh bitmap on every call.
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher));

        // Settings screen intent
        Intent alarmIntent = new Intent(this, SettingsActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for SettingsActivity
        // across calls, and the same object serves both the content tap and the action button
        // below.
        PendingIntent settingsIntent = PendingIntent.getActivity(this, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Define action buttons
        builder.setContentIntent(settingsIntent);
        builder.addAction(R.drawable.ic_gear, getString(R.string.settings),
                settingsIntent);

        // Issue the notification
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id, so a newer notice replaces the one already shown instead of stacking.
        mNotificationManager.notify(SettingsActivity.NOTIFICATION_ID, builder.build());
    }

    /**
     * Re-anchors the reference times to the present. The current minute is stored as
     * pref_current_ref_time_value, and the hour and minute of the stored recalculated world
     * reference (or of now, when none is stored) are moved onto today's date and written to both
     * world reference keys. It then notifies the user and reschedules every alarm. It runs only
     * when needsRecalculation returns true.
     */
    private void resetReferenceTimes() {

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The device's default zone is obtained through Calendar so the Joda and Calendar values
        // below agree; seconds are zeroed so stored times fall on whole minutes.
        DateTime currentTime = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).withSecondOfMinute(0);
        // Current reference time
        long referenceByzantineTime = defaultPreferences.getLong("pref_recalculated_world_ref_time_value", currentTime.getMillis());
        // Only the hour and minute of this instant are used below, so the date it was stored with
        // does not matter; a stored value at 06:45 on any day yields 06:45 today.
        DateTime referenceByzantineDate = new DateTime(referenceByzantineTime, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        SharedPreferences.Editor editor = defaultPreferences.edit();

        editor.putLong("pref_current_ref_time_value", currentTime.getMillis());

        // Calendar.getInstance starts from the current moment in the default zone, so the written
        // value carries today's date with the copied hour and minute, and its milliseconds are
        // left as they are.
        Calendar refTime = Calendar.getInstance();
        refTime.set(Calendar.HOUR_OF_DAY, referenceByzantineDate.getHourOfDay());
        refTime.set(Calendar.MINUTE, referenceByzantineDate.getMinuteOfHour());
        refTime.set(Calendar.SECOND, 0);
        // Both keys get the same instant, so the base world reference and its recalculated copy
        // start out equal.
        editor.putLong("pref_world_ref_time_value", refTime.getTimeInMillis());
        editor.putLong("pref_recalculated_world_ref_time_value", refTime.getTimeInMillis());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // any preference reads made by setAlarms below already see the new values.
        editor.apply();

        showSettingsChangedNotification();
        // Runs after the write and the notice, so schedules are built once the new reference times
        // are in place.
        AlarmManagerHelper.setAlarms(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Register screen on/off receiver when service starts
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // SCREEN_ON is only delivered to receivers registered at runtime, which is why
        // registration happens here rather than in the manifest; time, time-zone and date changes
        // are added so the same receiver also reacts to clock changes.
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        screenReceiver = new ScreenOnOffReceiver();
        // The registration lasts only as long as this service instance.
        registerReceiver(screenReceiver, filter);
        if (MyApplication.showDebugMessages) {
            Log.i(AlarmService.class.getSimpleName(), "Service created");
        }

        // Update Widget
        Intent clockIntent = new Intent(this, ByzantineClockWidget.class);
        // Explicit broadcast to the widget provider carrying the ids of all placed clock widgets
        // so each redraws; with no widgets placed the id array is empty.
        clockIntent.setAction("gr.dorvomex.athonitetime.widget.BYZANTINECLOCK_WIDGET_UPDATE");
        clockIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
                        new ComponentName(getApplication(), ByzantineClockWidget.class)));
        sendBroadcast(clockIntent);

        // Alarms are rescheduled every time the service is created, whatever intent caused the
        // creation.
        AlarmManagerHelper.setAlarms(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        if (screenReceiver != null) {
            // Removed before super.onDestroy so the receiver is not left registered on a destroyed
            // service context.
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // Checks run in a fixed order: a screen-on state wins over a settings change, which wins
        // over alarmType. An intent carrying none of these extras falls through to the maintenance
        // path at the end.
        if (intent != null) {
            String screenState = intent.getStringExtra(ScreenOnOffReceiver.SCREEN_STATE);
            // SETTINGS_CHANGED is both the extra's key and the value it must hold, compared
            // ignoring case.
            String changedSettings = intent.getStringExtra(ScreenOnOffReceiver.SETTINGS_CHANGED);
            if(screenState != null && screenState.equalsIgnoreCase(ScreenOnOffReceiver.SCREEN_STATE_ON)) {
                // Update Widget
                Intent clockIntent = new Intent(this, ByzantineClockWidget.class);
                clockIntent.setAction("gr.dorvomex.athonitetime.widget.BYZANTINECLOCK_WIDGET_UPDATE");
                clockIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                        AppWidgetManager.getInstance(this.getApplication()).getAppWidgetIds(
                                new ComponentName(this.getApplication(), ByzantineClockWidget.class)));
                // The widget refresh is broadcast before alarms are rescheduled.
                this.sendBroadcast(clockIntent);

                AlarmManagerHelper.setAlarms(getApplicationContext());
            }
            else if (changedSettings != null && changedSettings.equalsIgnoreCase(ScreenOnOffReceiver.SETTINGS_CHANGED)) {
                // Reference times are reset only when needsRecalculation allows it; otherwise a
                // settings change does nothing on this path.
                if(needsRecalculation()) {
                    resetReferenceTimes();
                }
            }
            else {
                final String alarmType = intent.getStringExtra("alarmType");
                // Any alarmType other than the two reserved values, compared ignoring case, counts
                // as a user alarm going off. A missing alarmType goes to the maintenance path
                // instead.
                if (alarmType != null && !alarmType.equalsIgnoreCase("maintenanceAlarm") && !alarmType.equalsIgnoreCase("DSTChangeAlarm")) {
                    // Fire Alarm
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Below Android 10 the alarm screen is started directly, inside a wake
                        // lock that is held only around the start call.
                        WakeLocker.acquire(getApplicationContext());
                        Intent alarmIntent = new Intent(getBaseContext(), AlarmScreenActivity.class);
                        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Copies every extra of the incoming intent, including id and alarmType,
                        // so the alarm screen receives the same data.
                        alarmIntent.putExtras(intent);
                        getApplication().startActivity(alarmIntent);
                        WakeLocker.release();
                    } else {
                        // From Android 10 on, starting activities from the background is
                        // restricted, so a notification pointing at the alarm screen is posted in
                        // addition to the direct start attempt.
                        Intent alarmIntent = new Intent(getBaseContext(), AlarmScreenActivity.class);
                        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        alarmIntent.putExtras(intent);

                        // Request code 0 with FLAG_UPDATE_CURRENT means a later alarm reuses this
                        // PendingIntent and overwrites its extras; onStartCommand builds the same
                        // one.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Notification notification = new AlarmNotificationHandler(MyApplication.mNotificationAlarmFired, intent, false, getApplicationContext()).createAlarmNotification(getBaseContext(), pendingIntent);

                        // Issue the notification
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // A fixed id from MyApplication, so a newer fired alarm replaces the
                        // previous notice.
                        mNotificationManager.notify(MyApplication.mNotificationAlarmFired, notification);

                        getApplication().startActivity(alarmIntent);
                    }

                    // -1 marks an intent without an alarm id; the database step is skipped then,
                    // but alarms are still rescheduled.
                    long alarmId = intent.getLongExtra("id", -1);

                    if (alarmId >= 0) {
                        AlarmDBHelper alarmDBHelper = AlarmDBHelper.getInstance(getApplicationContext());
                        AlarmModel alarmModel = alarmDBHelper.getAlarm(alarmId);

                        // Disable if not recurring weekly
                        if (!alarmModel.repeatWeekly) {
                            // A one-shot alarm is switched off once it fires; a weekly one stays
                            // enabled.
                            alarmModel.isEnabled = false;
                        }

                        //Update Db with disabled values
                        alarmModel.lastFiredSeconds = System.currentTimeMillis() / 1000;
                        // lastFiredSeconds is epoch seconds by integer division, so 12,345,678 ms
                        // becomes 12,345 s. It is set on the same model before the single update,
                        // so the enabled flag and the fire time are saved together.
                        alarmDBHelper.updateAlarm(alarmModel);

                        // Cancel the pending intent from both alarm manager & system
                        AlarmManagerHelper.cancelAlarm(getApplicationContext(), alarmModel);
                    }
                    // Reset all other alarms
                    AlarmManagerHelper.setAlarms(getApplicationContext());
                }
                else if (alarmType != null && alarmType.equalsIgnoreCase("DSTChangeAlarm")) {

                    // Shifts the stored world reference time by the size of the zone's offset
                    // change. This happens at most once per calendar day, and only when DST
                    // handling is on and the calculation type is not the default.
                    DateTimeZone tz = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
                    DateTime now = DateTime.now(tz);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    String calcType = preferences.getString("pref_byztime_calculation", "0");
                    // Only the string "0" counts as the default calculation; a missing preference
                    // also reads as "0", which keeps the shift off.
                    boolean isUsingDefaultCalculation = calcType.equalsIgnoreCase("0");
                    // A missing preference means DST handling is off.
                    boolean isDstEnabled = preferences.getBoolean("pref_dst_enabled", false);

                    // With no recorded change the default is one day ago, so the date test below
                    // passes on the first run.
                    final DateTime refTime = new DateTime(preferences.getLong("pref_last_dst_change_value",
                            now.minusDays(1).getMillis()),
                            DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

                    // If we on to a different Date now from the last saved DST change, did it change?
                    if (!refTime.toLocalDate().isEqual(now.toLocalDate()) && isDstEnabled && !isUsingDefaultCalculation) {
                        // Falls back to now when no world reference is stored.
                        DateTime recalculatedWorldRefTime = new DateTime(preferences.getLong("pref_world_ref_time_value",
                                now.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                        // Joda returns the given instant itself when the zone has no further
                        // transitions. The offset difference below is then zero, so the reference
                        // time stays unchanged.
                        DateTime nextTransition = new DateTime(tz.nextTransition(now.getMillis()));

                        // Check how much an hour changes
                        long dstOffsetChange = Math.abs(tz.getOffset(now.getMillis()) - tz.getOffset(nextTransition.getMillis() ));

                        // Example: an offset of +2h now and +3h after the next transition gives
                        // |7,200,000 − 10,800,000| = 3,600,000 ms. If now is on the standard
                        // offset, a stored 18:30 becomes 17:30; otherwise it becomes 19:30.
                        DateTime updatedWorldRefTime;
                        // If offset standard (shift back one hour | #winter)
                        if (tz.isStandardOffset(now.getMillis())) {
                            updatedWorldRefTime = recalculatedWorldRefTime.minus(dstOffsetChange);
                        }
                        else { // (shift forward one hour | #summer)
                            updatedWorldRefTime = recalculatedWorldRefTime.plus(dstOffsetChange);
                        }

                        // Only the shifted hour and minute are kept, placed on today's date.
                        Calendar newRecalculatedRefTime = Calendar.getInstance();
                        newRecalculatedRefTime.set(Calendar.HOUR_OF_DAY, updatedWorldRefTime.getHourOfDay());
                        newRecalculatedRefTime.set(Calendar.MINUTE, updatedWorldRefTime.getMinuteOfHour());
                        newRecalculatedRefTime.set(Calendar.SECOND, 0);

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("pref_world_ref_time_value", newRecalculatedRefTime.getTimeInMillis());


                        Calendar newRefTime = Calendar.getInstance();
                        newRefTime.set(Calendar.HOUR_OF_DAY, now.getHourOfDay());
                        newRefTime.set(Calendar.MINUTE, now.getMinuteOfHour());
                        newRefTime.set(Calendar.SECOND, 0);

                        // Records today's current minute as the last shift, so the date check
                        // blocks a second shift until the next calendar day.
                        editor.putLong("pref_last_dst_change_value", newRefTime.getTimeInMillis());
                        editor.apply();
                    }
                    // Alarms are rescheduled whether or not a shift was made.
                    AlarmManagerHelper.setAlarms(getApplicationContext());
                } else {
                    // Reset all other alarms
                    AlarmManagerHelper.setAlarms(getApplicationContext());

                    // Now that current hour has been updated in db, update the new reference hour = display time
                    // If we need recalculation of ref times
                    if(needsRecalculation()) {
                        resetReferenceTimes();
                    }
                    else {
                        // Rebuilds the recalculated world reference. The stored ByzantineTime
                        // reference, or the live value when none is stored, gives an hour and
                        // minute; these are placed on today's date in the local zone and converted
                        // by getWorldTime. That hour and minute are then written onto today's
                        // date. setAlarms above has already run, so any reads it made saw the
                        // earlier value.
                        DateTimeZone tz = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
                        DateTime now = DateTime.now(tz);

                        // Get byzantine time
                        ByzantineTime byzantineTime = ByzantineTime.newInstance(getApplicationContext());
                        // Get reference Byzantine time (HH:mm will always be fixed for any given date)
                        long referenceByzantineTime = byzantineTime.getByzantineTime().getMillis();
                        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // The stored reference wins; the live ByzantineTime value is only the
                        // fallback.
                        referenceByzantineTime = defaultPreferences.getLong("pref_byzantine_ref_time_value", referenceByzantineTime);

                        // The hour and minute are read in UTC, not the local zone, so a value at
                        // 03:15 UTC gives 03:15 whatever the device zone. If that time falls in
                        // today's DST gap in the local zone, the Joda constructor below throws
                        // IllegalInstantException.
                        DateTime referenceByzantineDate = new DateTime(referenceByzantineTime, DateTimeZone.UTC);
                        // Get exact minute
                        DateTime refTime = new DateTime(now.getYear(),
                                now.getMonthOfYear(),
                                now.getDayOfMonth(),
                                referenceByzantineDate.getHourOfDay(),
                                referenceByzantineDate.getMinuteOfHour(), 0, tz);

                        // Only the hour and minute of the converted time are kept below.
                        DateTime refWorldTime = byzantineTime.getWorldTime(refTime);

                        Calendar reloadRefTime = Calendar.getInstance();
                        reloadRefTime.set(Calendar.HOUR_OF_DAY, refWorldTime.getHourOfDay());
                        reloadRefTime.set(Calendar.MINUTE, refWorldTime.getMinuteOfHour());
                        reloadRefTime.set(Calendar.SECOND, 0);

                        // A fresh editor on the same default preferences; apply makes the value
                        // visible in memory at once.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putLong("pref_recalculated_world_ref_time_value", reloadRefTime.getTimeInMillis());
                        editor.apply();
                    }
                }
            }
        }
    }

    /**
     * On API 26 and later, runs the same dispatch as onHandleWork, but on the main thread.
     * Below API 26 the intent is queued by the parent and handled only in onHandleWork.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This block copies onHandleWork's branches and their order; editing one copy leaves the
        // other path unchanged.
        if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String screenState = intent.getStringExtra(ScreenOnOffReceiver.SCREEN_STATE);
            String changedSettings = intent.getStringExtra(ScreenOnOffReceiver.SETTINGS_CHANGED);

            if(screenState != null && screenState.equalsIgnoreCase(ScreenOnOffReceiver.SCREEN_STATE_ON)) {

                // Update Widget
                Intent clockIntent = new Intent(this, ByzantineClockWidget.class);
                clockIntent.setAction("gr.dorvomex.athonitetime.widget.BYZANTINECLOCK_WIDGET_UPDATE");
                clockIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                        AppWidgetManager.getInstance(this.getApplication()).getAppWidgetIds(
                                new ComponentName(this.getApplication(), ByzantineClockWidget.class)));
                this.sendBroadcast(clockIntent);

                // new Handler() binds to the main looper, since onStartCommand runs on the main
                // thread. setAlarms therefore runs one second after the widget broadcast, not
                // right away as in onHandleWork.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        AlarmManagerHelper.setAlarms(getApplicationContext());
                    }
                }, 1000);
            }
            else if (changedSettings != null && changedSettings.equalsIgnoreCase(ScreenOnOffReceiver.SETTINGS_CHANGED)) {
                if(needsRecalculation()) {
                    resetReferenceTimes();
                }
            }
            else {
                final String alarmType = intent.getStringExtra("alarmType");
                // Same alarmType rules as in onHandleWork; here the database read and update below
                // run on the main thread.
                if(alarmType != null && ! alarmType.equalsIgnoreCase("maintenanceAlarm") && ! alarmType.equalsIgnoreCase("DSTChangeAlarm")) {
                    // Fire Alarm
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Same wake lock pattern as in onHandleWork: acquired just for the direct
                        // start and released right after it.
                        WakeLocker.acquire(getApplicationContext());
                        Intent alarmIntent = new Intent(getBaseContext(), AlarmScreenActivity.class);
                        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        alarmIntent.putExtras(intent);
                        getApplication().startActivity(alarmIntent);
                        WakeLocker.release();
                    } else {
                        Intent alarmIntent = new Intent(getBaseContext(), AlarmScreenActivity.class);
                        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        alarmIntent.putExtras(intent);

                        // Same request code and target as the PendingIntent in onHandleWork, so
                        // the two paths overwrite each other's extras.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Notification notification = new AlarmNotificationHandler(MyApplication.mNotificationAlarmFired, intent, false, getApplicationContext()).createAlarmNotification(getBaseContext(), pendingIntent);

                        // Issue the notification
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Shares the fixed notification id with onHandleWork, so either path
                        // replaces the other's notice.
                        mNotificationManager.notify(MyApplication.mNotificationAlarmFired, notification);

                        getApplication().startActivity(alarmIntent);
                    }

                    // -1 marks a missing id, in which case the database step is skipped.
                    long alarmId = intent.getLongExtra("id", -1);

                    if(alarmId >= 0) {
                        AlarmDBHelper alarmDBHelper = AlarmDBHelper.getInstance(getApplicationContext());
                        AlarmModel alarmModel = alarmDBHelper.getAlarm(alarmId);

                        // Disable if not recurring weekly
                        if(!alarmModel.repeatWeekly) {
                            alarmModel.isEnabled = false;
                        }

                        //Update Db with disabled and last fired values
                        alarmModel.lastFiredSeconds = System.currentTimeMillis() / 1000;
                        // The disabled flag and the fire time are saved in one update before
                        // cancelAlarm and setAlarms run.
                        alarmDBHelper.updateAlarm(alarmModel);

                        // Cancel the pending intent from both alarm manager & system
                        AlarmManagerHelper.cancelAlarm(getApplicationContext(), alarmModel);
                    }
                    // Reset all other alarms
                    AlarmManagerHelper.setAlarms(getApplicationContext());

                    // Logged only when debug messages are switched on in MyApplication.
                    if (MyApplication.showDebugMessages) Log.d(AlarmJobIntentService.class.getSimpleName(),
                            "Alarm canceled and I'm still alive");
                }
                else if (alarmType != null && alarmType.equalsIgnoreCase("DSTChangeAlarm")) {

                    // Same once-per-day DST shift as in onHandleWork, with the same preference
                    // keys and defaults.
                    DateTimeZone tz = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
                    DateTime now = DateTime.now(tz);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    String calcType = preferences.getString("pref_byztime_calculation", "0");
                    boolean isUsingDefaultCalculation = calcType.equalsIgnoreCase("0");
                    boolean isDstEnabled = preferences.getBoolean("pref_dst_enabled", false);

                    final DateTime refTime = new DateTime(preferences.getLong("pref_last_dst_change_value",
                            now.minusDays(1).getMillis()),
                            DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

                    // If we on to a different Date now from the last saved DST change, did it change?
                    if (!refTime.toLocalDate().isEqual(now.toLocalDate()) && isDstEnabled && !isUsingDefaultCalculation) {
                        DateTime recalculatedWorldRefTime = new DateTime(preferences.getLong("pref_world_ref_time_value",
                                now.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                        // Only this DateTime's milliseconds are used, so the zone it is built in
                        // does not matter.
                        DateTime nextTransition = new DateTime(tz.nextTransition(now.getMillis()));

                        // Check how much an hour changes
                        long dstOffsetChange = Math.abs(tz.getOffset(now.getMillis()) - tz.getOffset(nextTransition.getMillis()));

                        // A standard offset now subtracts the change; a daylight offset adds it.
                        DateTime updatedWorldRefTime;
                        // If offset standard (shift back one hour | #winter)
                        if (tz.isStandardOffset(now.getMillis())) {
                            updatedWorldRefTime = recalculatedWorldRefTime.minus(dstOffsetChange);
                        }
                        else { // (shift forward one hour | #summer)
                            updatedWorldRefTime = recalculatedWorldRefTime.plus(dstOffsetChange);
                        }

                        Calendar newRecalculatedRefTime = Calendar.getInstance();
                        newRecalculatedRefTime.set(Calendar.HOUR_OF_DAY, updatedWorldRefTime.getHourOfDay());
                        newRecalculatedRefTime.set(Calendar.MINUTE, updatedWorldRefTime.getMinuteOfHour());
                        newRecalculatedRefTime.set(Calendar.SECOND, 0);

                        SharedPreferences.Editor editor = preferences.edit();
                        // Only the world reference is shifted; the recalculated key is left as it
                        // was.
                        editor.putLong("pref_world_ref_time_value", newRecalculatedRefTime.getTimeInMillis());


                        Calendar newRefTime = Calendar.getInstance();
                        newRefTime.set(Calendar.HOUR_OF_DAY, now.getHourOfDay());
                        newRefTime.set(Calendar.MINUTE, now.getMinuteOfHour());
                        newRefTime.set(Calendar.SECOND, 0);

                        editor.putLong("pref_last_dst_change_value", newRefTime.getTimeInMillis());
                        editor.apply();
                    }
                    // Alarms are rescheduled whether or not a shift was made.
                    AlarmManagerHelper.setAlarms(getApplicationContext());
                }
                else {
                    // Reset all other alarms
                    AlarmManagerHelper.setAlarms(getApplicationContext());

                    // Now that current hour has been updated in db, update the new reference hour = display time
                    // If we need recalculation of ref times
                    if(needsRecalculation()) {
                        resetReferenceTimes();
                    }
                    else {
                        // Same reference recomputation as the maintenance path in onHandleWork,
                        // run after setAlarms.
                        DateTimeZone tz = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
                        DateTime now = DateTime.now(tz);

                        // Get byzantine time
                        ByzantineTime byzantineTime = ByzantineTime.newInstance(getApplicationContext());
                        // Get reference Byzantine time (HH:mm will always be fixed for any given date)
                        long referenceByzantineTime = byzantineTime.getByzantineTime().getMillis();
                        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        referenceByzantineTime = defaultPreferences.getLong("pref_byzantine_ref_time_value", referenceByzantineTime);

                        // Read in UTC for the same reason as in onHandleWork; a local-time DST gap
                        // in the constructor below throws there too.
                        DateTime referenceByzantineDate = new DateTime(referenceByzantineTime, DateTimeZone.UTC);
                        // Get exact minute
                        DateTime refTime = new DateTime(now.getYear(),
                                now.getMonthOfYear(),
                                now.getDayOfMonth(),
                                referenceByzantineDate.getHourOfDay(),
                                referenceByzantineDate.getMinuteOfHour(), 0, tz);

                        DateTime refWorldTime = byzantineTime.getWorldTime(refTime);

                        Calendar reloadRefTime = Calendar.getInstance();
                        reloadRefTime.set(Calendar.HOUR_OF_DAY, refWorldTime.getHourOfDay());
                        reloadRefTime.set(Calendar.MINUTE, refWorldTime.getMinuteOfHour());
                        reloadRefTime.set(Calendar.SECOND, 0);

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putLong("pref_recalculated_world_ref_time_value", reloadRefTime.getTimeInMillis());
                        // Written without a following setAlarms call, so a rescheduling only reads
                        // it on a later pass.
                        editor.apply();
                    }
                }
            }
        }
        // Called on every start, after any handling above, and its result is returned unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Gates both resetReferenceTimes calls. As written it returns false, so the settings-change
     * path writes nothing and the maintenance path always takes its recomputation branch.
     */
    private boolean needsRecalculation() {
        return false;
    }
}
