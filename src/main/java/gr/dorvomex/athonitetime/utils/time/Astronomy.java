package gr.dorvomex.athonitetime.utils.time;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.torvivik.util.datetime.JulianDate;
import com.torvivik.util.datetime.LMST;
import com.torvivik.util.datetime.TZ;
import com.torvivik.util.math.TrigUtil;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Sun and moon events for one place. The sun follows the low-precision solar formulas of Meeus
 * (Astronomical Algorithms, ch. 25), the moon the leading terms of his ch. 47 series, and the
 * equinoxes and solstices his ch. 27. Every result is a DateTime in the device's default zone.
 */
public class Astronomy {

    /**
     * Arguments of calcEquiSol.
     */
    public static final int MARCH_EQUINOX = 0;
    public static final int JUNE_SOLSTICE = 1;
    public static final int SEPT_EQUINOX = 2;
    public static final int DEC_SOLSTICE = 3;

    // Altitude of the sun's centre at each event, in degrees. Rise and set include refraction
    // (34') and the sun's semi-diameter (16').
    private static final double SUNRISE_ALTITUDE = -0.8333;
    private static final double CIVIL_ALTITUDE = -6.0;
    private static final double NAUTICAL_ALTITUDE = -12.0;
    private static final double ASTRONOMICAL_ALTITUDE = -18.0;

    private static final double SYNODIC_MONTH = 29.530588853;
    private static final double SIDEREAL_DEGREES_PER_DAY = 360.98564736629;
    private static final double J2000 = 2451545.0;
    private static final double MILLIS_PER_DAY = 86400000.0;
    private static final double JD_UNIX_EPOCH = 2440587.5;

    /**
     * Moon longitude and distance terms: multiples of D, M, M', F, then the sine coefficient of
     * the longitude (1e-6 degree) and the cosine coefficient of the distance (1e-3 km).
     */
    private static final int[][] MOON_LR = {
            {0, 0, 1, 0, 6288774, -20905355}, {2, 0, -1, 0, 1274027, -3699111},
            {2, 0, 0, 0, 658314, -2955968}, {0, 0, 2, 0, 213618, -569925},
            {0, 1, 0, 0, -185116, 48888}, {0, 0, 0, 2, -114332, -3149},
            {2, 0, -2, 0, 58793, 246158}, {2, -1, -1, 0, 57066, -152138},
            {2, 0, 1, 0, 53322, -170733}, {2, -1, 0, 0, 45758, -204586},
            {0, 1, -1, 0, -40923, -129620}, {1, 0, 0, 0, -34720, 108743},
            {0, 1, 1, 0, -30383, 104755}, {2, 0, 0, -2, 15327, 10321},
            {0, 0, 1, 2, -12528, 0}, {0, 0, 1, -2, 10980, 79661},
            {4, 0, -1, 0, 10675, -34782}, {0, 0, 3, 0, 10034, -23210},
            {4, 0, -2, 0, 8548, -21636}, {2, 1, -1, 0, -7888, 24208},
            {2, 1, 0, 0, -6766, 30824}, {1, 0, -1, 0, -5163, -8379},
            {1, 1, 0, 0, 4987, -16675}, {2, -1, 1, 0, 4036, -12831},
            {2, 0, 2, 0, 3994, -10445}, {4, 0, 0, 0, 3861, -11650},
            {2, 0, -3, 0, 3665, 14403}, {0, 1, -2, 0, -2689, -7003},
            {2, 0, -1, 2, -2602, 0}, {2, -1, -2, 0, 2390, 10056},
            {1, 0, 1, 0, -2348, 6322}, {2, -2, 0, 0, 2236, -9884}
    };

    /**
     * Moon latitude terms: multiples of D, M, M', F and the sine coefficient (1e-6 degree).
     */
    private static final int[][] MOON_B = {
            {0, 0, 0, 1, 5128122}, {0, 0, 1, 1, 280602}, {0, 0, 1, -1, 277693},
            {2, 0, 0, -1, 173237}, {2, 0, -1, 1, 55413}, {2, 0, -1, -1, 46271},
            {2, 0, 0, 1, 32573}, {0, 0, 2, 1, 17198}, {2, 0, 1, -1, 9266},
            {0, 0, 2, -1, 8822}, {2, -1, 0, -1, 8216}, {2, 0, -2, -1, 4324},
            {2, 0, 1, 1, 4200}, {2, 1, 0, -1, -3359}, {2, -1, -1, 1, 2463}
    };

