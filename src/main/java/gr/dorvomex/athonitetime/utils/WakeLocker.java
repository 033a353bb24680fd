package gr.dorvomex.athonitetime.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock that turns the screen on, so an alarm screen can be shown from a service.
 * A second acquire replaces the first; release may be called any number of times.
 */
public abstract class WakeLocker {

    /**
     * Upper bound in case release is never reached.
     */
    private static final long TIMEOUT_MILLIS = 60 * 1000;

    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public static synchronized void acquire(Context context) {
        release();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) return;
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "athonitetime:WakeLocker");
        wakeLock.acquire(TIMEOUT_MILLIS);
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
