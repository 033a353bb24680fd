/*
 * Checks where AlarmManagerHelper schedules alarms, using Robolectric's AlarmManager shadow. Each
 * test starts with setUp, which moves to a fixed-offset zone where it is about noon and gives a
 * fresh alarm database. A test then inserts alarms, triggers scheduling through setAlarms or a
 * boot broadcast, and finds each alarm's trigger time by the ID extra of its saved intent. The
 * static helpers are public so that other tests can reuse them.
 */
package gr.dorvomex.athonitetime.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;
import androidx.work.WorkManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.utils.time.ByzantineTime;

@RunWith(AppTestRunner.class)
public class AlarmManagerHelperTest {

    /**
     * Captured when the instance is created, so it holds the zone from before setUp changes it.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;
    private AlarmDBHelper db;

    /**
     * Robolectric keeps static fields from test to test: the alarm database helper is made anew
     * for this test's app, and the lock screen work that the app's start enqueued is cancelled
     * so that it does not reschedule alarms while the test runs.
     */
    public static AlarmDBHelper freshAlarmDatabase(Application app) throws Exception {
        // Waits at most 10 seconds for the cancellation. A timeout throws and fails the test.
        WorkManager.getInstance(app).cancelAllWork().getResult().get(10, TimeUnit.SECONDS);
        Field instance = AlarmDBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AlarmDBHelper.getInstance(app);
    }

