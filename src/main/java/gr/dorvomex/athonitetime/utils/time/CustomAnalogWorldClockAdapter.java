/*
 * Runs an analog clock face on world time. The base class's real-time counter ties each shown time
 * to elapsed real time rather than to the number of ticks.
 */
package gr.dorvomex.athonitetime.utils.time;

import android.os.SystemClock;

import gr.dorvomex.athonitetime.ui.CustomAnalogClock;
import gr.dorvomex.athonitetime.ui.HomeFragment;

import org.joda.time.DateTime;

public class CustomAnalogWorldClockAdapter extends CustomClockAdapter {

    public CustomAnalogWorldClockAdapter(CustomAnalogClock cc, DateTime alt_time, HomeFragment hf) {
        super(cc, alt_time, hf);
    }

    public void resetTime(DateTime new_time) {
        this.setLive(false);
        // mInitialTime must hold the new value before setLive(true), which restarts updateTime
        // from it.
        mInitialTime = new DateTime(new_time);
        this.setLive(true);
    }

    @Override
    public void updateTime() {
        mInitialDay = mInitialTime.getDayOfYear();
        // Counting starts here, so the first advanceToRealtime adds only the time since this call.
        startRealtimeCount();

        mTicker = new Runnable() {
            @Override
            public void run() {
                if (!mLive) {
                    return;
                }

                // Advanced by the real time elapsed since the last tick before it is shown.
                advanceToRealtime();

                DateTime shownTime = mInitialTime;
                mCac.setTime(shownTime.toCalendar(mCac.getContext().getResources().getConfiguration().locale));
                mCac.invalidate();
                if (shownTime.getDayOfYear() != mInitialDay) {
                    mInitialDay = shownTime.getDayOfYear();
                    mHF.setNow(shownTime);
                }
                long now = SystemClock.uptimeMillis();
                // The next tick lands on the next whole uptime second: with now at 12345, next is
                // 13000.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        mTicker.run();
    }
}
