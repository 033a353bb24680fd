/*
 * Schedules alarm-clock alarms from the alarm database through the system AlarmManager, and
 * re-schedules them whenever this receiver gets a broadcast. setAlarms first cancels the pending
 * intent of each enabled alarm through cancelAlarms. It then recomputes and saves the times of
 * Byzantine alarms, reloads the list, and for each enabled alarm works out the next firing date
 * and passes it to scheduleAlarm with a PendingIntent from createAlarmIntent. When the DST
 * preference is on, it then calls scheduleDstChangeAlarm, which uses two stored preference values
 * to decide whether to add a DST-change alarm. onReceive runs setAlarms for every action and, on
 * boot completion, also starts AlarmService.
 */
package gr.dorvomex.athonitetime.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;
import gr.dorvomex.athonitetime.widget.ScreenOnOffReceiver;

import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * AlarmManagerHelper
 * This class creates, cancels and reschedules alarms for alarm clock
 * Also manages receive broadcasts for start on boot/start service
 */

public class AlarmManagerHelper extends BroadcastReceiver {

    /**
     * Extra keys shared with the code that reads the AlarmService intent; ALARM_TYPE carries one
     * of the three type values that follow it.
     */
    public static final String ALARM_TYPE = "alarmType";
    public static final String REGULAR_ALARM = "regularAlarm";
    public static final String DST_CHANGE_ALARM = "DSTChangeAlarm";
    public static final String MAINTENANCE_ALARM = "maintenanceAlarm";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String RINGTONE = "ringtone";
    public static final String RINGTONE_VOLUME = "ringtoneVolume";
    public static final String RINGTONE_EXTERNAL_URI = "ringtoneExternalURI";
    public static final String TIME_HOUR = "timeHour";
    public static final String TIME_MINUTE = "timeMinute";
    public static final String BYZANTINE_HOUR = "byzantineHour";
    public static final String BYZANTINE_MINUTE = "byzantineMinute";
    public static final String IS_BYZANTINE = "isByzantine";


