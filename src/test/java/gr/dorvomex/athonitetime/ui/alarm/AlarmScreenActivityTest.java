/*
 * Robolectric tests of the full-screen ringing alarm. setUp sets the default time zone to UTC,
 * turns 24-hour display off and gives every media source a 100 s length. It also records every
 * MediaPlayer created and names file-descriptor sources by their start offset. ring and ringing
 * build the screen from alarmIntent and idle 1.5 s. The tests then read the last recorded player,
 * the vibrator, the alarm stream volume and the notification as the alarm rings, stops, times out
 * or is left missed. tearDown restores the time zone and the data-source transform.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.SplashActivity;
import gr.dorvomex.athonitetime.alarm.AlarmManagerHelper;

@RunWith(AppTestRunner.class)
public class AlarmScreenActivityTest {

    /**
     * Kept so tearDown can put back the default zone that setUp replaces with UTC.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;
    /**
     * Filled by the create listener. Its last element is the player of the most recent screen, and
     * its size tells how many players were made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_24h", false).commit();
        // every sound lasts 100 s; a raw sound is known by where it starts in the resources
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Turning a descriptor into text of its offset lets the test compare the player's data
        // source with that of R.raw.shmantro without real files.
        DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
    }

    @After
    public void tearDown() {
        DataSource.reset();
        TimeZone.setDefault(savedZone);
    }

    /** The alarm screen as AlarmService opens it for a world time alarm at 21:05 with the bell. */
    private AlarmScreenActivity ring() {
        return ringing().get();
    }

    /**
     * setup runs create, start and resume; the 1500 ms idle lets posted work run, so playback has
     * started before the assertions.
     */
    private ActivityController<AlarmScreenActivity> ringing() {
        ActivityController<AlarmScreenActivity> screen = Robolectric.buildActivity(AlarmScreenActivity.class, alarmIntent()).setup();
        Launcher.idle(1500);
        return screen;
    }

    /**
     * Alarm id 7, world time (IS_BYZANTINE false), ringtone 2 and volume 50. The tests assert that
     * ringtone 2 plays R.raw.shmantro and that volume 50 sets the alarm stream to half its
     * maximum.
     */
    private Intent alarmIntent() {
        return new Intent(app, AlarmScreenActivity.class)
                .putExtra(AlarmManagerHelper.ID, 7L).putExtra(AlarmManagerHelper.NAME, "Ξύπνημα")
                .putExtra(AlarmManagerHelper.TIME_HOUR, 21).putExtra(AlarmManagerHelper.TIME_MINUTE, 5)
                .putExtra(AlarmManagerHelper.IS_BYZANTINE, false).putExtra(AlarmManagerHelper.RINGTONE, 2)
                .putExtra(AlarmManagerHelper.RINGTONE_VOLUME, 50);
    }

    /**
     * Reads the notification posted under the id the screen uses; null means none is showing.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1132);
    }

    @Test
    public void ringsWithTheChosenSoundUntilSlidOff() throws Exception {
        AlarmScreenActivity screen = ring();

        // the name, then the clocks in 12 hours: the Byzantine one (some hours after sunset) and the world one
        String shown = String.join("|", Launcher.shownTexts(screen.getWindow().getDecorView()));
        // Texts are joined with | and matched in order. 21:05 in 12-hour form reads 9, :, 05 μ.μ.
        // under the world-time label. The Byzantine clock only has to show a one- or two-digit
        // morning hour.
        assertTrue(shown, shown.matches("Ξύπνημα\\|\\d{1,2}\\|:\\|\\d\\d π\\.μ\\.\\|Βυζαντινή ώρα\\|9\\|:\\|05 μ\\.μ\\.\\|Κοσμική ώρα\\|.*"));
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        AssetFileDescriptor shmantro = app.getResources().openRawResourceFd(R.raw.shmantro);
        assertEquals(DataSource.toDataSource(shmantro.getFileDescriptor(), shmantro.getStartOffset(), shmantro.getLength()),
                shadowOf(player).getDataSource());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 50 maps to half the stream maximum by integer division; for example, a maximum of
        // 7 would give 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // While the alarm rings, a notification whose text starts with the alarm name is shown.
        assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Ξύπνημα"));

        // slide the bar's thumb to its end
        View bar = screen.findViewById(R.id.alarm_screen_button);
        // A down near the left edge, then a move to the full width and an up there, each 50 ms
        // apart, slides the thumb to its end. That dismisses the alarm: the screen finishes, sound
        // and vibration stop, and the notification is removed.
        long t = SystemClock.uptimeMillis();
        int y = bar.getHeight() / 2;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        Launcher.idle(100);

        assertTrue(screen.isFinishing());
        assertFalse(player.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(notification());
    }

    @Test
    public void unansweredAlarmStopsAfterSeventySecondsAsMissed() {
        AlarmScreenActivity screen = ring();

        // Idling 70 s of main-looper time with no answer passes the screen's timeout. The screen
        // finishes and the sound stops, while a notification with the alarm name stays and its
        // content intent leads to SplashActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));

        assertTrue(screen.isFinishing());
        assertFalse(players.get(players.size() - 1).isPlaying());
        Notification missed = notification();
        assertTrue(missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Ξύπνημα"));
        // getSavedIntents can hold a back stack; the last intent is the one that is opened.
        Intent[] opens = shadowOf(missed.contentIntent).getSavedIntents();
        assertEquals(SplashActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());

        // the next alarm's screen closes on its own timeout too
        AlarmScreenActivity next = ring();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertTrue(next.isFinishing());
    }

    @Test
    public void backAndTheStopActionSilenceTheAlarm() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        AlarmScreenActivity screen = ring();
        MediaPlayer player = players.get(players.size() - 1);

        // Back stops sound and vibration at once and finishes the screen. Idling past the timeout
        // afterwards leaves no missed-alarm notification.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertFalse(player.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertNull(notification());

        // the system closes a ringing screen; then the notification's stop action opens a new one
        ringing().pause().stop().destroy();
        player = players.get(players.size() - 1);
        Robolectric.buildActivity(AlarmScreenActivity.class,
                new Intent(app, AlarmScreenActivity.class).putExtra(AlarmScreenActivity.TERMINATE_ALARM, true)).setup();
        assertFalse(player.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aScreenThatNeverCameToTheFrontDoesNotHoldUpTheNextAlarm() {
        // a call keeps the first screen from the front until its timeout
        Robolectric.buildActivity(AlarmScreenActivity.class, alarmIntent()).create().start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        Launcher.idle(1500);

        ring();
        // The first screen was only created and started, never resumed, and was left past its
        // timeout. The normal ring afterwards makes the test's only player, and it plays, so the
        // unresumed screen started no sound and did not block the next alarm.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }
}
