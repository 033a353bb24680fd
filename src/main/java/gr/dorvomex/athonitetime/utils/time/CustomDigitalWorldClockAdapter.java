/*
 * Shows local time. resetTime copies the given moment into mInitialTime, and updateTime starts a
 * ticker that paints hours, minutes, seconds, AM/PM and divider from it, then reschedules itself
 * on the next whole second of uptime. A change of day of year is passed to the fragment through
 * setNow.
 */
package gr.dorvomex.athonitetime.utils.time;

import android.os.SystemClock;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.CustomDigitalClock;
import gr.dorvomex.athonitetime.ui.HomeFragment;

import org.joda.time.DateTime;

/**
 * Shows local time by advancing mInitialTime by the elapsed time per tick instead of rereading the clock.
 */
public class CustomDigitalWorldClockAdapter extends CustomClockAdapter {

    public CustomDigitalWorldClockAdapter(CustomDigitalClock cdc,
                                   DateTime now,
                                   HomeFragment hf) {
        super(cdc, now, hf);
    }

    @Override
    public void resetTime(DateTime now) {
        // Live state is off while the copy is made, so a pending tick returns early instead of
        // painting a half-replaced time.
        setLive(false);
        this.mInitialTime = new DateTime(now);
        setLive(true);
    }

    @Override
    public void updateTime() {
        // Day tracking and the real-time count both start before the ticker's first run.
        this.mInitialDay = (this.mInitialTime.getDayOfYear());
        startRealtimeCount();
        mTicker = new Runnable() {
            public void run() {
                if (!mLive) {
                    return;
                }

                // Advanced by the real time elapsed since the last tick before it is shown.
                advanceToRealtime();

                DateTime now = mInitialTime;

                mCdc.setHours(TimeUtils.formatTimeBasedOnSettingsGetHour(now, mContext));
                mCdc.setMinutes(zeroPadding(now.getMinuteOfHour(), true));
                mCdc.setSeconds(zeroPadding(now.getSecondOfMinute(), true));

                if (!m24H) {
                    mCdc.setAMPM(now.getHourOfDay() < 12 ?
                            " " + mContext.getResources().getText(R.string.am_string) :
                            " " + mContext.getResources().getText(R.string.pm_string));
                } else {
                    mCdc.setAMPM("");
                }


                mCdc.showDivider(now.getSecondOfMinute() % 2 == 0);

                int new_day = now.getDayOfYear();
                // Crossing into a new day hands the current moment to the fragment.
                if (new_day != mInitialDay) {
                    mInitialDay = now.getDayOfYear();
                    mHF.setNow(now);
                }

                final long uptimeNow = SystemClock.uptimeMillis();
                // Next whole second of uptime: 12345 becomes 13000, and exactly 13000 becomes
                // 14000.
                final long next = uptimeNow + (1000 - uptimeNow % 1000);

                mHandler.postAtTime(mTicker, next);
            }
        };

        mTicker.run();
    }
}
