/*
 * Looks up the fast type that Nhsteiodromion gives for single dates, built on the app's
 * eortologion database under AppTestRunner. It checks days of 2026 around Lent, Holy Week, Bright
 * Week, fixed feasts and ordinary weekdays. It also checks the old-calendar Monday fast together
 * with its explanation text.
 */
package gr.dorvomex.athonitetime.eortologio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;

@RunWith(AppTestRunner.class)
public class NhsteiodromionTest {

    /**
     * A new instance for each test, built on the shared database helper instance.
     */
    private final Nhsteiodromion nhsteiodromion =
            new Nhsteiodromion(EortologionDBHelper.getInstance(RuntimeEnvironment.getApplication()));

    private int fast(int year, int month, int day, boolean oldCalendar) {
        // Only mFastType is compared here; the explanation text is checked in the old-calendar
        // test.
        return nhsteiodromion.getFastForDate(new DateTime(year, month, day, 12, 0), oldCalendar).mFastType;
    }

    @Test
    public void knownDaysOfTheYearGetTheirFast() {
        // Pascha 12 April 2026, new calendar
        assertEquals(Nhsteiodromion.KATALYSH_OINOY_ELAIOY_GALAKTOKOMIKWN_IX8YOS, fast(2026, 2, 18, false)); // cheese-fare Wednesday
        // Clean Monday is 48 days before Pascha on 12 April.
        assertEquals(Nhsteiodromion.APOLYTH_NHSTEIA, fast(2026, 2, 23, false));     // Clean Monday
        assertEquals(Nhsteiodromion.KATALYSH_OINOY_ELAIOY, fast(2026, 3, 7, false)); // a Saturday of Lent
        // 25 March falls within Lent this year, and the feast gets the same type as Palm Sunday.
        assertEquals(Nhsteiodromion.KATALYSH_OINOY_ELAIOY_IX8YOS, fast(2026, 3, 25, false)); // Annunciation in Lent
        assertEquals(Nhsteiodromion.KATALYSH_OINOY_ELAIOY_IX8YOS, fast(2026, 4, 5, false));  // Palm Sunday
        assertEquals(Nhsteiodromion.APOLYTH_NHSTEIA, fast(2026, 4, 10, false));     // Good Friday
        assertEquals(Nhsteiodromion.XHROFAGIA, fast(2026, 4, 11, false));           // Holy Saturday
        assertEquals(Nhsteiodromion.KATALYSH_EIS_PANTA, fast(2026, 4, 15, false));  // Bright Wednesday
        assertEquals(Nhsteiodromion.KATALYSH_OINOY_ELAIOY_IX8YOS, fast(2026, 8, 6, false));  // Transfiguration
        // 14 October is a Wednesday and 12 October a Monday, two days apart in the same ordinary
        // week.
        assertEquals(Nhsteiodromion.XHROFAGIA, fast(2026, 10, 14, false));          // an ordinary Wednesday
        assertEquals(Nhsteiodromion.KATALYSH_EIS_PANTA, fast(2026, 10, 12, false)); // an ordinary Monday
        // 5 January 2027 is a Tuesday, the day before Theophany.
        assertEquals(Nhsteiodromion.XHROFAGIA, fast(2027, 1, 5, false));            // eve of Theophany
    }

    @Test
    public void monasticRuleOfTheOldCalendarFastsOnMondays() {
        // 13 October 2026 of the old calendar is Monday 26 October
        Nhsteiodromion.Fast monday = nhsteiodromion.getFastForDate(new DateTime(2026, 10, 13, 12, 0), true);
        // The old-calendar Monday gets the same type as an ordinary Wednesday. The explanation
        // must mention "Δευτέρας", and the message argument prints the full text if it does not.
        assertEquals(Nhsteiodromion.XHROFAGIA, monday.mFastType);
        assertTrue(monday.getAitiologia(true), monday.getAitiologia(true).contains("Δευτέρας"));
    }
}
