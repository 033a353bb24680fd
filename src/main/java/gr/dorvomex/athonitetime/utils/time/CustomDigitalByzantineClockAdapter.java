/*
 * Drives a digital clock view with Byzantine time. It builds a calculator from saved preferences:
 * either an automatic one from longitude and latitude, or a manual one from reference times and an
 * offset. It then asks that calculator for the Byzantine time matching the given moment.
 * updateTime starts a ticker on mHandler that paints hours, minutes, seconds and AM/PM from
 * mInitialTime, adds one second per run and reschedules itself at an interval the calculator
 * derives. Preference changes and system time, timezone and date broadcasts update state and call
 * resetTime, which recomputes mInitialTime with live state switched off.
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
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.CustomDigitalClock;
import gr.dorvomex.athonitetime.ui.HomeFragment;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CustomDigitalByzantineClockAdapter extends CustomClockAdapter {
    /**
     * Current calculator. It is replaced by createByzantineTimeCalculator and by resetTime, and
     * the ticker reads it to compute its interval.
     */
    private ByzantineTime byzantineTimeCalculator = null;
    /**
     * True when the calculation preference is "0", which is also its default; this selects
     * ByzantineTimeAuto, and any other value selects ByzantineTimeManual.
     */
    private boolean autoCalculation = false;
    private DateTime byzantineRefTime = null;
    private DateTime worldRefTime = null;
    private DateTime currentRefTime = null;
    /**
     * Manual-mode offset amount and direction, handed to ByzantineTimeManual together with the
     * three reference times.
     */
    private int timeOffsetValue = 0;
    private int timeOffsetDirection = 0;

    /**
     * Also used as the fallback when the location preferences are missing.
     */
    private double longitude = 24.383; // Default location coordinates
    private double latitude = 40.17;

    /**
     * Ticker period in uptime milliseconds. It starts at 1000 and is recomputed at each updateTime
     * and at each change of day.
     */
    private long tickIntervalMillis = 1000;

    public CustomDigitalByzantineClockAdapter(CustomDigitalClock cdc,
                                      DateTime now,
                                      HomeFragment hf) {
        super(cdc, now, hf);

        // Local-zone now, used only as the default for the current and world reference times when
        // their preferences are unset.
        DateTime now_local_tz = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        autoCalculation = mPrefs.getString("pref_byztime_calculation", "0").equalsIgnoreCase("0");

        timeOffsetValue = mPrefs.getInt("pref_time_offset_value", 0);
        timeOffsetDirection = mPrefs.getInt("pref_time_offset_direction_value", 0);

        currentRefTime = TimeUtils.newDateTimeObject(mPrefs.getLong("pref_current_ref_time_value", now_local_tz.getMillis()),
                DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        worldRefTime = TimeUtils.newDateTimeObject(mPrefs.getLong("pref_world_ref_time_value", now_local_tz.getMillis()),
                DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        // Read as bare millis into Joda's default zone; when unset it defaults to UTC now minus 13
        // days.
        byzantineRefTime = new DateTime(mPrefs.getLong("pref_byzantine_ref_time_value", DateTime.now(DateTimeZone.UTC).minusDays(13).getMillis()));

        longitude = (double) mPrefs.getFloat("longitude", (float) 24.383);
        latitude = (double) mPrefs.getFloat("latitude", (float) 40.170);


        // Must follow all preference reads above, because the calculator takes those field values
        // when it is built.
        byzantineTimeCalculator = createByzantineTimeCalculator();
        mInitialTime = byzantineTimeCalculator.getByzantineTime(now);

        // On a system time, timezone or date change, this pushes a fresh local now to the fragment
        // and resets the clock from it. registerReceivers replaces this receiver with an identical
        // one before registering.
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            /* Watch for interesting updates */
                if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED) ||
                        intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                        intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
                    DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

                    mHF.setNow(now);
                    resetTime(mHF.getNow());
                    if (MyApplication.showDebugMessages) {
                        Log.i("CustomClockAdapter", "Received " + intent.getAction());
                    }
                }
            }
        };
    }

    /**
     * Rereads only the changed preference. Mode-specific inputs rebuild the calculator only while
     * their mode is active. For example, a latitude change in manual mode updates the field but
     * neither rebuilds nor resets, while an offset change in auto mode still resets the time.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        if (key.equals("pref_24h")) {
            m24H = mPrefs.getBoolean("pref_24h", true);
            resetTime(now);
        } else if (key.equals("pref_byztime_calculation")) {
            autoCalculation = mPrefs.getString("pref_byztime_calculation", "0").equalsIgnoreCase("0");
            createByzantineTimeCalculator();
            resetTime(now);
        } else if (key.equals("pref_time_offset_value")) {
            timeOffsetValue = mPrefs.getInt("pref_time_offset_value", 0);
            if (!autoCalculation) {
                createByzantineTimeCalculator();
            }
            resetTime(now);
        } else if (key.equals("pref_time_offset_direction_value")) {
            timeOffsetDirection = mPrefs.getInt("pref_time_offset_direction_value", 0);
            if (!autoCalculation) {
                createByzantineTimeCalculator();
            }
            resetTime(now);
        } else if (key.equals("pref_current_ref_time_value")) {
            currentRefTime = TimeUtils.newDateTimeObject(mPrefs.getLong("pref_current_ref_time_value", now.getMillis()),
                    DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            if (!autoCalculation) {
                createByzantineTimeCalculator();
            }
            resetTime(now);
        } else if (key.equals("pref_world_ref_time_value") ||
                key.equals("pref_last_dst_change_value")) {
            worldRefTime = TimeUtils.newDateTimeObject(mPrefs.getLong("pref_world_ref_time_value", now.getMillis()),
                    DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            if (!autoCalculation) {
                createByzantineTimeCalculator();
            }
            resetTime(now);
        } else if (key.equals("pref_byzantine_ref_time_value")) {
            byzantineRefTime = new DateTime(mPrefs.getLong("pref_byzantine_ref_time_value", DateTime.now(DateTimeZone.UTC).minusDays(13).getMillis()));
            if (!autoCalculation) {
                createByzantineTimeCalculator();
            }
            resetTime(now);
        } else if (key.equals("longitude")) {
            longitude = (double) mPrefs.getFloat("longitude", (float) 24.383);
            if (autoCalculation) {
                createByzantineTimeCalculator();
                resetTime(now);
            }
        } else if (key.equals("latitude")) {
            latitude = (double) mPrefs.getFloat("latitude", (float) 40.170);
            if (autoCalculation) {
                createByzantineTimeCalculator();
                resetTime(now);
            }
        }
    }

    /**
     * Picks the implementation from autoCalculation, stores it in the field and returns it, so
     * callers may ignore the return value.
     */
    private ByzantineTime createByzantineTimeCalculator() {
        if (autoCalculation) {
            byzantineTimeCalculator = new ByzantineTimeAuto(longitude, latitude, mContext);
        } else {
            byzantineTimeCalculator = new ByzantineTimeManual(
                    byzantineRefTime, worldRefTime, currentRefTime,
                    timeOffsetValue, timeOffsetDirection, mContext);
        }
        return byzantineTimeCalculator;
    }

    /**
     * Registers through LocalBroadcastManager, so only broadcasts sent through it inside this
     * app's process reach the receiver.
     */
    @Override
    public void registerReceivers() {
        super.registerReceivers();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);

        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            /* Watch for interesting updates */
                if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED) ||
                        intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                        intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {

                    DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

                    mHF.setNow(now);
                    resetTime(mHF.getNow());
                    if (MyApplication.showDebugMessages) {
                        Log.i("CustomClockAdapter", "Received " + intent.getAction());
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mIntentReceiver, filter);

        if (MyApplication.showDebugMessages) {
            Log.i("CustomDgByzClockAdapter", "Registering receiver");
        }
    }

    /**
     * Live state is off while mInitialTime is replaced, so a ticker run in between returns early
     * at its mLive check. The calculator here comes from ByzantineTime.newInstance, not from
     * createByzantineTimeCalculator.
     */
    @Override
    public void resetTime(DateTime now) {
        setLive(false);
        byzantineTimeCalculator = ByzantineTime.newInstance(mContext);
        mInitialTime = byzantineTimeCalculator.getByzantineTime(now);
        setLive(true);
    }

    @Override
    public void unregisterReceivers() {
        super.unregisterReceivers();
        // An IllegalArgumentException while unregistering is caught and logged only in debug mode,
        // so teardown still goes on to remove the preference listener.
        try {
            if (mIntentReceiver != null)
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mIntentReceiver);
        } catch (IllegalArgumentException e) {
            if (MyApplication.showDebugMessages) {
                Log.e("Unregistering Receiver", "Unregistering receiver of CustomDigitalBuzantineClockAdapter failed!");
                e.printStackTrace();
            }
        }

        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Seeds day tracking and the fragment's date, computes the tick interval, then runs the ticker
     * once at once; each run reschedules itself.
     */
    @Override
    public void updateTime() {
        mInitialDay = mInitialTime.getDayOfYear();
        mHF.updateByzantineDate(mInitialTime);
        // The calculator's duration for mInitialTime is multiplied by 1000 and truncated to long,
        // so any result under 0.001 becomes 0, which the ticker guards against.
        tickIntervalMillis = (long) (byzantineTimeCalculator.getByzantineTimeMillisecondDuration(mInitialTime) * 1000.0);
        mTicker = new Runnable() {
            public void run() {
                if (!mLive) {
                    return;
                }

                // The shown time is this counter, not the wall clock. It gains one second per run,
                // so the tick interval sets how fast Byzantine time advances on screen.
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

                // The divider shows only on even seconds, so it blinks with a two-tick period.
                mCdc.showDivider(now.getSecondOfMinute() % 2 == 0);

                int new_day = now.getDayOfYear();
                // When the day of year changes, including 365 or 366 to 1 at year end, the shown
                // date and the tick interval are refreshed.
                if (new_day != mInitialDay) {
                    mInitialDay = now.getDayOfYear();
                    mHF.updateByzantineDate(now);
                    tickIntervalMillis = (long) (byzantineTimeCalculator.getByzantineTimeMillisecondDuration(mInitialTime) * 1000.0);
                }

                // Incremented after painting, so the next run shows the following second.
                mInitialTime = mInitialTime.plusSeconds(1);

                long uptimeNow = SystemClock.uptimeMillis();
                // Guards the modulo below, which would throw ArithmeticException with a zero
                // divisor.
                if (tickIntervalMillis == 0) {
                    tickIntervalMillis = 1000; // in case edge case causes error
                }

                // Aligns to the next multiple of the interval on the uptime clock. For example,
                // interval 1000 at uptime 12345 gives 12345 + 655 = 13000.
                long next = uptimeNow + (tickIntervalMillis - (uptimeNow % tickIntervalMillis));

                mHandler.postAtTime(mTicker, next);
            }
        };

        mTicker.run();
    }
}
