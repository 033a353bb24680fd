/*
 * Drives AlarmService through Robolectric with each alarm type passed in the ALARM_TYPE extra, and
 * checks what it leaves behind. A fired user alarm should open the alarm screen and post a
 * notification. The daylight-saving and maintenance alarms should change stored preferences, and
 * the foreground preference should keep the service running with broadcast listeners. setUp fixes
 * the default zone through AlarmManagerHelperTest.useZoneAtNoon and opens a fresh alarm database
 * and the default preferences. tearDown puts back the zone captured before setUp, so later test
 * classes see the original default.
 */
package gr.dorvomex.athonitetime.alarm;

import static gr.dorvomex.athonitetime.alarm.AlarmManagerHelperTest.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.TimeZone;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.ui.alarm.AlarmScreenActivity;
import gr.dorvomex.athonitetime.ui.settings.SettingsActivity;
import gr.dorvomex.athonitetime.widget.ScreenOnOffReceiver;

@RunWith(AppTestRunner.class)
public class AlarmServiceTest {

    /**
     * Captured when the test instance is built, before setUp changes the default zone, so tearDown
     * can restore it.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;
    private AlarmDBHelper db;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AlarmManagerHelperTest.useZoneAtNoon();
        app = RuntimeEnvironment.getApplication();
        // The one-shot test reads the last row of this database back as the alarm it just created,
        // so it needs the database that freshAlarmDatabase returns.
        db = AlarmManagerHelperTest.freshAlarmDatabase(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Builds and creates the service, then sends one start command (flags 0, start id 1) whose
     * intent carries the given alarm type, as a scheduled alarm would. The controller is returned
     * so callers can reach the service instance.
     */
    private ServiceController<AlarmService> start(String alarmType) {
        return Robolectric.buildService(AlarmService.class,
                new Intent(app, AlarmService.class).putExtra(AlarmManagerHelper.ALARM_TYPE, alarmType)).create().startCommand(0, 1);
    }

    @Test
    public void firedAlarmOpensTheAlarmScreenAndIsSwitchedOffIfOneShot() {
        // One hour ahead in the test zone, so the alarm time is still to come when setAlarms
        // schedules it.
        DateTime inAnHour = DateTime.now(zone()).plusHours(1);
        AlarmModel alarm = new AlarmModel(app);
        alarm.name = "Ξύπνημα";
        alarm.isByzantineTime = false;
        alarm.setWorldTimeLocal(inAnHour.getHourOfDay(), inAnHour.getMinuteOfHour());
        alarm.ringtone = 2;
        db.createAlarm(alarm);
        AlarmManagerHelper.setAlarms(app);
        // The id is read from the last entry of getAlarms because createAlarm's return value is
        // not kept.
        long id = db.getAlarms().get(db.getAlarms().size() - 1).id;

        // the host fires the alarm's PendingIntent, which starts the service
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Firing the earliest scheduled alarm sends its PendingIntent, which only queues a
        // started-service intent; the service itself is then built by hand from that intent.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // Built from the exact fired intent so the service sees the extras that the scheduler put
        // in it.
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);

        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmScreenActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("Ξύπνημα", screen.getStringExtra(AlarmManagerHelper.NAME));
        assertEquals(2, screen.getIntExtra(AlarmManagerHelper.RINGTONE, 0));
        // The service posts the fired-alarm notification under id 1132. It must carry a
        // full-screen intent, and its text must start with the alarm name followed by the
        // world-time label.
        Notification fired = shadowOf(notifications).getNotification(1132);
        assertNotNull(fired.fullScreenIntent);
        assertTrue(fired.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Ξύπνημα (Κοσμική ώρα "));
        AlarmModel stored = db.getAlarm(id);
        // A one-shot alarm is stored disabled after firing, with a positive last-fired time and
        // nothing left scheduled for its id.
        assertFalse(stored.isEnabled);
        assertTrue(stored.lastFiredSeconds > 0);
        assertNull(AlarmManagerHelperTest.scheduledAt(app, id));
    }

    @Test
    public void daylightSavingAlarmShiftsTheManualReferenceTime() {
        // Athens observes daylight saving, so a DST change alarm has an offset change to apply.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Athens"));
        DateTime now = DateTime.now(zone());
        // Calculation mode "1" with DST enabled and a manual reference at 10:00 today, which the
        // service is expected to move by one hour.
        prefs.edit().putString("pref_byztime_calculation", "1").putBoolean("pref_dst_enabled", true)
                .putLong("pref_world_ref_time_value", now.withTime(10, 0, 0, 0).getMillis()).commit();

        start(AlarmManagerHelper.DST_CHANGE_ALARM);

        DateTime reference = new DateTime(prefs.getLong("pref_world_ref_time_value", 0), zone());
        // In standard time the reference goes back to 9, in summer time forward to 11. For
        // example, a December run is at the standard offset and expects 9.
        assertEquals(zone().isStandardOffset(now.getMillis()) ? 9 : 11, reference.getHourOfDay());
        // The service also records today as the date of the last DST change.
        assertEquals(now.toLocalDate(), new DateTime(prefs.getLong("pref_last_dst_change_value", 0), zone()).toLocalDate());
    }

    @Test
    public void maintenanceAlarmResetsAStaleManualReference() {
        // No reference value is stored beforehand, so whatever is read after the start was written
        // by the service.
        prefs.edit().putString("pref_byztime_calculation", "1").commit();

        start(AlarmManagerHelper.MAINTENANCE_ALARM);

        // the reference becomes the current minute
        long reference = prefs.getLong("pref_world_ref_time_value", 0);
        // Allows 120000 ms, two minutes, between the stored minute and now, to cover rounding to
        // the minute and slow runs.
        assertTrue(Math.abs(System.currentTimeMillis() - reference) < 120000);
        // Notification 1131 is posted for the reset, and its content intent opens
        // SettingsActivity.
        Notification notice = shadowOf(notifications).getNotification(1131);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void foregroundServiceListensForTheScreenAndTimeChanges() {
        // Without the foreground preference, the service stops itself once it has handled the
        // alarm.
        ServiceController<AlarmService> withoutPreference = start(AlarmManagerHelper.MAINTENANCE_ALARM);
        assertTrue(shadowOf(withoutPreference.get()).isStoppedBySelf());

        prefs.edit().putBoolean("pref_widget_alarm_foreground_service", true).commit();
        AlarmService service = start(AlarmManagerHelper.MAINTENANCE_ALARM).get();
        // With the preference set, the service runs in the foreground under notification id 1130
        // on the alarm-service channel and does not stop itself.
        assertEquals(1130, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(MyApplication.mNotificationChannelAlarmServiceID, shadowOf(service).getLastForegroundNotification().getChannelId());
        assertFalse(shadowOf(service).isStoppedBySelf());
        while (shadowOf(app).getNextStartedService() != null) ;

        // The started-service queue was drained just above, so the next started service here comes
        // from the screen-on broadcast being handled.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Launcher.idle(100);
        assertEquals(ScreenOnOffReceiver.SCREEN_STATE_ON,
                shadowOf(app).getNextStartedService().getStringExtra(ScreenOnOffReceiver.SCREEN_STATE));
        // A system time change is forwarded to the same service with a SETTINGS_CHANGED extra.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        Launcher.idle(100);
        assertEquals(ScreenOnOffReceiver.SETTINGS_CHANGED,
                shadowOf(app).getNextStartedService().getStringExtra(ScreenOnOffReceiver.SETTINGS_CHANGED));
    }
}
