/*
 * Checks Eortologion's Easter date in both calendars against listed Orthodox dates, the range of
 * years it accepts, and the signed day count that calculateNumDaysFromEaster returns.
 */
package gr.dorvomex.athonitetime.eortologio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

public class EortologionTest {

    /**
     * Keeps only the date part of the returned DateTime so that results compare as LocalDate. The
     * boolean selects the old calendar.
     */
    private static LocalDate easter(int year, boolean oldCalendar) {
        return Eortologion.getEasterForYear(year, oldCalendar).toLocalDate();
    }

    @Test
    public void easterMatchesPublishedOrthodoxDatesInBothCalendars() {
        String[] published = {"1900-04-22", "1950-04-09", "2001-04-15", "2010-04-04", "2024-05-05",
                "2025-04-20", "2026-04-12", "2027-05-02"};
        for (String date : published) {
            LocalDate pascha = LocalDate.parse(date);
            // The new-calendar result must equal the listed date exactly.
            assertEquals(pascha, easter(pascha.getYear(), false));
            // the old calendar runs 13 days behind from 1900 to 2099
            assertEquals(pascha.minusDays(13), easter(pascha.getYear(), true));
        }
        // from 2100 on the calendars are 14 days apart: Pascha 19 April (old) = 2 May (new)
        assertEquals(new LocalDate(2100, 5, 2), easter(2100, false));
    }

    @Test
    public void easterIsComputedFrom1583To4099Only() {
        // Outside 1583 to 4099 the method returns null instead of a date, whichever calendar is
        // asked for.
        assertNull(Eortologion.getEasterForYear(1582, false));
        assertNull(Eortologion.getEasterForYear(4100, true));
        assertNotNull(Eortologion.getEasterForYear(1583, false));
        assertNotNull(Eortologion.getEasterForYear(4099, true));
    }

    @Test
    public void daysFromEasterCountCalendarDaysAndCanGoBackToLastPascha() {
        DateTime lateEvening = new DateTime(2024, 1, 10, 23, 59);
        // 10 January 2024 is 116 days before Pascha on 5 May 2024 (21 + 29 + 31 + 30 + 5). The
        // late hour adds no day.
        assertEquals(-116, Eortologion.calculateNumDaysFromEaster(lateEvening, false, false));
        // With the second flag set, the count runs from the previous Pascha, 16 April 2023, which
        // gives 269 days.
        assertEquals(269, Eortologion.calculateNumDaysFromEaster(lateEvening, true, false));
        // One minute into Pascha day the count is 0 even with the second flag set, so that flag
        // does not step back a year on the day itself.
        assertEquals(0, Eortologion.calculateNumDaysFromEaster(new DateTime(2026, 4, 12, 0, 1), true, false));
        // old calendar dates: Bright Monday 31 March 2026 and All Saints 25 May 2026
        assertEquals(1, Eortologion.calculateNumDaysFromEaster(new DateTime(2026, 3, 31, 8, 0), false, true));
        assertEquals(56, Eortologion.calculateNumDaysFromEaster(new DateTime(2026, 5, 25, 8, 0), false, true));
    }
}
