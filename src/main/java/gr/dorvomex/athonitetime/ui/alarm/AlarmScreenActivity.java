/*
 * Rings an alarm from the extras of its launching intent: onCreate copies them into an AlarmModel,
 * fills the two clocks, starts an AlarmSoundTask, arms the timeout and starts shaking the clock
 * frame. There are four ways out: the unlock bar, Back, a later TERMINATE_ALARM intent and the
 * timeout. Each stops the static player, vibrator, timeout pair and task, nulls them, drops the
 * shake and finishes. Only the timeout and audioCompleted post a missed-alarm notification, and
 * only when terminateAlarm is false. onResume adds the lock-screen window flags and takes a wake
 * lock; onPause and releaseWakeLock give it up.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.hamondigital.unlock.UnlockBar;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.AlarmNotificationHandler;
import gr.dorvomex.athonitetime.alarm.AudioPlayer;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.ui.CustomDigitalClock;
import gr.dorvomex.athonitetime.utils.FontCache;
import gr.dorvomex.athonitetime.utils.ShinyTextView;
import gr.dorvomex.athonitetime.utils.WakeLocker;
import gr.dorvomex.athonitetime.utils.time.CustomAlarmClockAdapter;

import org.joda.time.DateTime;

/**
 * Full-screen alarm shown over the lock screen. It plays the ringtone and vibration, shakes the
 * clock and closes on unlock or Back, on a TERMINATE_ALARM intent, or after 70 s. Sound,
 * vibration, timeout and task are static, so a new instance can stop what an earlier one started.
 */
public class AlarmScreenActivity extends AppCompatActivity {
    /**
     * Also serves as the wake lock tag in onResume.
     */
    public final String TAG = this.getClass().getSimpleName();
    public static final String TERMINATE_ALARM = "TERMINATE_ALARM";
    /**
     * Alarm time as world and Byzantine DateTime, taken from the model in onCreate and handed to
     * the two clock adapters.
     */
    private DateTime worldTime;
    private DateTime byzantineTime;
    private AlarmModel alarmModel;
    private TextView nameView;
    private ShinyTextView labelView;
    /**
     * Both stay false until onCreate reads the preferences, and the stop paths check them before
     * stopping sound or vibration.
     */
    private boolean soundEnabled = false;
    private boolean vibrationEnabled = false;
    /**
     * Vibrator pattern in milliseconds: a 0 ms delay, then alternating on and off spans, 24 of 250
     * ms and 2 of 750 ms, 7.5 s in all.
     */
    private long[] vibrationPattern = null;
    /**
     * Static so that a later instance can cancel vibration an earlier one started; initVibrator
     * cancels it before fetching the service again.
     */
    private static Vibrator vibrator = null;
    private CustomDigitalClock byzantineClock = null;
    private CustomDigitalClock worldClock = null;
    private AlarmNotificationHandler notificationHandler = null;
    /**
     * Static pair for the 70 s timeout; every exit removes the runnable from the handler and nulls
     * both.
     */
    private static Handler timeoutHandler;
    private static Runnable timeoutRunnable;
    /**
     * Per instance; drives the clock shake, which reposts itself until removed.
     */
    private Handler uiHandler;
    private Runnable blinkRunnable;
    private FrameLayout clockFrame;
    /**
     * Created once per instance in onResume and acquired again on each resume.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Read from the TERMINATE_ALARM extra in onCreate, onNewIntent and onResume; while true,
     * neither the fired nor the missed-alarm notification is posted.
     */
    private static boolean terminateAlarm;

    /**
     * Becomes true five seconds after onCreate; until then onNewIntent does not tear down on a
     * TERMINATE_ALARM intent.
     */
    private static boolean terminationAllowed;

    /**
     * Static so that a new alarm can cancel an earlier alarm's task; cancel(true) interrupts its
     * wait for the window.
     */
    private static AlarmSoundTask soundTask;

    private static AudioPlayer audioPlayer;

