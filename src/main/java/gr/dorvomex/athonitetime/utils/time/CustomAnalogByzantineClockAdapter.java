/*
 * Drives an analog clock face with Byzantine time. A ByzantineTime calculator, chosen from saved
 * preferences as either the automatic (longitude/latitude) variant or the manual (reference times
 * and offset) variant, converts a world time into mInitialTime. A Handler ticker then adds one
 * second to that value on each tick and spaces the ticks by the calculator's duration for the
 * current time. Preference changes and system time, zone or date broadcasts all end in resetTime,
 * which stops the ticker, recomputes the start time and restarts it through setLive.
 * registerReceivers must be called before either kind of change reaches the adapter, and
 * unregisterReceivers removes both.
 */
package gr.dorvomex.athonitetime.utils.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.ui.CustomAnalogClock;
import gr.dorvomex.athonitetime.ui.HomeFragment;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;

public class CustomAnalogByzantineClockAdapter extends CustomClockAdapter {
    private ByzantineTime calculator = null;
    private boolean automaticCalculation = false;
    private DateTime byzantineRefTime = null;
    private DateTime worldRefTime = null;
    private DateTime currentRefTime = null;
    private int timeOffsetValue = 0;
    private int timeOffsetDirection = 0;
    private double longitude = 24.383;
    private double latitude = 40.170;
    private long tickIntervalMillis = 1000;