    /** A zone without daylight saving in which it is now about noon, so today lasts the test. */
    public static void useZoneAtNoon() {
        // The offset makes the local hour 12. For example, at 09:xx UTC the zone is "GMT+03:00",
        // and at 23:xx UTC it is "GMT-11:00". The range is −11 to +12.
        int offset = 12 - new DateTime(DateTimeZone.UTC).getHourOfDay();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset)));
    }

    /** The trigger time of the alarm with this id, to the minute, or null if it is not scheduled. */
    public static DateTime scheduledAt(Application app, long id) {
        ScheduledAlarm alarm = scheduled(app, id);
        // The trigger time is read in the current default zone and cut to the minute, so
        // comparisons ignore seconds.
        return alarm == null ? null : toMinute(new DateTime(alarm.getTriggerAtMs(), zone()));
    }

    public static DateTimeZone zone() {
        return DateTimeZone.forTimeZone(TimeZone.getDefault());
    }

    public static DateTime toMinute(DateTime time) {
        return time.withSecondOfMinute(0).withMillisOfSecond(0);
    }

    private static ScheduledAlarm scheduled(Application app, long id) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Intents without the ID extra read as −1. The first match is returned.
            if (shadowOf(alarm.operation).getSavedIntent().getLongExtra(AlarmManagerHelper.ID, -1) == id) {
                return alarm;
            }
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        // Being near noon lets the tests move an hour either way without crossing midnight.
        useZoneAtNoon();
        app = RuntimeEnvironment.getApplication();
        db = freshAlarmDatabase(app);
    }

    @After
    public void tearDown() {
        // Restores the zone that useZoneAtNoon replaced.
        TimeZone.setDefault(savedZone);
    }

    private long addAlarm(String name, boolean weekly, int hour, int minute, long lastFiredSeconds) {
        AlarmModel alarm = new AlarmModel(app);
        alarm.name = name;
        alarm.isByzantineTime = false;
        alarm.repeatWeekly = weekly;
        // The alarm is set for today's weekday only.
        alarm.setRepeatingDay(today(), weekly);
        alarm.setWorldTimeLocal(hour, minute);
        alarm.lastFiredSeconds = lastFiredSeconds;
        db.createAlarm(alarm);
        // The id is found by name, so names must differ from every other alarm's, the default ones
        // included.
        return idOf(name);
    }

    private long idOf(String name) {
        for (AlarmModel alarm : db.getAlarms()) {
            if (alarm.name.equals(name)) return alarm.id;
        }
        throw new AssertionError(name);
    }

    private static int today() {
        // Calendar counts Sunday as 1 through Saturday as 7, so this gives 0 for Sunday through 6
        // for Saturday.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    @Test
    public void bootSchedulesTheEnabledAlarmsByzantineOnesOnTheirWorldTime() throws Exception {
        // A weekly Byzantine alarm for the day after tomorrow; its world time is stale on purpose
        AlarmModel alarm = new AlarmModel(app);
        alarm.name = "Όρθρος Κυριακής";
        alarm.repeatWeekly = true;
        // The modulo wraps the week. For example, Saturday (6) plus 2 gives Monday (1).
        alarm.setRepeatingDay((today() + 2) % 7, true);
        alarm.byzantineHour = 10;
        alarm.byzantineMinute = 30;
        db.createAlarm(alarm);
        long id = idOf(alarm.name);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Gives the boot receiver time to run on the main looper.
        Launcher.idle(100);

        DateTime now = DateTime.now(zone());
        // The expected world time is Byzantine 10:30 converted for today, then placed two days
        // ahead.
        DateTime world = ByzantineTime.newInstance(app).getWorldTime(now.withTime(10, 30, 0, 0));
        DateTime expected = now.withTime(world.getHourOfDay(), world.getMinuteOfHour(), 0, 0).plusDays(2);
        assertEquals(expected, scheduledAt(app, id));
        // Scheduling also stores the computed world hour in the database.
        assertEquals(world.getHourOfDay(), db.getAlarm(id).timeHour);
        assertNotNull(scheduled(app, id).getAlarmClockInfo());
        // the upkeep alarm at midnight, exact even while the device idles; the default alarms are off
        ScheduledAlarm maintenance = scheduled(app, idOf(AlarmModel.MAINTENANCE_ALARM_NAME));
        // The upkeep alarm is due at the next local midnight.
        assertEquals(now.plusDays(1).withTimeAtStartOfDay(), toMinute(new DateTime(maintenance.getTriggerAtMs(), zone())));
        assertTrue(maintenance.isAllowWhileIdle());
        // The default alarm named "Εσπερινός" stays unscheduled.
        assertNull(scheduledAt(app, idOf("Εσπερινός")));
    }

    @Test
    public void weeklyAlarmFiresOnTheNextSelectedDay() {
        DateTime now = DateTime.now(zone());
        DateTime later = now.plusHours(1);
        DateTime earlier = now.minusHours(1);
        DateTime soon = now.plusMinutes(2);
        long laterId = addAlarm("later today", true, later.getHourOfDay(), later.getMinuteOfHour(), 0);
        long earlierId = addAlarm("earlier today", true, earlier.getHourOfDay(), earlier.getMinuteOfHour(), 0);
        // This alarm is due in two minutes, but today's firing is recorded in lastFiredSeconds.
        long firedNow = addAlarm("just fired", true, soon.getHourOfDay(), soon.getMinuteOfHour(), now.getMillis() / 1000);

        AlarmManagerHelper.setAlarms(app);

        assertEquals(toMinute(later), scheduledAt(app, laterId));
        // A weekly alarm whose time has passed today moves to the same weekday next week, as does
        // the already-fired one.
        assertEquals(toMinute(earlier).plusWeeks(1), scheduledAt(app, earlierId));
        assertEquals(toMinute(soon).plusWeeks(1), scheduledAt(app, firedNow));
    }

    @Test
    public void oneShotAlarmFiresTodayOrElseTomorrow() {
        // commit writes synchronously, so setAlarms reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_hide_alarm_icon", true).commit();
        DateTime now = DateTime.now(zone());
        DateTime later = now.plusHours(1);
        DateTime earlier = now.minusHours(1);
        long laterId = addAlarm("later today", false, later.getHourOfDay(), later.getMinuteOfHour(), 0);
        long earlierId = addAlarm("earlier today", false, earlier.getHourOfDay(), earlier.getMinuteOfHour(), 0);

        AlarmManagerHelper.setAlarms(app);

        assertEquals(toMinute(later), scheduledAt(app, laterId));
        // A one-shot alarm whose time has passed moves to the same time tomorrow.
        assertEquals(toMinute(earlier).plusDays(1), scheduledAt(app, earlierId));
        // with the status bar icon hidden: no alarm clock, but exact while idle
        assertNull(scheduled(app, laterId).getAlarmClockInfo());
        assertTrue(scheduled(app, laterId).isAllowWhileIdle());
    }
}
