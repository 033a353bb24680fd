package gr.dorvomex.athonitetime.utils.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * Byzantine time: hours since the last sunset (automatic) or since manual reference times with a
 * daily drift.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ByzantineTimeTest {

    private static final DateTimeZone ATHENS = DateTimeZone.forID("Europe/Athens");
    private final TimeZone savedZone = TimeZone.getDefault();
    private final DateTimeZone savedJodaZone = DateTimeZone.getDefault();

    @Before
    public void athensTime() {
        setZone("Europe/Athens");
    }

    @After
    public void restoreZone() {
        DateTimeUtils.setCurrentMillisSystem();
        TimeZone.setDefault(savedZone);
        DateTimeZone.setDefault(savedJodaZone);
    }

    private static void setZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        DateTimeZone.setDefault(DateTimeZone.forID(id));
    }

    /** The Byzantine clock's date and time within two minutes of the expected ones. */
    private static void assertShows(LocalDateTime expected, DateTime byzantine) {
        long off = Math.abs(expected.toDateTime(DateTimeZone.UTC).getMillis()
                - byzantine.toLocalDateTime().toDateTime(DateTimeZone.UTC).getMillis());
        assertTrue("expected " + expected + " but was " + byzantine.toLocalDateTime(), off <= 2 * 60 * 1000);
    }

    private static ByzantineTime athos() {
        return new ByzantineTimeAuto(24.383, 40.17, RuntimeEnvironment.getApplication());
    }

    @Test
    public void automaticTimeCountsFromSunsetOnMountAthos() {
        // Sunsets (almanac): 20 June 2025 20:55:07, 21 June 20:55:20 EEST.
        assertShows(new LocalDateTime(2025, 6, 21, 13, 4, 53), athos().getByzantineTime(new DateTime(2025, 6, 21, 10, 0, ATHENS)));
        // After sunset the Byzantine day, and its date, begin anew.
        assertShows(new LocalDateTime(2025, 6, 22, 1, 4, 40), athos().getByzantineTime(new DateTime(2025, 6, 21, 22, 0, ATHENS)));
        // And back: Byzantine 01:04:40 of 22 June is the world time 22:00 of 21 June.
        assertShows(new LocalDateTime(2025, 6, 21, 22, 0), athos().getWorldTime(new DateTime(2025, 6, 22, 1, 4, 40, 0, ATHENS)));
    }

    @Test
    public void daylightSavingDaysKeepTheHoursSinceSunset() {
        assertEquals(3600000, TimeUtils.hasDSTChange(new DateTime(2025, 3, 30, 12, 0, ATHENS)));
        assertEquals(-3600000, TimeUtils.hasDSTChange(new DateTime(2025, 10, 26, 12, 0, ATHENS)));
        assertEquals(0, TimeUtils.hasDSTChange(new DateTime(2025, 3, 31, 12, 0, ATHENS)));
        // Clocks go forward on 30 March 2025: 10:00 EEST is 14:16:11 after the sunset of
        // 29 March (18:43:49 EET); 21:00 is 1:15:09 after that day's sunset (19:44:51 EEST).
        assertShows(new LocalDateTime(2025, 3, 30, 14, 16, 11), athos().getByzantineTime(new DateTime(2025, 3, 30, 10, 0, ATHENS)));
        assertShows(new LocalDateTime(2025, 3, 31, 1, 15, 9), athos().getByzantineTime(new DateTime(2025, 3, 30, 21, 0, ATHENS)));
        // Clocks go back on 26 October 2025: 10:00 EET is 16:31:30 after the sunset of
        // 25 October (18:28:30 EEST).
        assertShows(new LocalDateTime(2025, 10, 26, 16, 31, 30), athos().getByzantineTime(new DateTime(2025, 10, 26, 10, 0, ATHENS)));
    }

    @Test
    public void manualTimeAddsTheDailyDriftAndKeepsToTheSunOverAClockChange() {
        // Now: 25 March 2025 10:00 EET; references set ten days ago, Byzantine 12:00 at world 09:00.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 3, 25, 10, 0, ATHENS).getMillis());
        DateTime byzantineRef = new DateTime(2025, 3, 15, 12, 0, DateTimeZone.UTC);
        DateTime worldRef = new DateTime(2025, 3, 15, 9, 0, ATHENS);
        DateTime setAt = new DateTime(2025, 3, 15, 10, 0, ATHENS);
        DateTime now = DateTime.now();
        // 30 seconds a day forward for ten days: 3 hours and 5 minutes ahead.
        ByzantineTime forward = new ByzantineTimeManual(byzantineRef, worldRef, setAt, 30, 0, RuntimeEnvironment.getApplication());
        assertEquals(new LocalDateTime(2025, 3, 25, 13, 5), forward.getByzantineTime(now).toLocalDateTime());
        assertEquals(new LocalDateTime(2025, 3, 25, 10, 0), forward.getWorldTime(new DateTime(2025, 3, 25, 13, 5, ATHENS)).toLocalDateTime());
        // Direction 1 takes the drift back.
        ByzantineTime back = new ByzantineTimeManual(byzantineRef, worldRef, setAt, 30, 1, RuntimeEnvironment.getApplication());
        assertEquals(new LocalDateTime(2025, 3, 25, 12, 55), back.getByzantineTime(now).toLocalDateTime());
        // References taken in the evening, past the Byzantine midnight: Byzantine 01:30 at world
        // 22:00 keeps the Byzantine clock 3 hours 30 minutes ahead.
        ByzantineTime evening = new ByzantineTimeManual(new DateTime(2025, 3, 15, 1, 30, DateTimeZone.UTC), new DateTime(2025, 3, 15, 22, 0, ATHENS), setAt, 0, 0, RuntimeEnvironment.getApplication());
        assertEquals(new LocalDateTime(2025, 3, 25, 13, 30), evening.getByzantineTime(now).toLocalDateTime());

        // After the clocks go forward (30 March) the Byzantine clock does not jump: 10:00 EEST
        // is 09:00 of the sun's time, so Byzantine 12:00; and back again.
        ByzantineTime steady = new ByzantineTimeManual(byzantineRef, worldRef, setAt, 0, 0, RuntimeEnvironment.getApplication());
        assertEquals(new LocalDateTime(2025, 4, 1, 12, 0), steady.getByzantineTime(new DateTime(2025, 4, 1, 10, 0, ATHENS)).toLocalDateTime());
        assertEquals(new LocalDateTime(2025, 4, 1, 10, 0), steady.getWorldTime(new DateTime(2025, 4, 1, 12, 0, ATHENS)).toLocalDateTime());
    }
}