    public CustomAnalogByzantineClockAdapter(CustomAnalogClock cc, DateTime alt_time, HomeFragment hf) {
        super(cc, alt_time, hf);
        DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        // The mode is automatic when the stored value is "0", which is also the value used when
        // the key is absent; any other value selects the manual calculator.
        automaticCalculation = mPrefs.getString("pref_byztime_calculation", "0").equalsIgnoreCase("0");
        timeOffsetValue = mPrefs.getInt("pref_time_offset_value", 0);
        timeOffsetDirection = mPrefs.getInt("pref_time_offset_direction_value", 0);
        // Missing reference times fall back to the current instant in the device's zone, taken
        // once into now so both defaults agree.
        currentRefTime = TimeUtils.newDateTimeObject(mPrefs.getLong("pref_current_ref_time_value", now.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        worldRefTime = TimeUtils.newDateTimeObject(mPrefs.getLong("pref_world_ref_time_value", now.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        // Unlike the two references above, this one is built in the default zone, and its fallback
        // is 13 days before the current UTC instant.
        byzantineRefTime = new DateTime(mPrefs.getLong("pref_byzantine_ref_time_value", DateTime.now(DateTimeZone.UTC).minusDays(13).getMillis()));

        // Load location data
        longitude = mPrefs.getFloat("longitude", 24.383f);
        latitude = mPrefs.getFloat("latitude", 40.170f);

        // The calculator reads the mode, location and reference fields loaded above, so it must be
        // built after them and before mInitialTime is derived from alt_time.
        this.calculator = createCalculator();
        mInitialTime = this.calculator.getByzantineTime(alt_time);

        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                if(intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED) || intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
                    CustomAnalogByzantineClockAdapter.this.mHF.setNow(DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())));
                    CustomAnalogByzantineClockAdapter.this.resetTime(CustomAnalogByzantineClockAdapter.this.mHF.getNow());
                    if(MyApplication.showDebugMessages) {
                        Log.i("CustomClockAdapter", "Received " + intent.getAction());
                    }
                }
            }
        };
    }

    /**
     * Builds the calculator for the current mode from the fields as they stand, stores it in
     * calculator and returns it, so callers must update those fields first.
     */
    private ByzantineTime createCalculator() {
        if(this.automaticCalculation) {
            this.calculator = new ByzantineTimeAuto(this.longitude, this.latitude, this.mContext);
        } else {
            this.calculator = new ByzantineTimeManual(byzantineRefTime, worldRefTime, currentRefTime, timeOffsetValue, timeOffsetDirection, mContext);
        }
        return this.calculator;
    }

    /**
     * Catch any changes to the shared preferences here. Handles changes in settings regarding the calculation itself ("pref_byztime_calculation", "pref_time_offset_value", "pref_time_offset_direction_value", "pref_current_ref_time_value", "pref_byzantine_ref_time_value", "pref_world_ref_time_value", "pref_last_dst_change_value")
     * and the location used by the automatic calculation ("longitude", "latitude").
     * @param sp The SharedPreferences object.
     * @param key The key of the Preference that was changed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        if(key.equals("pref_byztime_calculation")) {
            this.automaticCalculation = mPrefs.getString("pref_byztime_calculation", "0").equalsIgnoreCase("0");

            this.calculator = this.createCalculator();
            this.resetTime(now);
        } else if(key.equals("pref_time_offset_value")) {
            this.timeOffsetValue = mPrefs.getInt("pref_time_offset_value", 0);
            // The offset and reference-time keys only feed the manual calculator, so it is rebuilt
            // only in manual mode, while the clock is reset in either mode.
            if(!this.automaticCalculation) {
                this.calculator = this.createCalculator();
            }
            this.resetTime(now);
        } else if(key.equals("pref_time_offset_direction_value")) {
            this.timeOffsetDirection = mPrefs.getInt("pref_time_offset_direction_value", 0);
            if(!this.automaticCalculation) {
                this.calculator = this.createCalculator();
            }
            this.resetTime(now);
        } else if(key.equals("pref_current_ref_time_value")) {
            this.currentRefTime = TimeUtils.newDateTimeObject(mPrefs.getLong("pref_current_ref_time_value", now.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            if(!this.automaticCalculation) {
                this.calculator = this.createCalculator();
            }
            this.resetTime(now);
        } else if(key.equals("pref_world_ref_time_value") || key.equals("pref_last_dst_change_value")) {
            this.worldRefTime = TimeUtils.newDateTimeObject(mPrefs.getLong("pref_world_ref_time_value", now.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            if(!this.automaticCalculation) {
                this.calculator = this.createCalculator();
            }
            this.resetTime(now);
        } else if(key.equals("pref_byzantine_ref_time_value")) {
            this.byzantineRefTime = new DateTime(mPrefs.getLong("pref_byzantine_ref_time_value", DateTime.now(DateTimeZone.UTC).minusDays(13).getMillis()));
            if(!this.automaticCalculation) {
                this.calculator = this.createCalculator();
            }
            this.resetTime(now);
        } else if(key.equals("longitude")) {
            this.longitude = mPrefs.getFloat("longitude", 24.383f);
            // Location only affects the automatic calculator, so in manual mode the new value is
            // kept for later and the running clock is left as is.
            if(this.automaticCalculation) {
                this.calculator = this.createCalculator();
                this.resetTime(now);
            }
        } else if(key.equals("latitude")) {
            this.latitude = mPrefs.getFloat("latitude", 40.170f);
            if(this.automaticCalculation) {
                this.calculator = this.createCalculator();
                this.resetTime(now);
            }
        }
    }

    public void registerReceivers() {
        super.registerReceivers();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // The receiver is stored in mIntentReceiver before it is registered, so
        // unregisterReceivers removes this same instance. On a time, zone or date change it
        // refreshes the fragment's current time and resets the clock to it.
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                if(intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED) || intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
                    CustomAnalogByzantineClockAdapter.this.mHF.setNow(DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())));
                    CustomAnalogByzantineClockAdapter.this.resetTime(CustomAnalogByzantineClockAdapter.this.mHF.getNow());
                    if(MyApplication.showDebugMessages) {
                        Log.i("CustomClockAdapter", "Received " + intent.getAction());
                    }
                }
            }
        };
        // LocalBroadcastManager only delivers intents sent through the same manager within this
        // process.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mIntentReceiver, filter);
        if(MyApplication.showDebugMessages) Log.i("CustomAnByzClockAdapter", "Registering receiver");
    }

    public void resetTime(DateTime new_time) {
        // Stopping first removes the pending tick and clears mTicker, so that setLive(true) below
        // calls updateTime and restarts from the new mInitialTime.
        this.setLive(false);
        // From here on the calculator comes from ByzantineTime.newInstance with the context, not
        // from the mode and reference fields held by this adapter.
        this.calculator = ByzantineTime.newInstance(this.mContext);
        mInitialTime = this.calculator.getByzantineTime(new_time);
        this.setLive(true);
    }

    @Override
    public void unregisterReceivers() {
        super.unregisterReceivers();
        // Unregistering a receiver that is not registered raises IllegalArgumentException. It is
        // caught here and only logged when debug messages are on.
        try {
            if(mIntentReceiver != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mIntentReceiver);
            }
        } catch (IllegalArgumentException e) {
            if(MyApplication.showDebugMessages) {
                Log.e("Unregistering Receiver", "Unregistering receiver of CustomAnalogByzantineClockAdapter failed!");
                e.printStackTrace();
            }
        }

        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void updateTime() {
        // The day of year is recorded so that the ticker can tell when the displayed time crosses
        // into a new day.
        mInitialDay = mInitialTime.getDayOfYear();
        mHF.updateByzantineDate(mInitialTime);
        // The calculator's duration for the current time, multiplied by 1000 and truncated,
        // becomes the real delay between ticks. For example, 1.25 gives 1250 ms, so each shown
        // second lasts 1.25 real seconds.
        this.tickIntervalMillis = (long) (this.calculator.getByzantineTimeMillisecondDuration(mInitialTime)*1000);

        mTicker = new Runnable() {
            @Override
            public void run() {
                // setLive(false) sets mLive before it removes callbacks, so a tick that is already
                // running or queued stops here.
                if (!mLive) {
                    return;
                }

                DateTime shownTime = mInitialTime;
                mCac.setTime(shownTime.toCalendar(mContext.getResources().getConfiguration().locale));
                mCac.invalidate();
                // On a day change, both the fragment's Byzantine date and the tick interval are
                // refreshed for the new day.
                if (shownTime.getDayOfYear() != mInitialDay) {
                    mInitialDay = shownTime.getDayOfYear();
                    mHF.updateByzantineDate(shownTime);
                    CustomAnalogByzantineClockAdapter.this.tickIntervalMillis = (long) (CustomAnalogByzantineClockAdapter.this.calculator.getByzantineTimeMillisecondDuration(mInitialTime)*1000);
                }
                // The increment comes after the display, so the first run shows mInitialTime
                // unchanged.
                mInitialTime = mInitialTime.plusSeconds(1);
                long now = SystemClock.uptimeMillis();
                // Truncation can yield 0, which would make the modulo below throw
                // ArithmeticException, so one second is used instead.
                if(CustomAnalogByzantineClockAdapter.this.tickIntervalMillis == 0) {
                    CustomAnalogByzantineClockAdapter.this.tickIntervalMillis = 1000;
                }
                // Rounds up to the next multiple of the interval on the uptime clock. With now at
                // 12345 and an interval of 1000, next is 13000. If now is an exact multiple, the
                // tick waits a full interval.
                long next = now + (CustomAnalogByzantineClockAdapter.this.tickIntervalMillis - now % CustomAnalogByzantineClockAdapter.this.tickIntervalMillis);

                mHandler.postAtTime(mTicker, next);
            }
        };
        mTicker.run();
    }
}