    /**
     * Builds the notification on the caller's thread but posts it on the UI thread, where
     * terminateAlarm is checked again, so a terminate that lands in between keeps it from showing.
     */
    private void showAlarmNotification() {

        final NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = notificationHandler.createAlarmNotification(this, null);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!terminateAlarm) {
                    notificationManager.notify(MyApplication.mNotificationAlarmFired, notification);
                }
            }
        });
    }


    /**
     * Uses the same id as the fired notification, so it takes that notification's place instead of
     * adding a second one.
     */
    private void showMissedAlarmNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationHandler.createMissedAlarmNotification(this);
        notificationManager.notify(MyApplication.mNotificationAlarmFired, notification);
    }

    /**
     * Must run after the vibration preference is read: the &= can only turn vibrationEnabled off,
     * which happens when there is no vibrator service or no hardware.
     */
    private void initVibrator() {
        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrationEnabled &= vibrator.hasVibrator();
        } else {
            vibrationEnabled = false;
        }
    }

    /**
     * Undoes the four window flags added in onResume, then releases this screen's wake lock, if
     * held, and the one kept by WakeLocker.
     */
    private void releaseWakeLock() {

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        WakeLocker.release();
    }

    private void cancelAlarmNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MyApplication.mNotificationAlarmFired);
    }

    private void closeAlarmScreen() {
        finish();
        if (!MyApplication.mainActivityRunning) {
            finish();
        }
    }

    /**
     * Stops sound and vibration, cancels the timeout and the shake, and nulls the statics so the
     * next alarm starts fresh; onBackPressed reaches it with terminateAlarm already set.
     */
    public void audioCompleted() {
        if (soundEnabled && audioPlayer != null) {
            audioPlayer.stop();
        }
        if (vibrationEnabled && vibrator != null) {
            vibrator.cancel();
        }

        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }

        timeoutRunnable = null;
        timeoutHandler = null;
        audioPlayer = null;
        vibrator = null;

        if (uiHandler != null && blinkRunnable != null) {
            uiHandler.removeCallbacks(blinkRunnable);
        }
        blinkRunnable = null;
        uiHandler = null;

        // With terminateAlarm false this ending counts as missed.
        if (!terminateAlarm) {
            showMissedAlarmNotification();
        }
        if (labelView != null) {
            labelView.stopAnimation();
        }

        if (soundTask != null) {
            soundTask.cancel(true);
            soundTask = null;
        }
        releaseWakeLock();
        closeAlarmScreen();
    }

    /**
     * Back answers the alarm as the unlock bar does: the teardown runs as a terminate, so no
     * missed notification follows, and the fired notification is taken down.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        terminateAlarm = true;
        cancelAlarmNotification();
        audioCompleted();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_screen);

        nameView = findViewById(R.id.alarm_screen_name);
        labelView = findViewById(R.id.text_label);

        // Missing extras fall back to defaults: id 0, hours and minutes 0, Byzantine time,
        // ringtone 3 and volume 80; ringtone 3 has no case in AlarmSoundTask and so plays talanto.
        alarmModel = new AlarmModel(getApplicationContext());
        alarmModel.id = getIntent().getLongExtra("id", 0);
        alarmModel.name = getIntent().getStringExtra("name");
        alarmModel.timeHour = getIntent().getIntExtra("timeHour", 0);
        alarmModel.timeMinute = getIntent().getIntExtra("timeMinute", 0);
        alarmModel.byzantineHour = getIntent().getIntExtra("byzantineHour", 0);
        alarmModel.byzantineMinute = getIntent().getIntExtra("byzantineMinute", 0);
        alarmModel.isByzantineTime = getIntent().getBooleanExtra("isByzantine", true);
        alarmModel.ringtone = getIntent().getIntExtra("ringtone", 3);
        alarmModel.ringtoneVolume = getIntent().getIntExtra("ringtoneVolume", 80);
        alarmModel.externalRingtoneURI = getIntent().getStringExtra("ringtoneExternalURI");
        terminateAlarm = getIntent().getBooleanExtra(TERMINATE_ALARM, false);
        worldTime = alarmModel.getWorldTimeLocal();
        byzantineTime = alarmModel.getByzantineTime();
        notificationHandler = new AlarmNotificationHandler(MyApplication.mNotificationAlarmFired, getIntent(), true, this);
        // With no name or with a terminate request, anything an earlier instance left running is
        // torn down and the screen closes without ringing.
        // This instance's soundEnabled and vibrationEnabled are still false here, so they are not
        // asked.
        if (alarmModel.name == null || alarmModel.name.isEmpty() || terminateAlarm) {
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
            if (vibrator != null) {
                vibrator.cancel();
            }
            releaseWakeLock();
            if (timeoutHandler != null && timeoutRunnable != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }
            timeoutRunnable = null;
            timeoutHandler = null;
            audioPlayer = null;
            vibrator = null;
            if (labelView != null) {
                labelView.stopAnimation();
            }
            if (uiHandler != null && blinkRunnable != null) {
                uiHandler.removeCallbacks(blinkRunnable);
            }
            blinkRunnable = null;
            uiHandler = null;
            if (soundTask != null) {
                soundTask.cancel(true);
                soundTask = null;
            }
            cancelAlarmNotification();
            closeAlarmScreen();
            return;
        }
        // An earlier alarm's player may still be sounding; it is stopped before the static field
        // is replaced.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        audioPlayer = new AudioPlayer(this);
        // Both preferences default to true when never set.
        soundEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_notifications_sound", true);
        vibrationEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_vibration", true);
        vibrationPattern = new long[]{0, 250, 250, 250, 250, 250, 750, 250, 250, 250, 250, 250, 750, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250};

        // Placed after the preference reads, since initVibrator can only turn vibrationEnabled
        // off.
        initVibrator();

        nameView.setTextAppearance(this, R.style.alarmTitleTextStyle);
        FontCache.applyFont(this, nameView, "fonts/Anaktoria.otf");

        nameView.setText(alarmModel.name);

        byzantineClock = findViewById(R.id.cdc_byzantine_clock_alarm);
        // The boolean argument is true for the adapter that shows Byzantine time.
        CustomAlarmClockAdapter byzantineClockAdapter = new CustomAlarmClockAdapter(byzantineClock, byzantineTime, true);
        worldClock = findViewById(R.id.cdc_world_clock_alarm);
        CustomAlarmClockAdapter worldClockAdapter = new CustomAlarmClockAdapter(worldClock, worldTime, false);
        clockFrame = findViewById(R.id.alarm_clock_half);

        UnlockBar unlockBar = findViewById(R.id.alarm_screen_button);
        // Unlocking answers the alarm: the same teardown as the timeout, but with no missed-alarm
        // notification, and the fired one is cancelled.
        unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
            @Override
            public void onUnlock() {
                if (soundEnabled && audioPlayer != null) {
                    audioPlayer.stop();
                }
                if (vibrationEnabled && vibrator != null) {
                    vibrator.cancel();
                }
                releaseWakeLock();
                if (timeoutHandler != null && timeoutRunnable != null) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
                timeoutRunnable = null;
                timeoutHandler = null;
                audioPlayer = null;
                vibrator = null;

                if (uiHandler != null && blinkRunnable != null) {
                    uiHandler.removeCallbacks(blinkRunnable);
                }
                blinkRunnable = null;
                uiHandler = null;
                cancelAlarmNotification();
                if (labelView != null) {
                    labelView.stopAnimation();
                }
                if (soundTask != null) {
                    soundTask.cancel(true);
                    soundTask = null;
                }
                closeAlarmScreen();
            }
        });


        // With neither sound nor vibration wanted no task runs; otherwise an earlier task is
        // cancelled before the static field takes the new one.
        if (soundEnabled || vibrationEnabled) {
            if (soundTask != null) {
                soundTask.cancel(true);
            }
            soundTask = new AlarmSoundTask();
            soundTask.execute();
        }

        // Built only when no runnable is set; the exit paths null it.
        if (timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (soundEnabled && audioPlayer != null) {
                        audioPlayer.stop();
                    }
                    if (vibrationEnabled && vibrator != null) {
                        vibrator.cancel();
                    }
                    if (timeoutHandler != null) {
                        timeoutHandler.removeCallbacks(this);
                    }
                    timeoutHandler = null;
                    // Dropped so that the next alarm gets a runnable of its own screen.
                    timeoutRunnable = null;
                    audioPlayer = null;
                    vibrator = null;

                    if (uiHandler != null && blinkRunnable != null) {
                        uiHandler.removeCallbacks(blinkRunnable);
                    }
                    blinkRunnable = null;
                    uiHandler = null;

                    // Reached after 70 s without an answer, so the alarm is recorded as missed
                    // unless a terminate was requested.
                    if (!terminateAlarm) {
                        showMissedAlarmNotification();
                    }
                    if (labelView != null) {
                        labelView.stopAnimation();
                    }
                    if (soundTask != null) {
                        soundTask.cancel(true);
                        soundTask = null;
                    }
                    releaseWakeLock();
                    closeAlarmScreen();
                }
            };
        }
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        // 70000 ms, so an unanswered alarm rings for at most 70 s before this runnable closes the
        // screen.
        timeoutHandler.postDelayed(timeoutRunnable, 70000);




            /*
                Shake the clock frame every two seconds
             */
        uiHandler = new Handler();
        // Each run starts a 1000 ms shake and reposts itself 2000 ms ahead, leaving a 1 s pause
        // between shakes; removing blinkRunnable from uiHandler ends the cycle.
        blinkRunnable = new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.Shake)
                        .duration(1000)
                        .playOn(clockFrame);

                uiHandler.postAtTime(blinkRunnable, SystemClock.uptimeMillis() + 2000);
            }
        };
        // First shake right away rather than after 2 s.
        blinkRunnable.run();


        if (!terminateAlarm) {
            showAlarmNotification();
        }

        // Lets onNewIntent act on terminate requests only after 5000 ms, so an intent arriving
        // right after launch cannot close the screen.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                terminationAllowed = true;
            }
        }, SystemClock.uptimeMillis() + 5000);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Read from the new intent; getIntent() still returns the launch intent, since setIntent
        // is not called.
        terminateAlarm = intent.getBooleanExtra(TERMINATE_ALARM, false);
        // A terminate inside the first five seconds only updates terminateAlarm, which still
        // suppresses notifications; after that it tears everything down as the unlock bar does.
        if (terminationAllowed && terminateAlarm) {
            if (soundEnabled && audioPlayer != null) {
                audioPlayer.stop();
            }
            if (vibrationEnabled && vibrator != null) {
                vibrator.cancel();
            }
            releaseWakeLock();
            if (timeoutHandler != null && timeoutRunnable != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }
            timeoutRunnable = null;
            timeoutHandler = null;
            audioPlayer = null;
            vibrator = null;

            if (uiHandler != null && blinkRunnable != null) {
                uiHandler.removeCallbacks(blinkRunnable);
            }
            blinkRunnable = null;
            uiHandler = null;

            if (labelView != null) {
                labelView.stopAnimation();
            }
            if (soundTask != null) {
                soundTask.cancel(true);
                soundTask = null;
            }

            cancelAlarmNotification();
            closeAlarmScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Gives up only the wake locks; the window flags stay until releaseWakeLock, and onResume
        // takes the lock again.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        WakeLocker.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again from the launch intent on each resume.
        terminateAlarm = getIntent().getBooleanExtra(TERMINATE_ALARM, false);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        PowerManager mgr = (PowerManager) getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; acquire() has no
        // timeout, so the lock is held until onPause or releaseWakeLock.
        if (wakeLock == null) {
            wakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Plays the ringtone and vibration off the UI thread; it reads the outer fields when it runs,
     * not when it is created.
     */
    private class AlarmSoundTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Polls once a second until the window is active, so playback starts only once the
            // alarm screen is up.
            while (!getWindow().isActive()) {
                try {
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                    // cancel(true) interrupts the wait: the screen is gone, so nothing is played.
                    return null;
                }
            }
            if (soundEnabled) {
                int resId = 0;
                // Maps the stored ringtone number to a raw resource: 1, 2, 4 and 5 each name one,
                // 6 gives 0, and 3 or any other value plays talanto.
                switch (alarmModel.ringtone) {
                    case 1:
                        resId = R.raw.kampanes;
                        break;
                    case 2:
                        resId = R.raw.shmantro;
                        break;
                    case 4:
                        resId = R.raw.kampana;
                        break;
                    case 5:
                        resId = R.raw.katzion;
                        break;
                    case 6:
                        resId = 0;
                        break;
                    default:
                        resId = R.raw.talanto;
                        break;
                }
                audioPlayer.play(AlarmScreenActivity.this, resId,
                        alarmModel.ringtoneVolume, alarmModel.externalRingtoneURI);
            }
            if (vibrationEnabled && vibrator != null) {
                if (vibrationPattern == null) {
                    vibrationPattern = new long[]{0, 250, 250, 250, 250, 250, 750, 250, 250, 250, 250, 250, 750, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250};
                }
                if (vibrator.hasVibrator()) {
                    // Repeat index -1 plays the pattern once.
                    vibrator.vibrate(vibrationPattern, -1);
                }
            }

            return null;
        }
    }
}
