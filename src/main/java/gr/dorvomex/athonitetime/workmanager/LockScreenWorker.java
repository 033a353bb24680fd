/*
 * Runs as a WorkManager job that keeps an UnlockReceiver registered at runtime on the application
 * context for screen and clock broadcasts. It also re-arms the app's alarms and refreshes the
 * clock widget when the screen is on. The static factory methods build a one-shot request and a
 * 15-minute periodic request, each tagged so cancelWork can stop it by tag; callers must enqueue
 * them themselves. Each run unregisters the receiver held in the static mReceiver field before
 * registering a new one, so each run replaces the registration left by the previous run.
 */
package gr.dorvomex.athonitetime.workmanager;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.alarm.AlarmManagerHelper;
import gr.dorvomex.athonitetime.widget.ByzantineClockWidget;
import gr.dorvomex.athonitetime.widget.UnlockReceiver;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LockScreenWorker extends Worker {
    public static final String WORK_REQUEST_LOCKSCREEN_P = "work_request_lockscreen_periodic";
    public static final String WORK_REQUEST_LOCKSCREEN_I = "work_request_lockscreen_immediate";
    private static final String logTag = "LockScreenWorker";
    private Context context = null;
    /**
     * Shared by all worker runs in the process; holds the receiver the last run registered so the
     * next run can unregister it.
     */
    public static UnlockReceiver mReceiver;

    public LockScreenWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
        context = appContext;
    }

    public static void cancelWork(String workRequestTag) {
        //Cancel work by given work request tag
        WorkManager.getInstance().cancelAllWorkByTag(workRequestTag);
    }

    public static OneTimeWorkRequest runJobImmediately() {
        OneTimeWorkRequest checkDeleteCandidate = new OneTimeWorkRequest
                .Builder(LockScreenWorker.class)
                .addTag(WORK_REQUEST_LOCKSCREEN_I)
                .build();
        return checkDeleteCandidate;
    }

    /**
     * Fifteen minutes is the shortest interval WorkManager allows for periodic work.
     */
    public static PeriodicWorkRequest scheduleJobPeriodic() {
        PeriodicWorkRequest checkDeleteCandidate = new PeriodicWorkRequest
                .Builder(LockScreenWorker.class, 15, TimeUnit.MINUTES)
                .addTag(WORK_REQUEST_LOCKSCREEN_P)
                .build();
        return checkDeleteCandidate;
    }

    @NonNull
    @Override
    public Result doWork() {
        String workRequestTag = null;
        // Only used for the log line; a Set has no defined order, so the first element may be any
        // of the request's tags.
        Set<String> tags = this.getTags();
        if (tags != null && !tags.isEmpty())
            workRequestTag = (String) tags.toArray()[0];

        if (MyApplication.showDebugMessages)
            Log.i(logTag, "Work started! " + workRequestTag);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isInteractive is only available from API 20; older devices use the earlier isScreenOn
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }

        try {
            if (mReceiver != null) {
                context.getApplicationContext().unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            if (MyApplication.showDebugMessages) {
                e.printStackTrace();
            }
        } finally {
            // Cleared in finally so that a failed unregister, for example when the receiver was
            // already gone, still lets a fresh one be registered below.
            mReceiver = null;
        }

        try {
            IntentFilter sIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            sIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            sIntentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            mReceiver = new UnlockReceiver();
            // Screen on and off broadcasts are delivered only to receivers registered at runtime,
            // so the registration is redone here on the long-lived application context.
            context.getApplicationContext().registerReceiver(mReceiver, sIntentFilter);

            AlarmManagerHelper.setAlarms(context.getApplicationContext());
        } catch (Exception e) {
            if (MyApplication.showDebugMessages) {
                e.printStackTrace();
            }
        }

        // Skips the widget refresh while the screen is off; UnlockReceiver performs it on the next
        // SCREEN_ON.
        if (isScreenOn) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), ByzantineClockWidget.class));
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                Intent i = new Intent(context.getApplicationContext(), ByzantineClockWidget.class);
                i.setAction("gr.dorvomex.athonitetime.widget.BYZANTINECLOCK_WIDGET_UPDATE");
                i.setClass(context.getApplicationContext(), ByzantineClockWidget.class);
                i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                context.getApplicationContext().sendBroadcast(i);
            }
        }

        // Exceptions above are caught and only printed, so every run reports success and the
        // periodic schedule continues.
        return Result.success();
    }
}
