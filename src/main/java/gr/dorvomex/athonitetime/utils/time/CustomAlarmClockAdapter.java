package gr.dorvomex.athonitetime.utils.time;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.CustomDigitalClock;

import org.joda.time.DateTime;

/**
 * A clock adapter with empty auto update methods,
 * Use it for alarm clock views etc that need a CustomDigitalClock to display a fixed DateTime
 *
 */
public class CustomAlarmClockAdapter extends CustomClockAdapter {

    /**
     * Shows one fixed time at construction; the empty overrides below keep it from changing.
     */
    public CustomAlarmClockAdapter(CustomDigitalClock cdc, DateTime when, boolean isByzantineTime) {
        mCdc = cdc;
        mContext = cdc.getContext();
        mInitialTime = new DateTime(when);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mCdc.getContext());

        // A missing setting means 24-hour display.
        m24H = mPrefs.getBoolean("pref_24h", true);

        //display the given time
        mCdc.setHours(m24H ? zeroPadding(when.getHourOfDay(), true) : TimeUtils.formatTimeBasedOnSettingsGetHour(when, mContext));
        // In 12-hour mode, hours 0 to 11 take the AM text and the rest take the PM text.
        mCdc.setMinutes(zeroPadding(when.getMinuteOfHour(), true) + (m24H ? "" : (when.getHourOfDay() < 12 ? " " + mContext.getResources().getText(R.string.am_string) : " " + mContext.getResources().getText(R.string.pm_string))));
        // The seconds field is reused as a label naming which time is shown.
        mCdc.setSeconds(isByzantineTime ? mCdc.getContext().getString(R.string.byzantine_time) : mCdc.getContext().getString(R.string.world_time));

    }

    @Override
    public void updateTime() {
    }

    @Override
    public void resetTime(DateTime d) {
    }

}
