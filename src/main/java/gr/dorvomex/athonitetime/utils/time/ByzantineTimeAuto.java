package gr.dorvomex.athonitetime.utils.time;

import android.content.Context;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ByzantineTimeAuto extends ByzantineTime {

    public ByzantineTimeAuto(Context anyContext) {
        super(anyContext);
    }

    public ByzantineTimeAuto(double longitude, double latitude, Context anyContext) {
        super(longitude, latitude, anyContext);
    }

    @Override
    public DateTime getByzantineTime(DateTime d, double longitude, double latitude) {
           /*
           Approach:
           Byzantine time counts from the last sunset, so the sunset of the given location is
           subtracted from the given DateTime (before today's sunset, the previous day's sunset is used).
           */
        Astronomy ast = new Astronomy(longitude, latitude);
        long dst_offset = TimeUtils.getDSTOffset();

        //get sunset for given d
        DateTime sunset = ast.getSunset(d);

        //get sunset of the previous day
        DateTime sunsetZero = ast.getSunset(d.minusDays(1));

        // Consecutive sunsets normally differ by minutes. A jump above 0.71 of the DST offset is
        // taken as a DST change; for a one-hour offset that is 2,556,000 ms, or 42.6 minutes.
        long sunsetDifference = (sunset.getMillisOfDay() - sunsetZero.getMillisOfDay());
        if (Math.abs(sunsetDifference) > dst_offset * 0.71) {
            //A large jump between two consecutive sunsets means a DST change lies between them,
            //so the previous sunset is shifted by the DST offset.
            if (sunsetDifference > 0) sunsetZero = sunsetZero.plus(dst_offset);
            else sunsetZero = sunsetZero.minus(dst_offset);
        }

        //get byzantine time
        DateTime byzd;
        // Example with both sunsets at 18:00: d = 10:00 gives 16:00 of the previous day plus one
        // day, so 16:00 today. d = 19:00 gives 01:00, which moves to the next date below.
        if (d.getMillisOfDay() < sunset.getMillisOfDay()) {
            byzd =
                    d.minus(sunsetZero.getMillisOfDay()).plusDays(1);
        } else {
            byzd =
                    d.minus(sunset.getMillisOfDay());
        }
        // Strictly after sunset the date advances one day; exactly at sunset it does not.
        if (d.getMillisOfDay() > sunset.getMillisOfDay()) {
            byzd = byzd.plusDays(1);
        }

        long offset = TimeUtils.hasDSTChange(d);
        DateTimeZone tz = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());

        if ((offset) != 0) return byzd.plus(offset);
        else return byzd;
    }

    @Override
    public long getByzantineTimeDifferenceInMillis(DateTime d, double longitude, double latitude) {
        // Millis from sunset to midnight: 23:59 minus the sunset's time of day, plus one minute. A
        // sunset at 18:30 gives 05:30, which is 19,800,000 ms.
        Astronomy ast = new Astronomy(longitude, latitude);
        return
                (new DateTime(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(), 23, 59))
                        .minus(ast.getSunset(d).getMillisOfDay()).plusMinutes(1).getMillisOfDay();
    }

    @Override
    public DateTime getWorldTime(DateTime d, double longitude, double latitude) {
        // Uses the sunset of d's own date, not that of the previous day.
        long byzantineDifferenceMillis = getByzantineTimeDifferenceInMillis(d, longitude, latitude);
        return d.minus(byzantineDifferenceMillis);
    }
}
