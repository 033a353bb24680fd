package gr.dorvomex.athonitetime.utils.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.ui.CustomAnalogClock;
import gr.dorvomex.athonitetime.ui.CustomDigitalClock;
import gr.dorvomex.athonitetime.ui.HomeFragment;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Abstract class with some basic methods for every clock-timer running in the application.
 *
 * All the classes (e.g. CustomAnalogByzantineClockAdapter, CustomAnalogWorldClockAdapter, etc.)
 * should extend this class and implement the required methods.
 *
 * @see CustomDigitalClock
 * @see CustomAnalogClock
 */
public abstract class CustomClockAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {
    protected Runnable mTicker = null;
    protected boolean mLive = true;
    protected boolean m24H = true;
    protected int mInitialDay = 0;
    protected Handler mHandler;
    protected CustomDigitalClock mCdc;
    protected CustomAnalogClock mCac;
    protected Context mContext;
    protected SharedPreferences mPrefs;
    protected HomeFragment mHF = null;
    protected BroadcastReceiver mIntentReceiver;
    protected DateTime mInitialTime = null;
    private long mLastTickRealtime;

    /**
     * Exactly one of mCdc and mCac is set. The context and preferences come from whichever view is
     * given.
     */
    public CustomClockAdapter(CustomDigitalClock cc, DateTime alt_time, HomeFragment hf) {
        mCdc = cc;
        mCac = null;
        mContext = mCdc.getContext();
        mHF = hf;
        mInitialTime = new DateTime(alt_time);
        // Bound to the looper of the constructing thread, which must have one. All ticks run on
        // that thread.
        mHandler = new Handler();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        m24H = mPrefs.getBoolean("pref_24h", true);
    }

    public CustomClockAdapter(CustomAnalogClock cc, DateTime alt_time, HomeFragment hf) {
        mCdc = null;
        mCac = cc;
        mContext = mCac.getContext();
        mHF = hf;
        mInitialTime = new DateTime(alt_time);
        mHandler = new Handler();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        m24H = mPrefs.getBoolean("pref_24h", true);
    }

    /**
     * Leaves mPrefs, mHandler and the views null. The other methods need them assigned before use.
     */
    public CustomClockAdapter() {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Stopping and restarting rebuilds the ticker, so the new 12/24-hour setting applies from
        // the next draw.
        if(key.equals("pref_24h")) {
            m24H = mPrefs.getBoolean("pref_24h", true);
            this.setLive(false);
            this.setLive(true);
        }
    }

    public void registerReceivers() {
        mPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    public abstract void resetTime(DateTime new_time);

    /**
     * updateTime runs only when no ticker exists, so a repeated setLive(true) never starts a
     * second chain of ticks. Stopping clears the ticker so the next start builds a new one.
     */
    public void setLive(boolean live) {
        mLive = live;
        if (mLive && mTicker == null) updateTime();

        if (!mLive && mTicker != null) {
            mHandler.removeCallbacks(mTicker);
            mTicker = null;
        }
    }

    public void unregisterReceivers() {
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    public abstract void updateTime();

    /**
     * Starts counting real time from now, for advanceToRealtime.
     */
    protected void startRealtimeCount() {
        mLastTickRealtime = SystemClock.elapsedRealtime();
    }

    /**
     * Advances mInitialTime by the real time elapsed since the last call (or startRealtimeCount),
     * so a late tick neither lags nor drifts. The result is re-zoned to the zone Calendar
     * currently reports, so a zone change shows on the next tick.
     */
    protected void advanceToRealtime() {
        final long realNow = SystemClock.elapsedRealtime();
        mInitialTime = mInitialTime.toDateTime(DateTimeZone.UTC)
                .plus(realNow - mLastTickRealtime)
                .toDateTime(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        mLastTickRealtime = realNow;
    }

    /**
     * Pads a single-digit value only when b is true: 7 gives "07", 12 gives "12".
     */
    protected String zeroPadding(int x, boolean b) {
        String y = String.valueOf(x);
        if(x < 10 && b) {
            y = "0"+y;
        }
        return y;
    }
}
