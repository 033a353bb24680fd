/*
 * Runs LockScreenWorker once through a WorkManager bound to the current test application and
 * checks what it leaves behind. The work must succeed, the first alarm in the database from
 * AlarmManagerHelperTest.freshAlarmDatabase must be scheduled and carry the maintenance name, and
 * a widget update must be broadcast. The test then sends screen-on and time-changed broadcasts to
 * reach the receiver the work registered. Screen-on must produce another widget update, and
 * time-changed must start a service with the SETTINGS_CHANGED extra.
 */
package gr.dorvomex.athonitetime.workmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.AlarmManagerHelperTest;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.widget.ByzantineClockWidget;
import gr.dorvomex.athonitetime.widget.ScreenOnOffReceiver;

@RunWith(AppTestRunner.class)
public class LockScreenWorkerTest {

    /** WorkManager is a static singleton: one made for an earlier test's app would run the work there. */
    private static WorkManager freshWorkManager(Application app) throws Exception {
        // Both static instance fields are cleared through reflection so that initialize below
        // builds a new instance for this app. getDeclaredField throws NoSuchFieldException if
        // WorkManagerImpl has no field of these names.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        WorkManager.initialize(app, new Configuration.Builder().build());
        return WorkManager.getInstance(app);
    }

    private static boolean sentWidgetUpdate(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.stream().anyMatch(intent -> ByzantineClockWidget.ACTION_WIDGET_UPDATE.equals(intent.getAction()));
    }

    @Test
    public void workSetsTheAlarmsAndLeavesAReceiverForUnlockAndTimeChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmDBHelper db = AlarmManagerHelperTest.freshAlarmDatabase(app);
        WorkManager workManager = freshWorkManager(app);
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(ByzantineClockWidget.class, R.layout.widget_byzantine_clock);

        OneTimeWorkRequest request = LockScreenWorker.runJobImmediately();
        workManager.enqueue(request);
        WorkInfo work = workManager.getWorkInfoById(request.getId()).get();
        // Polls up to 100 times, with Launcher.idle(50) between polls, so work that never finishes
        // fails the SUCCEEDED check instead of hanging.
        for (int i = 0; i < 100 && !work.getState().isFinished(); i++) {
            Launcher.idle(50);
            work = workManager.getWorkInfoById(request.getId()).get();
        }

        assertEquals(WorkInfo.State.SUCCEEDED, work.getState());
        assertNotNull(AlarmManagerHelperTest.scheduledAt(app, db.getAlarms().get(0).id));
        assertEquals(AlarmModel.MAINTENANCE_ALARM_NAME, db.getAlarms().get(0).name);
        assertTrue(sentWidgetUpdate(app));
        // the receiver that the work registered: the screen turned on refreshes the widget, a new
        // time makes the service check the settings
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Launcher.idle(100);
        assertTrue(sentWidgetUpdate(app));
        while (shadowOf(app).getNextStartedService() != null) ;
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        Launcher.idle(100);
        assertEquals(ScreenOnOffReceiver.SETTINGS_CHANGED,
                shadowOf(app).getNextStartedService().getStringExtra(ScreenOnOffReceiver.SETTINGS_CHANGED));
    }
}
