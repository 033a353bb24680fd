package gr.dorvomex.athonitetime.utils.time;

import android.os.SystemClock;

import gr.dorvomex.athonitetime.ui.CustomAnalogClock;
import gr.dorvomex.athonitetime.ui.HomeFragment;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Shows world time by counting one second per real second from the starting time.
 */
public class CustomAnalogWorldClockAdapter extends CustomClockAdapter {

    public CustomAnalogWorldClockAdapter(CustomAnalogClock cc, DateTime alt_time, HomeFragment hf) {
        super(cc, alt_time, hf);
    }

    public void resetTime(DateTime new_time) {
        this.setLive(false);
        mInitialTime = new DateTime(new_time);
        this.setLive(true);
    }

    @Override
    public void updateTime() {
        mInitialDay = mInitialTime.getDayOfYear();

        mTicker = new Runnable() {
            @Override
            public void run() {
                if (!mLive) {
                    return;
                }

                DateTime kuku = mInitialTime;
                mCac.setTime(kuku.toCalendar(mCac.getContext().getResources().getConfiguration().locale));
                mCac.invalidate();
                // On a new day the fragment's "now" is updated so its date-dependent views
                // refresh.
                if (kuku.getDayOfYear() > mInitialDay) {
                    mInitialDay = kuku.getDayOfYear();
                    mHF.setNow(kuku);
                }
                // The result is converted to the current default zone on every tick, so a zone
                // change appears on the next tick.
                mInitialTime = mInitialTime.toDateTime(DateTimeZone.UTC).plusSeconds(1).toDateTime(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                long now = SystemClock.uptimeMillis();
                // Waits for the next whole second of uptime: now 12345 gives 13000.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        mTicker.run();
    }
}
