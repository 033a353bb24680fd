/*
 * Runs process-wide startup and holds static state and helpers for the rest of the app. onCreate
 * hooks Icepick into Bridge for saved state, creates two notification channels on Android O and
 * later, loads the native library and opens the phonebook database early. It then prepares
 * decryption: key material from the native bar() is split, and the work runs on a background
 * AsyncTask whose semaphore is opened before it starts and closed when it ends. Last it starts
 * either the alarm foreground service or periodic lock-screen work, and enables the alarm and
 * unlock receivers. Most steps sit in their own try blocks, so a failure is logged and the later
 * steps still run.
 */
package gr.dorvomex.athonitetime;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;
import androidx.work.WorkManager;

import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;

import gr.dorvomex.athonitetime.alarm.AlarmManagerHelper;
import gr.dorvomex.athonitetime.alarm.AlarmService;
import gr.dorvomex.athonitetime.ui.phonebook.db.PhonebookDBHelper;
import gr.dorvomex.athonitetime.utils.crypto.MyCryptography;
import gr.dorvomex.athonitetime.widget.UnlockReceiver;
import gr.dorvomex.athonitetime.workmanager.LockScreenWorker;

import icepick.Icepick;

import net.danlew.android.joda.JodaTimeAndroid;

import java.util.List;

/**
 * Android's main Application class
 */

public class MyApplication extends MultiDexApplication {

    public static boolean enableNameDaysFunctionality;

    public static boolean showDebugMessages = false;            // Show or not debug messages to log/console

    /**
     * Both channels are only created on Android O and later, so below that these stay null.
     */
    public static NotificationChannel mNotificationChannelAlarm;
    public static NotificationChannel mNotificationChannelAlarmService;
    /**
     * Android identifies a channel by its ID, so changing one of these IDs creates a new channel
     * on devices that already have the old one.
     */
    public static String mNotificationChannelAlarmID = "NOTIFICATION_CHANNEL_ALARM";
    public static String mNotificationChannelAlarmServiceID = "NOTIFICATION_CHANNEL_ALARM_SERVICE";
    public static String mNotificationGroupID = "NOTIFICATION_GROUP_LAVRIOTIKON_EGKOLPION"; // Used to group together notifications
    public static int mNotificationAlarmFired = 1132;

    /**
     * The request codes are distinct so permission results can be told apart.
     */
    public static final int PERMISSION_CALL_PHONE = 100;
    public static final int PERMISSION_RETRIEVE_GPS_LOCATION = 101;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 102;
    public static final int PERMISSION_READ_CONTACTS = 103;

    /**
     * Set in onCreate and null until then.
     */
    private static Context appContext;

    public static boolean mainActivityRunning = false;

    /**
     * Cancels only the immediate lock-screen work and leaves the periodic job in place.
     */
    private void cancelImmediateLockScreenWork(Context context){
        WorkManager manager = WorkManager.getInstance( context );
        manager.cancelAllWorkByTag("work_request_lockscreen_immediate");
    }

    /**
     * Both tags are cancelled before enqueuing, so a new process start doesn't add a second
     * periodic job on top of one enqueued by an earlier process.
     */
    private void rescheduleLockScreenWork(){
        // Obtain handle to work manager
        WorkManager manager = WorkManager.getInstance(getApplicationContext());
        // Cancel any periodic work request in flight (previously enqueued)
        manager.cancelAllWorkByTag("work_request_lockscreen_periodic");
        manager.cancelAllWorkByTag("work_request_lockscreen_immediate");
        // Start the new lockscreen periodic job
        manager.enqueue(LockScreenWorker.scheduleJobPeriodic());
    }

