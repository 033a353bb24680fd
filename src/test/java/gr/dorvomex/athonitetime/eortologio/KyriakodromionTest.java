package gr.dorvomex.athonitetime.eortologio;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Test;

public class KyriakodromionTest {

    private static int tone(int year, int month, int day, boolean oldCalendar) {
        return Kyriakodromion.getHxosForWeekInt(new DateTime(year, month, day, 10, 0), oldCalendar);
    }

    private static int eothinon(int year, int month, int day, boolean oldCalendar) {
        return Kyriakodromion.getEw8inonForWeekInt(new DateTime(year, month, day, 10, 0), oldCalendar);
    }

    @Test
    public void sundaysOfThePentecostarionHaveTheirToneAndEothinon() {
        // Pascha 12 April 2026: Palm Sunday and Pentecost have neither
        assertEquals(0, tone(2026, 4, 5, false));
        assertEquals(0, eothinon(2026, 4, 5, false));
        assertEquals(1, tone(2026, 4, 19, false));     // Thomas
        assertEquals(2, tone(2026, 4, 26, false));     // Myrrh-bearers: Matins Gospel 3
        assertEquals(3, eothinon(2026, 4, 26, false));
        assertEquals(3, tone(2026, 5, 3, false));      // Paralytic: Matins Gospel 4
        assertEquals(4, eothinon(2026, 5, 3, false));
        assertEquals(4, tone(2026, 5, 10, false));     // Samaritan woman: Matins Gospel 7
        assertEquals(7, eothinon(2026, 5, 10, false));
        assertEquals(5, tone(2026, 5, 17, false));     // Blind man: Matins Gospel 8
        assertEquals(8, eothinon(2026, 5, 17, false));
        assertEquals(6, tone(2026, 5, 24, false));     // Fathers of Nicaea: Matins Gospel 10
        assertEquals(10, eothinon(2026, 5, 24, false));
        assertEquals(0, tone(2026, 5, 31, false));     // Pentecost
        assertEquals(0, eothinon(2026, 5, 31, false));
        assertEquals(8, tone(2026, 6, 7, false));      // All Saints: the cycles start again
        assertEquals(1, eothinon(2026, 6, 7, false));
        assertEquals(8, tone(2026, 5, 25, true));      // All Saints in the old calendar
        assertEquals(1, eothinon(2026, 5, 25, true));
        assertEquals(1, tone(2026, 6, 14, false));
        assertEquals(2, eothinon(2026, 6, 14, false));
    }

    @Test
    public void cyclesRunOnAcrossNewYearUntilPalmSunday() {
        assertEquals(5, eothinon(2025, 3, 16, false));  // Sunday of St Gregory Palamas 2025: Luke 24:12-35
        assertEquals(4, eothinon(2029, 11, 25, false)); // published: 4th Matins Gospel
        assertEquals(5, tone(2026, 12, 27, false));
        assertEquals(6, tone(2027, 1, 3, false));
        assertEquals(8, eothinon(2026, 12, 27, false));
        assertEquals(9, eothinon(2027, 1, 3, false));
    }
}