    /**
     * Periodic terms of the equinox and solstice instants: A, B (degrees), C (degrees/century).
     */
    private static final double[][] EQUISOL_TERMS = {
            {485, 324.96, 1934.136}, {203, 337.23, 32964.467}, {199, 342.08, 20.186},
            {182, 27.85, 445267.112}, {156, 73.14, 45036.886}, {136, 171.52, 22518.443},
            {77, 222.54, 65928.934}, {74, 296.72, 3034.906}, {70, 243.58, 9037.513},
            {58, 119.81, 33718.147}, {52, 297.17, 150.678}, {50, 21.02, 2281.226},
            {45, 247.54, 29929.562}, {44, 325.15, 31555.956}, {29, 60.93, 4443.417},
            {18, 155.12, 67555.328}, {17, 288.79, 4562.452}, {16, 198.04, 62894.029},
            {14, 199.76, 31436.921}, {12, 95.39, 14577.848}, {12, 287.11, 31931.756},
            {12, 320.81, 34777.259}, {9, 227.73, 1222.114}, {8, 15.45, 16859.074}
    };

    /**
     * Mean instants for the years 1000 to 3000, as polynomials in (year - 2000) / 1000, one row per
     * event in the order of the constants above.
     */
    private static final double[][] EQUISOL_MEAN = {
            {2451623.80984, 365242.37404, 0.05169, -0.00411, -0.00057},
            {2451716.56767, 365241.62603, 0.00325, 0.00888, -0.00030},
            {2451810.21715, 365242.01767, -0.11575, 0.00337, 0.00078},
            {2451900.05952, 365242.74049, -0.06223, -0.00823, 0.00032}
    };

    private static final String[] PHASE_NAMES_EL = {"", "Νέα Σελήνη", "Αύξων μηνίσκος",
            "Φθίνων μηνίσκος", "Πανσέληνος", "Αύξουσα αμφίκυρτη", "Φθίνουσα αμφίκυρτη",
            "Πρώτο τέταρτο", "Τελευταίο τέταρτο"};
    private static final String[] PHASE_NAMES_EN = {"", "New Moon", "Waxing Crescent",
            "Waning Crescent", "Full Moon", "Waxing Gibbous", "Waning Gibbous",
            "First Quarter", "Last Quarter"};

    /**
     * Eastern longitudes and northern latitudes are positive.
     */
    private double longitude;
    private double latitude;

    /**
     * Reads the location the app stores as floats under "longitude" and "latitude". Mount Athos
     * is used when none is stored.
     */
    public Astronomy(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.longitude = prefs.getFloat("longitude", 24.383F);
        this.latitude = prefs.getFloat("latitude", 40.17F);
    }