    /**
     * Cancels every WorkManager request of the app, not only the lock-screen ones.
     */
    public static void cancelWorkRequests(Context context){
        WorkManager.getInstance(context).cancelAllWork();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first because the database helper and the component names below use it.
        appContext = getApplicationContext();
        JodaTimeAndroid.init(this);


        Bridge.initialize(getApplicationContext(), new SavedStateHandler() {
            @Override
            public void saveInstanceState(@NonNull final Object target, @NonNull final Bundle state) {
                Icepick.saveInstanceState(target, state);
            }

            @Override
            public void restoreInstanceState(@NonNull final Object target, @Nullable final Bundle state) {
                Icepick.restoreInstanceState(target, state);
            }
        });

        // Set before the try blocks below, which read it to decide whether to print stack traces.
        showDebugMessages = BuildConfig.DEBUG;
        // Set Notification Channels
        try {
            // Channels need API 26. Creating a channel again with an existing ID only updates its
            // name and description, so settings the user changed are kept across launches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Main Alarm Notification Channel (for firing up Alarms & Events)
                CharSequence name = getString(R.string.notification_channel_alarm_name);
                String description = getString(R.string.notification_channel_alarm_description);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mNotificationChannelAlarm = new NotificationChannel(mNotificationChannelAlarmID, name, importance);
                mNotificationChannelAlarm.setDescription(description);
                mNotificationChannelAlarm.enableLights(true);
                mNotificationChannelAlarm.setLightColor(Color.YELLOW);
                // With a null sound the channel itself plays no sound.
                mNotificationChannelAlarm.setSound(null, null);
                mNotificationChannelAlarm.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNotificationChannelAlarm.enableVibration(true);
                mNotificationChannelAlarm.setShowBadge(false);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mNotificationChannelAlarm);

                // Alarm Background Service Notification Channel (for background service notification)
                CharSequence nameAS = getString(R.string.notification_channel_alarm_service_name);
                String descriptionAS = getString(R.string.notification_channel_alarm_service_description);
                // Low importance and secret lock-screen visibility keep the background service
                // notification out of the way.
                int importanceAS = NotificationManager.IMPORTANCE_LOW;
                mNotificationChannelAlarmService = new NotificationChannel(mNotificationChannelAlarmServiceID, nameAS, importanceAS);
                mNotificationChannelAlarmService.setDescription(descriptionAS);
                mNotificationChannelAlarmService.setSound(null, null);
                mNotificationChannelAlarmService.setLightColor(Color.TRANSPARENT);
                mNotificationChannelAlarmService.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mNotificationChannelAlarmService);
            }
        } catch (Exception e){
            // ignored
            if (showDebugMessages)
                e.printStackTrace();

            Log.e("AthoniteTime", "Notification channels creation error: " + e.getMessage());
        }

        try {
            System.loadLibrary("foo");
        } catch (UnsatisfiedLinkError e) {
            if (showDebugMessages)
                e.printStackTrace();

            Log.e("AthoniteTime", "WARNING: Could not load native library: " + e.getMessage());
        }

        try {
            // A failure here is only logged, and startup goes on without the database being opened
            // early.
            PhonebookDBHelper.getInstance(appContext);      // Open (and create/upgrade if needed) the database early
        } catch (Exception e) {
            // Consume exception
            if (showDebugMessages)
                e.printStackTrace();
            Log.e("AthoniteTime", "WARNING: Could not load/upgrade Databases: " + e.getMessage());
        }

        // The instance is static and only created here, so in a fresh process it is null and setup
        // runs. It also runs again when an existing decryptor reports a false status.
        if (cryptography == null || (cryptography != null && (! cryptography.getDecryptorStatus())))
            initCryptography();

        // On O and later, if the foreground-service preference is on, the service is started with
        // startForegroundService. Otherwise the lock-screen work is rescheduled as a periodic job
        // instead.
        try {
            // Initialize AlarmService
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This instance is never run; it only supplies its class for the intent and for
                // the name comparison below.
                AlarmService mAlarmService = new AlarmService();
                Intent serviceIntent = new Intent(getApplicationContext(), mAlarmService.getClass());

                // Stop the service if it is already running
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Since Android O this call returns only the app's own services, so the loop finds
                // a running AlarmService and stops it before it may be started again.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (mAlarmService.getClass().getName().equals(service.service.getClassName())) {
                        stopService(serviceIntent);
                        break;
                    }
                }

                // Allow user to select if Alarm Foreground Service will be started. A process
                // started in the background may start it only as a foreground service.
                if (isAlarmForegroundServiceEnabled(getApplicationContext()))
                    startForegroundService(serviceIntent);
                else
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isAlarmForegroundServiceEnabled(getApplicationContext()))
                    rescheduleLockScreenWork();
            }

            // Enable (if not enabled) ALL BroadcastReceivers related to Alarms
            final ComponentName bootReceiver = new ComponentName(appContext, AlarmManagerHelper.class);
            // Enabling in code overrides the component's default state, and DONT_KILL_APP keeps
            // the running process alive while the state changes.
            PackageManager pm = appContext.getPackageManager();
            // Enable boot receiver
            pm.setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            // Enable Unlock Receiver
            final ComponentName unlockReceiver = new ComponentName(appContext, UnlockReceiver.class);
            pm.setComponentEnabledSetting(unlockReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            if (showDebugMessages)
                e.printStackTrace();
            Log.e("AthoniteTime", "WARNING: AlarmService creation error: " + e.getMessage());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android calls onTerminate only in emulated process environments, not on real devices.
        cancelImmediateLockScreenWork(getApplicationContext());
    }

    /**
     * Splits bar()'s result by position. For a 100-character result, the vector is characters 0 to
     * 31, the key is 32 to 65 (34 characters) and the protected content is 66 to 99. A result
     * shorter than 66 characters throws StringIndexOutOfBoundsException, which is not caught here.
     */
    private void initCryptography() {
        // Load native library
        System.loadLibrary("foo");

        String salt = bar();

        // Prepare tools
        String vector = salt.substring(0, 32);
        String key = salt.substring(32, 66);
        String protectedContent = salt.substring(66, salt.length());

        cryptography = new MyCryptography(key);
        // beginWork is called before execute, so the semaphore shows work in progress before the
        // background thread can run.
        cryptography.getSemaphore().beginWork();

        // Fire-up background task
        new DecryptTask(vector, protectedContent)
                .execute();
    }

    /**
     * A non-static inner AsyncTask that reads and writes the outer class's static cryptography
     * field.
     */
    private class DecryptTask extends AsyncTask<Void, Void, Void> {
        private String firstPart = null;
        private String secondPart = null;

        public DecryptTask(String first, String second) {
            this.firstPart = first;
            this.secondPart = second;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The lowered priority lets the UI thread win over decryption.
            Process.setThreadPriority(Process.THREAD_PRIORITY_LESS_FAVORABLE);
            try {
                cryptography.setupDecrypt(firstPart, secondPart);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the catch, so done is signalled even when setupDecrypt throws; the
            // exception is only printed.
            cryptography.getSemaphore().done();
            return null;
        }
    }

    /**
     * Returns null before onCreate has run. After that it may return an instance whose decryption
     * is still in progress until its semaphore reports done.
     */
    public static MyCryptography getMyCryptography() {
        return cryptography;
    }

    private static MyCryptography cryptography;
    /**
     * Implemented in the native library. Calling it before System.loadLibrary succeeds throws
     * UnsatisfiedLinkError.
     */
    private native String bar();

    // Permanently toggle/select if application should display Alarm Icon in bar
    public static boolean isAlarmIconHidden(Context context) {
        // Below Lollipop the icon counts as hidden whatever the preference says.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return true;

        boolean hideAlarmIcon = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // getBoolean throws ClassCastException if the key holds another type; the catch then
            // leaves the false default.
            hideAlarmIcon = sharedPreferences.getBoolean("pref_hide_alarm_icon", false);
        } catch (Exception e) {
            // ignored
        }

        return hideAlarmIcon;
    }

    // Permanently toggle/select if application should display Alarm Foreground Service
    public static boolean isAlarmForegroundServiceEnabled(Context context) {
        // Below O this always returns true and ignores the preference.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return true;

        boolean enableAlarmService = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            enableAlarmService = sharedPreferences.getBoolean("pref_widget_alarm_foreground_service", false);
        } catch (Exception e) {
            // ignored
        }

        return enableAlarmService;
    }

    public static Uri resourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' +
                context.getResources().getResourceTypeName(resID) + '/' +
                context.getResources().getResourceEntryName(resID) );
    }

    /**
     * Sends one explicit copy of the intent to each matching receiver, including those in other
     * packages, because explicit broadcasts reach manifest-declared receivers. If nothing matches,
     * nothing is sent.
     */
    public static void sendImplicitBroadcast(Context ctxt, Intent i) {
        PackageManager pm=ctxt.getPackageManager();
        List<ResolveInfo> matches=pm.queryBroadcastReceivers(i, 0);

        for (ResolveInfo resolveInfo : matches) {
            // Copying keeps the original's action, data and extras, and only the component is
            // added.
            Intent explicit=new Intent(i);
            ComponentName cn=new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

            explicit.setComponent(cn);
            ctxt.sendBroadcast(explicit);
        }
    }
}