    /**
     * Acts only when TimeUtils.hasDSTChange reports a change for now, or when the zone's
     * standard-offset status differs between the last recorded DST change and now. It also needs
     * that last change to fall on a date other than today. It then schedules at most one
     * DST-change alarm and records its time in pref_next_scheduled_dst_change_value.
     */
    private static void scheduleDstChangeAlarm(Context context) {
        DateTimeZone dtz = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
        DateTime worldTime = DateTime.now(dtz);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored value, the default of one day before now guarantees the same-date check
        // below passes.
        DateTime lastDistChangeTime = new DateTime(sharedPreferences.getLong("pref_last_dst_change_value", worldTime.minusDays(1).getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        boolean handleAlarm = false;

        if (TimeUtils.hasDSTChange(worldTime) != 0 || (dtz.isStandardOffset(lastDistChangeTime.getMillis()) != dtz.isStandardOffset(worldTime.getMillis()))) {
            // A DST change already recorded for today's local date stops all further work.
            if (!lastDistChangeTime.toLocalDate().isEqual(worldTime.toLocalDate())) {
                DateTime nextScheduledDSTChange = new DateTime(sharedPreferences.getLong("pref_next_scheduled_dst_change_value", worldTime.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                DateTime nextDSTTransition = new DateTime(dtz.nextTransition(worldTime.getMillis()));
                // Case one: the zone's next transition is later today.
                if (nextDSTTransition.toLocalDate().isEqual(worldTime.toLocalDate()) && nextDSTTransition.isAfter(worldTime)) {
                    // only schedule if the transition is later than the already scheduled change
                    if (nextDSTTransition.plusMinutes(1).isAfter(nextScheduledDSTChange.getMillis())) {
                        // Example: a transition at 03:00 gives a target of 03:01, which is used
                        // only if it is after the stored next-scheduled time.
                        handleAlarm = true;
                        worldTime = nextDSTTransition.plusMinutes(1);
                    } else {
                        worldTime = new DateTime(nextScheduledDSTChange);
                    }
                } else if ((dtz.isStandardOffset(lastDistChangeTime.getMillis()) != dtz.isStandardOffset(worldTime.getMillis())) && !nextScheduledDSTChange.isAfter(worldTime)) {
                    handleAlarm = true;
                    worldTime = worldTime.plusMinutes(2);
                } else {
                    worldTime = new DateTime(nextScheduledDSTChange);
                }
                if (handleAlarm) {
                    AlarmModel defaultAlarm = new AlarmModel(AlarmModel.DST_CHANGE_ALARM_NAME, false, true, false, context);
                    PendingIntent pendingIntent = createAlarmIntent(context, defaultAlarm);

                    // Only hour, minute and second are copied, so the target stays on today's date
                    // in the device's default time zone.
                    Calendar targetCal = Calendar.getInstance();
                    targetCal.set(Calendar.HOUR_OF_DAY, worldTime.getHourOfDay());
                    targetCal.set(Calendar.MINUTE, worldTime.getMinuteOfHour());
                    targetCal.set(Calendar.SECOND, 0);

                    scheduleAlarm(context, targetCal, pendingIntent, defaultAlarm);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Stored so that later calls compare against it in the checks above and do not
                    // schedule the same change twice.
                    editor.putLong("pref_next_scheduled_dst_change_value", targetCal.getTimeInMillis());
                    editor.commit();
                }
            }
        }
    }

    /**
     * The request code is the alarm id cast to int. PendingIntent matching ignores extras, so
     * rebuilding the intent for the same id yields the same PendingIntent, which lets cancel calls
     * find it and lets FLAG_UPDATE_CURRENT refresh the extras.
     */
    private static PendingIntent createAlarmIntent(Context context, AlarmModel alarm) {
        if (MyApplication.showDebugMessages) {
            Log.i("AlarmManagerHelper", "Creating intent for: " + alarm.name);
        }
        Intent myIntent = new Intent(context, AlarmService.class);
        myIntent.putExtra(ID, alarm.id);
        // The maintenance check comes first, so an alarm that reports both kinds is tagged
        // MAINTENANCE_ALARM.
        if (alarm.isMaintenanceAlarm()) {
            myIntent.putExtra(ALARM_TYPE, MAINTENANCE_ALARM);
        } else if (alarm.isDSTChangeAlarm()) {
            myIntent.putExtra(ALARM_TYPE, DST_CHANGE_ALARM);
        } else {
            myIntent.putExtra(ALARM_TYPE, REGULAR_ALARM);
        }
        myIntent.putExtra(ID, alarm.id);
        myIntent.putExtra(NAME, alarm.name);
        myIntent.putExtra(TIME_HOUR, alarm.timeHour);
        myIntent.putExtra(TIME_MINUTE, alarm.timeMinute);
        myIntent.putExtra(BYZANTINE_HOUR, alarm.byzantineHour);
        myIntent.putExtra(BYZANTINE_MINUTE, alarm.byzantineMinute);
        myIntent.putExtra(IS_BYZANTINE, alarm.isByzantineTime);
        myIntent.putExtra(RINGTONE, alarm.ringtone);
        myIntent.putExtra(RINGTONE_VOLUME, alarm.ringtoneVolume);
        myIntent.putExtra(RINGTONE_EXTERNAL_URI, alarm.externalRingtoneURI);

        // pending intent for alarm manager to launch alarm service
        return PendingIntent.getService(context, (int) alarm.id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * On API 26 and above, nothing is started unless the alarm foreground-service preference is
     * enabled.
     */
    private void startAlarmService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Running on pre-api 26, start service the old way
            context.startService(intent);
        } else {
            // Running on APIs 26+
            // Only start service if preference is enabled
            if (MyApplication.isAlarmForegroundServiceEnabled(context.getApplicationContext())) {
                context.startForegroundService(intent);
            }
        }
    }

    /**
     * A null alarm is ignored. Cancelling works because createAlarmIntent rebuilds a PendingIntent
     * that matches the scheduled one by request code and target service.
     */
    public static void cancelAlarm(Context context, AlarmModel alarm) {
        if (alarm != null) {
            // cancel scheduled alarm intent
            PendingIntent pendingIntent = createAlarmIntent(context, alarm);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Only alarms marked enabled are cancelled; anything still scheduled for a disabled alarm is
     * left in place.
     */
    public static void cancelAlarms(Context context) {
        // get list of enabled alarms from db
        AlarmDBHelper dbHelper = AlarmDBHelper.getInstance(context);
        List<AlarmModel> alarms = dbHelper.getAlarms();
        if (alarms != null) {

            // cancel every enabled alarm
            for (AlarmModel alarm : alarms) {
                if (alarm.isEnabled) {

                    // cancel scheduled alarm intent
                    PendingIntent pendingIntent = createAlarmIntent(context, alarm);

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                }
            }
        }
    }

    /**
     * Picks the AlarmManager call by API level and alarm kind. Maintenance and DST alarms always
     * use an exact wakeup. Regular alarms use setAlarmClock on API 21 and above unless the alarm
     * icon is hidden.
     */
    private static void scheduleAlarm(Context context, Calendar targetCal, PendingIntent pendingIntent, AlarmModel alarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        boolean isAlarmIconHidden = MyApplication.isAlarmIconHidden(context.getApplicationContext());
        // schedule alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For maintenance or DST change alarms use setExactAndAllowWhileIdle
            if (alarm.isMaintenanceOrDSTChangeAlarm()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
            } else if (!isAlarmIconHidden) {
                // normally the status bar alarm icon would appear when using setAlarmClock()
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(targetCal.getTimeInMillis(), pendingIntent), pendingIntent);
            } else {
                // For non maintenance alarms use setExactAndAllowWhileIdle
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // For maintenance or DST change alarms use setExact
            if (alarm.isMaintenanceOrDSTChangeAlarm()) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
            } else if (!isAlarmIconHidden) {
                // normally the status bar alarm icon would appear when using setAlarmClock()
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(targetCal.getTimeInMillis(), pendingIntent), pendingIntent);
            } else {
                // For non maintenance alarms use setExact
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and 20 every alarm kind uses setExact. Below API 19, set is already exact.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
        }

        if (MyApplication.showDebugMessages) {
            Log.i("AlarmManagerHelper", "Setting Alarm for: " + targetCal.toString());
        }
    }

    /**
     * Order matters here: cancelling first clears previously scheduled intents, and the Byzantine
     * readjustment is saved before the list is reloaded, so scheduling reads the updated hour and
     * minute.
     */
    public static void setAlarms(Context context) {
        cancelAlarms(context);
        AlarmDBHelper dbHelper = AlarmDBHelper.getInstance(context);
        List<AlarmModel> alarms = dbHelper.getAlarms();
        if (alarms == null) return;
        for (AlarmModel alarm : alarms) {
            alarm.readjustWorldTimeIfAlarmIsByzantine();
            dbHelper.updateAlarm(alarm);
        }
        alarms = dbHelper.getAlarms();
        if (alarms == null) return;
        for (AlarmModel alarm : alarms) {
            if (alarm.isEnabled) {
                PendingIntent pendingIntent = createAlarmIntent(context, alarm);

                // Starts from today at the alarm's hour and minute; the day offsets below are
                // added to this and removed from it.
                Calendar targetCal = Calendar.getInstance();
                targetCal.set(Calendar.HOUR_OF_DAY, alarm.timeHour);
                targetCal.set(Calendar.MINUTE, alarm.timeMinute);
                targetCal.set(Calendar.SECOND, 0);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the repeating-day index i -
                // 1 is 0 for Sunday.
                int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int nowMinutes = Calendar.getInstance().get(Calendar.MINUTE);
                // if alarm has repeat days, check every day to see next occurrence is this week or next
                if (alarm.repeatWeekly) {
                    boolean isNextAlarmThisWeek = false;
                    // First pass: the earliest selected day from today through Saturday whose time
                    // is still ahead.
                    for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
                        final int alarmDaySelected = i - 1;
                        if (alarm.getRepeatingDay(alarmDaySelected)) {

                            if (i >= nowDay) {
                                // Today is skipped when its alarm minute has already been reached,
                                // counting an exact match as passed.
                                if (i == nowDay && (alarm.timeHour < nowHour || ((alarm.timeHour == nowHour && alarm.timeMinute <= nowMinutes)))) {
                                    continue;
                                } else if (i == nowDay && alarm.timeHour == nowHour && alarm.timeMinute <= nowMinutes) {
                                    continue;

                                }
                                // Example: today is Tuesday (3) and Thursday (5) is selected, so
                                // the target moves forward 2 days.
                                targetCal.add(Calendar.DAY_OF_YEAR, i - nowDay);
                                // Non-maintenance alarms are scheduled only if the target is at
                                // least 180000 ms (3 minutes) after lastFiredSeconds, scaled by
                                // 1000 to milliseconds.
                                if (alarm.isMaintenanceAlarm() || (targetCal.getTimeInMillis() - (alarm.lastFiredSeconds * 1000L) >= 180000L)) {
                                    isNextAlarmThisWeek = true;
                                    scheduleAlarm(context, targetCal, pendingIntent, alarm);
                                    break;
                                }
                                // Undoes the shift when the 3-minute check fails, so the next day
                                // tried starts again from today.
                                targetCal.add(Calendar.DAY_OF_YEAR, nowDay - i);
                            }

                        }
                    }


                    // Second pass: the earliest selected day up to and including today, moved one
                    // week on. Example: today is Thursday (5) and only Monday (2) is set, so i
                    // becomes 9 and the target moves 4 days ahead to next Monday.
                    if (!isNextAlarmThisWeek) {
                        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
                            final int alarmDaySelected = i - 1;
                            if (alarm.getRepeatingDay(alarmDaySelected)) {
                                // Including today means a today-only alarm whose time has passed
                                // lands exactly seven days later.
                                if (i <= nowDay) {
                                    if (alarm.repeatWeekly) {
                                        i = i + 7;
                                    }
                                    targetCal.add(Calendar.DAY_OF_YEAR, i - nowDay);
                                    scheduleAlarm(context, targetCal, pendingIntent, alarm);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // otherwise add time to set alarm for tomorrow
                    if (alarm.timeHour < nowHour || ((alarm.timeHour == nowHour && alarm.timeMinute <= nowMinutes))) {
                        targetCal.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    scheduleAlarm(context, targetCal, pendingIntent, alarm);
                }
            }

        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The DST alarm is scheduled unless the preference has been turned off; a missing value
        // counts as on.
        if (sharedPreferences.getBoolean("pref_dst_enabled", true)) {
            scheduleDstChangeAlarm(context);
        }

    }

    /**
     * setAlarms runs before the action is inspected, so every broadcast this receiver gets
     * re-schedules all alarms.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // set all alarms from db
        setAlarms(context);
        if (MyApplication.showDebugMessages) {
            Log.i("AlarmManagerHelper", "Received action: " + intent.getAction());
        }
        // After boot, AlarmService is also started with the screen state set to on, subject to the
        // API 26 preference in startAlarmService.
        if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            Intent myIntent = new Intent(context, AlarmService.class);
            myIntent.putExtra(ScreenOnOffReceiver.SCREEN_STATE, ScreenOnOffReceiver.SCREEN_STATE_ON);
            startAlarmService(context, myIntent);
        }
    }
}