    public Astronomy(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Sunrise and sunset never return null, because the Byzantine clock counts from sunset. When
     * the sun stays below the horizon all day both fall on solar noon (a day of zero length);
     * when it stays above, both fall on the lower culmination around midnight.
     */
    public DateTime getSunrise(DateTime date) {
        return sunEvent(date, SUNRISE_ALTITUDE, true, true);
    }

    public DateTime getSunset(DateTime date) {
        return sunEvent(date, SUNRISE_ALTITUDE, false, true);
    }

    /**
     * The twilight times return null on days the sun does not reach that depth, e.g. the
     * astronomical ones in summer north of about 48.5 degrees.
     */
    public DateTime getCivilSunrise(DateTime date) {
        return sunEvent(date, CIVIL_ALTITUDE, true, false);
    }

    public DateTime getCivilSunset(DateTime date) {
        return sunEvent(date, CIVIL_ALTITUDE, false, false);
    }

    public DateTime getNauticalSunrise(DateTime date) {
        return sunEvent(date, NAUTICAL_ALTITUDE, true, false);
    }

    public DateTime getNauticalSunset(DateTime date) {
        return sunEvent(date, NAUTICAL_ALTITUDE, false, false);
    }

    public DateTime getAstronomicalSunrise(DateTime date) {
        return sunEvent(date, ASTRONOMICAL_ALTITUDE, true, false);
    }

    public DateTime getAstronomicalSunset(DateTime date) {
        return sunEvent(date, ASTRONOMICAL_ALTITUDE, false, false);
    }

    /**
     * The moon rises or sets on most days but not all: null means no such event on that local
     * date.
     */
    public DateTime getMoonrise(DateTime date) {
        return moonEvent(date, true);
    }

    public DateTime getMoonset(DateTime date) {
        return moonEvent(date, false);
    }

    /**
     * Days since the last new moon, at the given instant.
     */
    public double getMoonAge(DateTime date) {
        double jd = toJD(date.getMillis());
        double jdNew = jd - moonElongation(jd) / 360.0 * SYNODIC_MONTH;
        // The moon gains about 12.19 degrees a day on the sun; three steps bring the estimate to
        // well within a minute of the true conjunction.
        for (int i = 0; i < 3; i++) {
            jdNew -= normalize180(moonElongation(jdNew)) / 12.190749;
        }
        return Math.max(0, jd - jdNew);
    }

    /**
     * The phase from the moon's elongation, in eight 45-degree sectors centred on the principal
     * phases: 1 new, 2 waxing crescent, 7 first quarter, 5 waxing gibbous, 4 full, 6 waning
     * gibbous, 8 last quarter, 3 waning crescent.
     */
    public int getMoonPhase(DateTime date) {
        final int[] phases = {1, 2, 7, 5, 4, 6, 8, 3};
        double elongation = moonElongation(toJD(date.getMillis()));
        return phases[(int) Math.floor(TrigUtil.fixAngle(elongation + 22.5) / 45.0) % 8];
    }

    public String getMoonPhaseStr(DateTime date, boolean greek) {
        int phase = getMoonPhase(date);
        return greek ? PHASE_NAMES_EL[phase] : PHASE_NAMES_EN[phase];
    }

    /**
     * Instant of an equinox or solstice of the given year (one of the constants above).
     */
    public DateTime calcEquiSol(int which, int year) {
        double y = (year - 2000) / 1000.0;
        double[] m = EQUISOL_MEAN[which];
        double jde0 = m[0] + y * (m[1] + y * (m[2] + y * (m[3] + y * m[4])));

        double t = (jde0 - J2000) / 36525.0;
        double w = 35999.373 * t - 2.47;
        double deltaLambda = 1 + 0.0334 * TrigUtil.cosDeg(w) + 0.0007 * TrigUtil.cosDeg(2 * w);
        double s = 0;
        for (double[] term : EQUISOL_TERMS) {
            s += term[0] * TrigUtil.cosDeg(term[1] + term[2] * t);
        }
        double jde = jde0 + 0.00001 * s / deltaLambda;

        // The result is in dynamical time; subtracting delta T gives universal time.
        return toDateTime(jde - deltaT(year) / 86400.0);
    }

    /**
     * Delta T (TT - UT) in seconds: the Espenak-Meeus fit for 1986-2050, otherwise their long-term
     * parabola.
     */
    private static double deltaT(int year) {
        if (year >= 1986 && year <= 2050) {
            double t = year - 2000;
            return 62.92 + 0.32217 * t + 0.005589 * t * t;
        }
        double u = (year - 1820) / 100.0;
        return -20 + 32 * u * u;
    }

    /**
     * Iterates from local noon towards the moment the sun's hour angle reaches the event's value,
     * recomputing the sun's position each time. With clamp false, null is returned when the sun
     * never reaches the altitude.
     */
    private DateTime sunEvent(DateTime date, double altitude, boolean rising, boolean clamp) {
        double jd = localMidnightJD(date) + 0.5;
        for (int i = 0; i < 5; i++) {
            double[] radec = sunRaDec(jd);
            double cosH0 = (TrigUtil.sinDeg(altitude) - TrigUtil.sinDeg(latitude) * TrigUtil.sinDeg(radec[1]))
                    / (TrigUtil.cosDeg(latitude) * TrigUtil.cosDeg(radec[1]));
            if (cosH0 < -1 || cosH0 > 1) {
                if (!clamp) return null;
                cosH0 = Math.max(-1, Math.min(1, cosH0));
            }
            double h0 = TrigUtil.acosDeg(cosH0);
            double hourAngle = normalize180(LMST.getLmstFromJD(jd, longitude) * 15.0 - radec[0]);
            jd += normalize180((rising ? -h0 : h0) - hourAngle) / SIDEREAL_DEGREES_PER_DAY;
        }
        return toDateTime(jd);
    }

    /**
     * Scans the local day hour by hour for the moon's upper limb crossing the horizon, then
     * narrows the crossing down by bisection.
     */
    private DateTime moonEvent(DateTime date, boolean rising) {
        double start = localMidnightJD(date);
        double step = 1.0 / 24.0;
        double previous = moonAltitudeAboveHorizon(start);
        for (int i = 1; i <= 24; i++) {
            double t = start + i * step;
            double current = moonAltitudeAboveHorizon(t);
            if (rising ? (previous < 0 && current >= 0) : (previous >= 0 && current < 0)) {
                double low = t - step, high = t;
                // 12 halvings of an hour leave under a second.
                for (int j = 0; j < 12; j++) {
                    double mid = (low + high) / 2;
                    boolean midAbove = moonAltitudeAboveHorizon(mid) >= 0;
                    if (midAbove == rising) high = mid;
                    else low = mid;
                }
                return toDateTime((low + high) / 2);
            }
            previous = current;
        }
        return null;
    }

    /**
     * The moon's geocentric altitude less the standard rise altitude 0.7275 * parallax - 34'
     * (which accounts for parallax, refraction and the semi-diameter).
     */
    private double moonAltitudeAboveHorizon(double jd) {
        double[] moon = moonPosition(jd);
        double eps = obliquity(jd);
        double ra = TrigUtil.atan2Deg(TrigUtil.sinDeg(moon[0]) * TrigUtil.cosDeg(eps) - TrigUtil.tanDeg(moon[1]) * TrigUtil.sinDeg(eps),
                TrigUtil.cosDeg(moon[0]));
        double dec = TrigUtil.asinDeg(TrigUtil.sinDeg(moon[1]) * TrigUtil.cosDeg(eps)
                + TrigUtil.cosDeg(moon[1]) * TrigUtil.sinDeg(eps) * TrigUtil.sinDeg(moon[0]));
        double hourAngle = LMST.getLmstFromJD(jd, longitude) * 15.0 - ra;
        double altitude = TrigUtil.asinDeg(TrigUtil.sinDeg(latitude) * TrigUtil.sinDeg(dec)
                + TrigUtil.cosDeg(latitude) * TrigUtil.cosDeg(dec) * TrigUtil.cosDeg(hourAngle));
        double parallax = TrigUtil.asinDeg(6378.14 / moon[2]);
        return altitude - (0.7275 * parallax - 0.5667);
    }

    /**
     * Apparent right ascension and declination of the sun, in degrees.
     */
    private static double[] sunRaDec(double jd) {
        double lambda = sunLongitude(jd);
        double eps = obliquity(jd);
        double ra = TrigUtil.atan2Deg(TrigUtil.cosDeg(eps) * TrigUtil.sinDeg(lambda), TrigUtil.cosDeg(lambda));
        double dec = TrigUtil.asinDeg(TrigUtil.sinDeg(eps) * TrigUtil.sinDeg(lambda));
        return new double[]{ra, dec};
    }

    /**
     * Apparent ecliptic longitude of the sun (about 0.01 degree accuracy).
     */
    private static double sunLongitude(double jd) {
        double t = (jd - J2000) / 36525.0;
        double l0 = 280.46646 + t * (36000.76983 + 0.0003032 * t);
        double m = 357.52911 + t * (35999.05029 - 0.0001537 * t);
        double c = (1.914602 - t * (0.004817 + 0.000014 * t)) * TrigUtil.sinDeg(m)
                + (0.019993 - 0.000101 * t) * TrigUtil.sinDeg(2 * m)
                + 0.000289 * TrigUtil.sinDeg(3 * m);
        double omega = 125.04 - 1934.136 * t;
        return TrigUtil.fixAngle(l0 + c - 0.00569 - 0.00478 * TrigUtil.sinDeg(omega));
    }

    /**
     * Apparent obliquity of the ecliptic, in degrees.
     */
    private static double obliquity(double jd) {
        double t = (jd - J2000) / 36525.0;
        double seconds = 21.448 - t * (46.8150 + t * (0.00059 - t * 0.001813));
        double omega = 125.04 - 1934.136 * t;
        return 23.0 + (26.0 + seconds / 60.0) / 60.0 + 0.00256 * TrigUtil.cosDeg(omega);
    }

    /**
     * Apparent ecliptic longitude and latitude of the moon (degrees) and its distance (km).
     */
    private static double[] moonPosition(double jd) {
        double t = (jd - J2000) / 36525.0;
        double lp = 218.3164477 + t * (481267.88123421 - t * 0.0015786);
        double d = 297.8501921 + t * (445267.1114034 - t * 0.0018819);
        double m = 357.5291092 + t * (35999.0502909 - t * 0.0001536);
        double mp = 134.9633964 + t * (477198.8675055 + t * 0.0087414);
        double f = 93.2720950 + t * (483202.0175233 - t * 0.0036539);
        double a1 = 119.75 + 131.849 * t;
        double a2 = 53.09 + 479264.290 * t;
        double a3 = 313.45 + 481266.484 * t;
        double e = 1 - t * (0.002516 + 0.0000074 * t);

        double sumL = 3958 * TrigUtil.sinDeg(a1) + 1962 * TrigUtil.sinDeg(lp - f) + 318 * TrigUtil.sinDeg(a2);
        double sumR = 0;
        for (int[] term : MOON_LR) {
            double arg = term[0] * d + term[1] * m + term[2] * mp + term[3] * f;
            double factor = Math.pow(e, Math.abs(term[1]));
            sumL += term[4] * factor * TrigUtil.sinDeg(arg);
            sumR += term[5] * factor * TrigUtil.cosDeg(arg);
        }
        double sumB = -2235 * TrigUtil.sinDeg(lp) + 382 * TrigUtil.sinDeg(a3) + 175 * TrigUtil.sinDeg(a1 - f)
                + 175 * TrigUtil.sinDeg(a1 + f) + 127 * TrigUtil.sinDeg(lp - mp) - 115 * TrigUtil.sinDeg(lp + mp);
        for (int[] term : MOON_B) {
            double arg = term[0] * d + term[1] * m + term[2] * mp + term[3] * f;
            sumB += term[4] * Math.pow(e, Math.abs(term[1])) * TrigUtil.sinDeg(arg);
        }

        double omega = 125.04 - 1934.136 * t;
        // The same nutation term as in sunLongitude, so elongations compare like with like.
        double lambda = TrigUtil.fixAngle(lp + sumL / 1e6 - 0.00478 * TrigUtil.sinDeg(omega));
        return new double[]{lambda, sumB / 1e6, 385000.56 + sumR / 1000.0};
    }

    /**
     * Moon's longitude minus the sun's, 0 to 360: 0 at new moon, 180 at full moon.
     */
    private static double moonElongation(double jd) {
        return TrigUtil.fixAngle(moonPosition(jd)[0] - sunLongitude(jd));
    }

    private static double normalize180(double angle) {
        double a = TrigUtil.fixAngle(angle);
        return a > 180 ? a - 360 : a;
    }

    /**
     * Julian date of the local midnight that starts the date's day, using the default zone's UTC
     * offset for that day.
     */
    private static double localMidnightJD(DateTime date) {
        int y = date.getYear(), m = date.getMonthOfYear(), d = date.getDayOfMonth();
        return JulianDate.dateToJD(y, m, d, 0) - TZ.getUtcOffset(y, m, d) / 24.0;
    }

    private static double toJD(long millis) {
        return millis / MILLIS_PER_DAY + JD_UNIX_EPOCH;
    }

    private static DateTime toDateTime(double jd) {
        return new DateTime(Math.round((jd - JD_UNIX_EPOCH) * MILLIS_PER_DAY),
                DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }
}
