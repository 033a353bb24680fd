/*
 * Checks Astronomy's sunrise, sunset, equinox, solstice and moon results against fixed expected
 * values: instants may be off by up to two minutes, and moon ages by a stated number of days. The
 * sunrise test sets the JVM default TimeZone to each place's zone before building its Astronomy,
 * and restoreZone puts the earlier default back after every test.
 */
package gr.dorvomex.athonitetime.utils.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

/**
 * Astronomy against published almanac values (times to the minute, checked within two minutes).
 */
public class AstronomyTest {

    /**
     * 120,000 ms; a difference of exactly this size still passes.
     */
    private static final long TWO_MINUTES = 2 * 60 * 1000;
    /**
     * JUnit 4 makes a new instance for each test, so this holds the default as it was before that
     * test changed it.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Compares epoch millis, so the expected and actual values may carry different zones.
     */
    private static void assertNear(DateTime expected, DateTime actual) {
        assertTrue("expected " + expected + " but was " + actual,
                Math.abs(expected.getMillis() - actual.getMillis()) <= TWO_MINUTES);
    }

    @Test
    public void sunriseAndSunsetOfKnownPlacesAndDates() {
        // London, winter solstice 2024: sunrise 08:04, sunset 15:54 GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        DateTimeZone london = DateTimeZone.forID("Europe/London");
        // Arguments are longitude then latitude, in degrees with west negative: 0.1278° W,
        // 51.5074° N.
        Astronomy ast = new Astronomy(-0.1278, 51.5074);
        DateTime day = new DateTime(2024, 12, 21, 12, 0, london);
        assertNear(new DateTime(2024, 12, 21, 8, 4, london), ast.getSunrise(day));
        assertNear(new DateTime(2024, 12, 21, 15, 54, london), ast.getSunset(day));

        // New York, 21 June 2024: sunrise 05:25, sunset 20:31 EDT (already 22 June in UTC).
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        DateTimeZone newYork = DateTimeZone.forID("America/New_York");
        ast = new Astronomy(-74.006, 40.7128);
        day = new DateTime(2024, 6, 21, 12, 0, newYork);
        assertNear(new DateTime(2024, 6, 21, 5, 25, newYork), ast.getSunrise(day));
        // EDT is UTC−4, so 20:31 local is 00:31 UTC on the next day; the result must still be the
        // 21 June sunset.
        assertNear(new DateTime(2024, 6, 21, 20, 31, newYork), ast.getSunset(day));
    }

    @Test
    public void equinoxAndSolstice() {
        Astronomy ast = new Astronomy(24.383, 40.17);
        assertNear(new DateTime(2024, 3, 20, 3, 6, DateTimeZone.UTC), ast.calcEquiSol(Astronomy.MARCH_EQUINOX, 2024));
        assertNear(new DateTime(2025, 12, 21, 15, 3, DateTimeZone.UTC), ast.calcEquiSol(Astronomy.DEC_SOLSTICE, 2025));
    }

    @Test
    public void moonPhaseOnKnownNewAndFullMoons() {
        Astronomy ast = new Astronomy(24.383, 40.17);
        // New moon of the total solar eclipse, 8 April 2024 18:21 UTC.
        DateTime newMoon = new DateTime(2024, 4, 8, 18, 21, DateTimeZone.UTC);
        assertEquals(1, ast.getMoonPhase(newMoon));
        // One hour is about 0.042 days, which is inside the 0.1-day tolerance.
        assertEquals(0.0, ast.getMoonAge(newMoon.plusHours(1)), 0.1);
        // First quarter, 15 April 2024 19:13 UTC.
        assertEquals(7, ast.getMoonPhase(new DateTime(2024, 4, 15, 19, 13, DateTimeZone.UTC)));
        // Full moon, 18 September 2024 02:34 UTC, 15.03 days after the new moon of 3 September 01:55.
        DateTime fullMoon = new DateTime(2024, 9, 18, 2, 34, DateTimeZone.UTC);
        assertEquals(4, ast.getMoonPhase(fullMoon));
        assertEquals("Πανσέληνος", ast.getMoonPhaseStr(fullMoon, true));
        // 15 days and 39 minutes: 39 / 1440 ≈ 0.027, so about 15.027 days, within 0.05 of 15.03.
        assertEquals(15.03, ast.getMoonAge(fullMoon), 0.05);
    }
}
