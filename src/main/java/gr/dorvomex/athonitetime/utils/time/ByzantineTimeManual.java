package gr.dorvomex.athonitetime.utils.time;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ByzantineTimeManual extends ByzantineTime {

    /**
     * Set only by the seven-argument constructor; otherwise loadPreferences fills it from the
     * default preferences.
     */
    private SharedPreferences preferences;

    /**
     * tz and the reference times are set only by loadPreferences and the reference-time
     * constructors. The calculation methods dereference them.
     */
    private DateTime byzantineRefTime = null;
    private DateTime worldRefTime = null;
    private DateTime currentRefTime = null;
    private int offsetValue = 0;
    private int offsetDirection = 0;
    private DateTimeZone tz = null;

    public ByzantineTimeManual(Context anyContext) {
        super(anyContext);

        //set preferences and default values
        loadPreferences();

    }

    /**
     * Runs at construction and again whenever the device zone differs from tz. Resetting tz here
     * means the reload happens once per zone change.
     */
    private void loadPreferences() {

        DateTime d = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        //Set default:
        if (preferences == null) preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        tz = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());

        //update manual defined preferences
        worldRefTime = TimeUtils.newDateTimeObject(preferences.getLong("pref_world_ref_time_value", d.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        currentRefTime = TimeUtils.newDateTimeObject(preferences.getLong("pref_current_ref_time_value", d.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        byzantineRefTime = new DateTime(preferences.getLong("pref_byzantine_ref_time_value", d.minusDays(13).getMillis()), DateTimeZone.UTC);

        offsetDirection = preferences.getInt("pref_time_offset_direction_value", 0);
        offsetValue = preferences.getInt("pref_time_offset_value", 0);
    }

    public ByzantineTimeManual(double longitude, double latitude, Context anyContext) {
        super(longitude, latitude, anyContext);

        //set preferences and default values
        loadPreferences();
    }

    public ByzantineTimeManual(DateTime byzantineRefTime, DateTime worldRefTime, DateTime currentRefTime, int offsetValue, int offsetDirection, Context anyContext) {
        super(anyContext);

        //update
        tz = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
        // Held in UTC, so getMillisOfDay reads the Byzantine reference as UTC clock time and the
        // world reference as device-zone clock time.
        this.byzantineRefTime = new DateTime(byzantineRefTime, DateTimeZone.UTC);
        this.worldRefTime = TimeUtils.newDateTimeObject(worldRefTime, tz);
        this.currentRefTime = TimeUtils.newDateTimeObject(currentRefTime, tz);

        this.offsetValue = offsetValue;
        this.offsetDirection = offsetDirection;
    }

    public ByzantineTimeManual(DateTime byzantineRefTime, DateTime worldRefTime, DateTime currentRefTime, int offsetValue, int offsetDirection, SharedPreferences prefs, Context anyContext) {
        // prefs supplies the location through the superclass and is kept for later reloads.
        super(prefs, anyContext);

        //update
        tz = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
        this.byzantineRefTime = new DateTime(byzantineRefTime, DateTimeZone.UTC);
        this.worldRefTime = TimeUtils.newDateTimeObject(worldRefTime, tz);
        this.currentRefTime = TimeUtils.newDateTimeObject(currentRefTime, tz);

        this.offsetValue = offsetValue;
        this.offsetDirection = offsetDirection;
        this.preferences = prefs;
    }

    @Override
    public DateTime getByzantineTime(DateTime d, double longitude, double latitude) {

        DateTime byzd;

        long diff = getByzantineTimeDifferenceInMillis(d, longitude, latitude);
        byzd = d.plus(diff);

        //DST correction when now and d lie on different sides of a DST change
        if (tz.isStandardOffset(DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).getMillis())
                != tz.isStandardOffset(d.getMillis())) {
            // Both corrections may apply in the same call and then cancel each other out.
            if (tz.isStandardOffset(d.getMillis())) {
                byzd = byzd.plus(TimeUtils.getDSTOffset());
            } else {
                byzd = byzd.minus(TimeUtils.getDSTOffset());
            }
        }

        //DST correction when d and the result lie on different sides of a DST change
        if (tz.isStandardOffset(byzd.getMillis()) != tz.isStandardOffset(d.getMillis())) {
            long dstDiff = TimeUtils.getDSTOffset();
            if (tz.isStandardOffset(d.getMillis())) {
                byzd = byzd.minus(dstDiff);
            } else {
                byzd = byzd.plus(dstDiff);
            }
        }

        return byzd;
    }

    /**
     * Difference in millis between world and Byzantine time, from the manually set reference times,
     * the daily offset value and its direction.
     */
    @Override
    public long getByzantineTimeDifferenceInMillis(DateTime d, double longitude, double latitude) {

        //reload the preferences if the timezone has changed
        if (!(tz.equals(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())))) {
            loadPreferences();
        }

        //Prepare "now" DateTime
        DateTime d_now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));   //get current time

        //given date with now's hour and minute, without seconds and milliseconds
        DateTime d_normalized = TimeUtils.newDateTimeObject(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(), d_now.getHourOfDay(), d_now.getMinuteOfHour(), 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        //Go ahead with calculation:
        long diffZero = Math.floorMod(byzantineRefTime.withSecondOfMinute(0).withMillisOfSecond(0).getMillisOfDay() - worldRefTime
                .withSecondOfMinute(0)
                .withMillisOfSecond(0)
                .getMillisOfDay(), MILLIS_IN_DAY);

        //- Calculate extra offset, this is the millis difference that should be compensated additionally, for this specific "d".
        double diffTemp = (d_normalized.getMillis() - currentRefTime
                .withSecondOfMinute(0)
                .withMillisOfSecond(0)
                .getMillis());
        // Example: 2.5 days since currentRefTime with offsetValue 4 gives 10, then 10,000 ms
        // below. So offsetValue acts as seconds per elapsed day.
        diffTemp = diffTemp / MILLIS_IN_DAY; //decimal days: x.yy days

        //next, use offset value set in preferences as a multiplyer
        diffTemp *= offsetValue;

        //next, transform to millis
        long diffTempInMillis = (long) (diffTemp * 1000);

        //next, get the correct +/- direction from preferences
        if (offsetDirection == 1) {
            // Direction 1 subtracts the drift; any other value adds it.
            diffTempInMillis *= -1;
        }

        //final result in millis
        long result = diffZero + diffTempInMillis;
        // Java % keeps the sign of the dividend. A negative drift larger than diffZero therefore
        // yields a negative result, and the range is strictly between minus one and plus one day.
        result = result % (MILLIS_IN_DAY); //keep it within one day

        //return final result
        return result;
    }

    @Override
    public DateTime getWorldTime(DateTime d, double longitude, double latitude) {
        long byzantineDifferenceMillis = getByzantineTimeDifferenceInMillis(d, longitude, latitude);

        // Shifts in the opposite direction to getByzantineTime.
        DateTime worldTime = d.minus(byzantineDifferenceMillis);
        DateTime correctedWorldTime = worldTime, world_now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        //DST correction when now and the world time lie on different sides of a DST change
        if (tz.isStandardOffset(world_now.getMillis())
                != tz.isStandardOffset(worldTime.getMillis())) {

            long offset = TimeUtils.getDSTOffset();

            // This correction returns at once, so the second one runs only when now and the world
            // time share a DST state.
            return tz.isStandardOffset(worldTime.getMillis()) ? worldTime.minus(offset) : worldTime.plus(offset);
        }
        //DST correction when d and the world time lie on different sides of a DST change
        if (tz.isStandardOffset(d.getMillis())
                != tz.isStandardOffset(worldTime.getMillis())) {

            long offset = TimeUtils.getDSTOffset();

            if (tz.isStandardOffset(d.getMillis())) {
                correctedWorldTime = worldTime.minus(offset);
            } else {
                correctedWorldTime = worldTime.plus(offset);
            }
        }
        // correctedWorldTime is still worldTime when no correction applied.
        return correctedWorldTime;
    }

}
