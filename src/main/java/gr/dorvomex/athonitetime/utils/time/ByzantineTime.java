/*
 * Converts between world time and Byzantine time for an observer location that is passed in
 * directly or read from SharedPreferences, with fixed fallback coordinates. Subclasses supply the
 * three abstract conversions, and the concrete overloads fill in the current moment in the
 * device's default zone and the stored location. The static factories read
 * "pref_byztime_calculation" to choose the subclass: ByzantineTimeAuto gets the coordinates, while
 * ByzantineTimeManual gets stored reference times and an offset value and direction.
 */
package gr.dorvomex.athonitetime.utils.time;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Abstract class that handles differences / conversions between Byzantine / World Time
 * Extended by ByzantineTimeAuto, ByzantineTimeManual
 *
 */
public abstract class ByzantineTime {

    /**
     * These constants chain into one another: 1000, then 60000, then 3600000, then 86400000 for a
     * day.
     */
    public static final long MILLIS_IN_SEC = 1000;
    public static final long MILLIS_IN_MIN = MILLIS_IN_SEC * 60;
    public static final long MILLIS_IN_HOUR = MILLIS_IN_MIN * 60;
    public static final long MILLIS_IN_DAY = MILLIS_IN_HOUR * 24;

    /**
     * These fields are used by the overloads that take no coordinates.
     */
    protected double mLongitude, mLatitude;
    protected Context mContext = null;

    public ByzantineTime(Context anyContext) {
        this.mContext = anyContext;

        SharedPreferences prefs;

        prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);

        // The fallback is kept only when the "longitude" key is absent; preference values are
        // floats, so the stored coordinate carries float precision.
        mLongitude = 24.383F;
        mLongitude = prefs.getFloat("longitude", (float) mLongitude);

        mLatitude = 40.17F;
        mLatitude = prefs.getFloat("latitude", (float) mLatitude);

    }

    /**
     * Unlike the first constructor, this one lets the caller choose which preferences the location
     * is read from.
     */
    public ByzantineTime(SharedPreferences prefs, Context anyContext) {
        this.mContext = anyContext;

        //fall back to the default preferences
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(anyContext);

        mLongitude = prefs.getFloat("longitude", 24.383F);
        mLatitude = prefs.getFloat("latitude", 40.17F);
    }

    /**
     * This constructor reads no preferences; the given coordinates are kept as they are.
     */
    public ByzantineTime(double longitude, double latitude, Context anyContext) {
        this.mContext = anyContext;
        this.mLongitude = longitude;
        this.mLatitude = latitude;
    }

    /**
     * Factory method to create instance properly
     *
     * @param prefs preferences to read; if null, the default preferences are used
     * @return new instance of ByzantineTime
     */
    public static ByzantineTime newInstance(SharedPreferences prefs, Context anyContext) {

        // A null prefs delegates to the overload that uses the default preferences, so both
        // factories choose the subclass in the same way.
        if (prefs == null) return newInstance(anyContext);

        // The current moment is the default for any reference time that has never been stored.
        DateTime d = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        // Automatic mode is used when the setting is missing or equals "0"; any other string
        // selects manual mode.
        boolean auto = prefs.getString("pref_byztime_calculation", "0").equalsIgnoreCase("0") ? true : false;
        int offset = prefs.getInt("pref_time_offset_value", 0);
        int direction = prefs.getInt("pref_time_offset_direction_value", 0);

        DateTime currentRefTime = TimeUtils.newDateTimeObject(prefs.getLong("pref_current_ref_time_value", d.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        DateTime worldRefTime = TimeUtils.newDateTimeObject(prefs.getLong("pref_world_ref_time_value", d.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        // This fallback is 13 days before now in UTC. Shifting by whole days leaves the time of
        // day unchanged, and ByzantineTimeManual uses only the time of day of this value.
        DateTime byzantineRefTime = new DateTime(prefs.getLong("pref_byzantine_ref_time_value", DateTime.now(DateTimeZone.UTC).minusDays(13).getMillis()));

        // The coordinates are used only in the Auto branch; ByzantineTimeManual reaches its
        // location through the base constructor, which reads the default preferences.
        double longitude = 24.383F;
        longitude = prefs.getFloat("longitude", (float) longitude);

        double latitude = 40.17F;
        latitude = prefs.getFloat("latitude", (float) latitude);

        return auto ? new ByzantineTimeAuto(longitude, latitude, anyContext)
                : new ByzantineTimeManual(byzantineRefTime, worldRefTime, currentRefTime, offset, direction, anyContext);
    }

    /**
     * This mirrors the overload above, reading every value from the default preferences.
     */
    public static ByzantineTime newInstance(Context anyContext) {

        DateTime d = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        SharedPreferences prefs;

        prefs = PreferenceManager.getDefaultSharedPreferences(anyContext);

        boolean auto = prefs.getString("pref_byztime_calculation", "0").equalsIgnoreCase("0") ? true : false;
        int offset = prefs.getInt("pref_time_offset_value", 0);
        int direction = prefs.getInt("pref_time_offset_direction_value", 0);

        DateTime currentRefTime = TimeUtils.newDateTimeObject(prefs.getLong("pref_current_ref_time_value", d.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        DateTime worldRefTime = TimeUtils.newDateTimeObject(prefs.getLong("pref_world_ref_time_value", d.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        DateTime byzantineRefTime = new DateTime(prefs.getLong("pref_byzantine_ref_time_value", DateTime.now(DateTimeZone.UTC).minusDays(13).getMillis()));

        double longitude = 24.383F;
        longitude = prefs.getFloat("longitude", (float) longitude);

        double latitude = 40.17F;
        latitude = prefs.getFloat("latitude", (float) latitude);

        return auto ? new ByzantineTimeAuto(longitude, latitude, anyContext)
                : new ByzantineTimeManual(byzantineRefTime, worldRefTime, currentRefTime, offset, direction, anyContext);
    }

    public DateTime getByzantineTime(DateTime d) {
        return getByzantineTime(d, mLongitude, mLatitude);
    }

    public DateTime getByzantineTime() {
        // The current moment is taken in the zone of Calendar's default time zone, the same zone
        // used by the other "now" calls here.
        return getByzantineTime(DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())), mLongitude, mLatitude);
    }

    /**
     * The latitude parameter is a long, so it is widened to double when it is forwarded.
     */
    public DateTime getByzantineTime(double longitutde, long latitude) {
        return getByzantineTime(DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())), longitutde, latitude);
    }

    public abstract DateTime getByzantineTime(DateTime d, double longitutde, double latitude);

    public long getByzantineTimeDifferenceInMillis(DateTime d) {
        return getByzantineTimeDifferenceInMillis(d, mLongitude, mLatitude);
    }

    public abstract long getByzantineTimeDifferenceInMillis(DateTime d, double longitutde, double latitude);

    /**
     * This overload returns the current world time directly and does not call the subclass
     * conversion.
     */
    public DateTime getWorldTime() {
        return DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
    }

    public DateTime getWorldTime(DateTime d) {
        return getWorldTime(d, mLongitude, mLatitude);
    }

    public abstract DateTime getWorldTime(DateTime d, double longitutde, double latitude);

    public double getByzantineTimeMillisecondDuration() {
        return getByzantineTimeMillisecondDuration(DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())));
    }

    public double getByzantineTimeMillisecondDuration(DateTime d) {
        return getByzantineTimeMillisecondDuration(d, mLongitude, mLatitude);
    }

    /**
     * The Byzantine time of d is compared with the one for the day after, at the same location.
     */
    public double getByzantineTimeMillisecondDuration(DateTime d, double longitutde, double latitude) {

        // The difference is taken on millis of day. For example, if tomorrow's Byzantine time
        // falls 120000 ms later in the day than today's, diff is 120000.
        long diff = (long) (getByzantineTime(d.plusDays(1), longitutde, latitude).getMillisOfDay() - getByzantineTime(d, longitutde, latitude).getMillisOfDay());
        // This returns 1 plus the shift as a fraction of a day. For 120000 ms that is 1 +
        // 120000/86400000, about 1.0000139. A shift to an earlier time of day gives a value below
        // 1.
        return 1 + ((1d * diff / (1d * MILLIS_IN_DAY)) * 1d);
    }
}
