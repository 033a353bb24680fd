package gr.dorvomex.athonitetime.eortologio;

import android.content.Context;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

/**
 * Weekly cycles counted from Easter: the tone repeats every 8 weeks and the Eothinon every 11.
 * Each date is first moved to the Sunday on or after it.
 */
public class Kyriakodromion {
    // Tropologion (Ήχος - h&xos) cycle and Eothinon cycle

    public static String getHxosForWeek(DateTime dateOfWeek, boolean oldCalendar, Context context) {
        int hxos = Kyriakodromion.getHxosForWeekInt(dateOfWeek, oldCalendar);

        // 0 is returned for the weeks that have no tone, and these are shown as "-".
        switch (hxos) {
            case 1:
                return context.getString(R.string.HXOS_A);
            case 2:
                return context.getString(R.string.HXOS_B);
            case 3:
                return context.getString(R.string.HXOS_C);
            case 4:
                return context.getString(R.string.HXOS_D);
            case 5:
                return context.getString(R.string.HXOS_Pl_A);
            case 6:
                return context.getString(R.string.HXOS_Pl_B);
            case 7:
                return context.getString(R.string.HXOS_BARYS);
            case 8:
                return context.getString(R.string.HXOS_Pl_D);
            default:
                return "-";
        }
    }

    /**
     * Returns 1 to 8, or 0 for the weeks at Easter-7, Easter and Easter+49. Easter is taken from
     * the year of dateOfWeek, not of weekStart. So a late-December date whose Sunday falls in
     * January still uses that year's Easter.
     */
    public static int getHxosForWeekInt(DateTime dateOfWeek, boolean oldCalendar) {
        int hxos = 0;
        DateTime easterDate = Eortologion.getEasterForYear(dateOfWeek.getYear(), oldCalendar);
        DateTime weekStart = TimeUtils.getDayEqualOrAfterDate(dateOfWeek, TimeUtils.SUNDAY, oldCalendar);

        // Ordered by most probable

        if (easterDate.minusDays(7).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Εβδομάδα προ Απόκρεω: -
            return hxos;
        } else if (easterDate.toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Βαΐων: -
            return hxos;
        } else if (easterDate.plusDays(49).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Άγιο Πνεύμα: -
            return hxos;
        } else if (easterDate.plusDays(7).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Αντίπασχα: 1
            hxos = 1;
            return hxos;
        } else if (easterDate.plusDays(14).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Του Παραλύτου: 2
            hxos = 2;
            return hxos;
        } else if (easterDate.plusDays(21).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Σαμαρείτιδος: 3 */
            hxos = 3;
            return hxos;
        } else if (easterDate.plusDays(28).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Των Αγίων Πατέρων: 4 */
            hxos = 4;
            return hxos;
        } else if (easterDate.plusDays(35).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Των Μυροφόρων: 5 */
            hxos = 5;
            return hxos;
        } else if (easterDate.plusDays(42).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Του Τυφλού: 6 */
            hxos = 6;
            return hxos;
        } else {
            /* Computing prior weeks */
            // get difference between the two dates
            int difference = 0;
            int remainder = 0;
            // Easter is on Sunday already

            // Since all dates in between are on Sundays, checking isLeap() is not needed
            if (weekStart.toLocalDate().isAfter(easterDate.toLocalDate())) {
                // Difference is between the Sunday after Easter & Weekday (given weekday is after easter)
                difference = Math.abs(Days.daysBetween(easterDate.plusDays(7).toLocalDate(), weekStart.toLocalDate()).getDays());
                // since we want to see how many weeks, divide difference by 7
                remainder = (difference / 7) % 8;
                // Example: Easter+56 gives a difference of 49, which is 7 weeks, so tone 8.
                // Easter+63 gives 8 weeks, so 8 % 8 = 0 and the cycle restarts at tone 1.
                hxos = remainder + 1;
                return hxos;
            } else {
                // Difference is between Previous Easter & Weekday (given weekday is before easter)
                DateTime previousEaster = Eortologion.getEasterForYear(dateOfWeek.getYear() - 1, oldCalendar);
                // Weeks before this year's Easter continue the cycle that began at last year's
                // Easter+7. abs makes the order of the two dates irrelevant.
                difference = Math.abs(Days.daysBetween(weekStart.toLocalDate(), previousEaster.plusDays(7).toLocalDate()).getDays());
                remainder = (difference / 7) % 8;
                hxos = remainder + 1;
                return hxos;
            }
        }
    }

    /**
     * Runs the same Easter checks as getHxosForWeekInt but returns the Eothinon as a Greek numeral
     * with a trailing apostrophe. Keep it in step with getEw8inonForWeekInt.
     */
    public static String getEw8inonForWeek(DateTime dateOfWeek, boolean oldCalendar) {
        DateTime easterDate = Eortologion.getEasterForYear(dateOfWeek.getYear(), oldCalendar);
        DateTime weekStart = TimeUtils.getDayEqualOrAfterDate(dateOfWeek, TimeUtils.SUNDAY, oldCalendar);

        // Ordered by most probable

        if (easterDate.minusDays(7).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Εβδομάδα προ Απόκρεω: -
            return "-";
        } else if (easterDate.toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Βαΐων: -
            return "-";
        } else if (easterDate.plusDays(49).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Άγιο Πνεύμα: -
            return "-";
        } else if (easterDate.plusDays(7).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Αντίπασχα: 1
            return Utilities.toGreekNumeral(1) + "'";
        } else if (easterDate.plusDays(14).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Των Μυροφόρων: 3
            return Utilities.toGreekNumeral(3) + "'";
        } else if (easterDate.plusDays(21).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Του Παραλύτου: 4 */
            return Utilities.toGreekNumeral(4) + "'";
        } else if (easterDate.plusDays(28).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Σαμαρείτιδος: 7 */
            return Utilities.toGreekNumeral(7) + "'";
        } else if (easterDate.plusDays(35).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Του Τυφλού: 8 */
            return Utilities.toGreekNumeral(8) + "'";
        } else if (easterDate.plusDays(42).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Των Αγίων Πατέρων: 10 */
            return Utilities.toGreekNumeral(10) + "'";
        } else {
            int eithinon = 0;
            int difference = 0;
            int remainder = 0;
            // Easter is on Sunday already

            // Since all dates in between are on Sundays, checking isLeap() is not needed
            if (weekStart.toLocalDate().isAfter(easterDate.toLocalDate())) {
                // Difference is between the 8th Sunday after Easter & Weekday (given weekday is after easter)
                difference = Math.abs(Days.daysBetween(weekStart.toLocalDate(), easterDate.plusDays(56).toLocalDate()).getDays());
                // Only Sundays from Easter+56 on reach this point, because Easter+7 to Easter+49
                // return above. Example: Easter+56 gives 1, Easter+63 gives 2, Easter+126 gives
                // 11, and Easter+133 gives 77 / 7 = 11, 11 % 11 = 0, so 1 again.
                remainder = (difference / 7) % 11;
                eithinon = remainder + 1;
                return Utilities.toGreekNumeral(eithinon) + "'";
            } else {
                // Difference is between Previous Easter & Weekday (given weekday is before easter)
                DateTime previousEaster = Eortologion.getEasterForYear(dateOfWeek.getYear() - 1, oldCalendar);
                // Before Easter, the count runs from last year's Easter+56.
                difference = Math.abs(Days.daysBetween(weekStart.toLocalDate(), previousEaster.plusDays(56).toLocalDate()).getDays());
                remainder = (difference / 7) % 11;

                eithinon = remainder + 1;
                return Utilities.toGreekNumeral(eithinon) + "'";
            }
        }
    }

    /**
     * Integer twin of getEw8inonForWeek; it returns 0 where that method returns "-".
     */
    public static int getEw8inonForWeekInt(DateTime dateOfWeek, boolean oldCalendar) {
        DateTime easterDate = Eortologion.getEasterForYear(dateOfWeek.getYear(), oldCalendar);
        DateTime weekStart = TimeUtils.getDayEqualOrAfterDate(dateOfWeek, TimeUtils.SUNDAY, oldCalendar);

        // Ordered by most probable

        if (easterDate.minusDays(7).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Εβδομάδα προ Απόκρεω: -
            return 0;
        } else if (easterDate.toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Βαΐων: -
            return 0;
        } else if (easterDate.plusDays(49).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Άγιο Πνεύμα: -
            return 0;
        } else if (easterDate.plusDays(7).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Αντίπασχα: 1
            return 1;
        } else if (easterDate.plusDays(14).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Των Μυροφόρων: 3
            return 3;
        } else if (easterDate.plusDays(21).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Του Παραλύτου: 4 */
            return 4;
        } else if (easterDate.plusDays(28).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Σαμαρείτιδος: 7 */
            return 7;
        } else if (easterDate.plusDays(35).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Του Τυφλού: 8 */
            return 8;
        } else if (easterDate.plusDays(42).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Των Αγίων Πατέρων: 10 */
            return 10;
        } else {
            int eithinon = 0;
            int difference = 0;
            int remainder = 0;
            // Easter is on Sunday already

            // Since all dates in between are on Sundays, checking isLeap() is not needed
            if (weekStart.toLocalDate().isAfter(easterDate.toLocalDate())) {
                // Difference is between the 8th Sunday after Easter & Weekday (given weekday is after easter)
                difference = Math.abs(Days.daysBetween(weekStart.toLocalDate(), easterDate.plusDays(56).toLocalDate()).getDays());
                remainder = (difference / 7) % 11;
                eithinon = remainder + 1;
                return eithinon;
            } else {
                // Difference is between Previous Easter & Weekday (given weekday is before easter)
                DateTime previousEaster = Eortologion.getEasterForYear(dateOfWeek.getYear() - 1, oldCalendar);
                difference = Math.abs(Days.daysBetween(weekStart.toLocalDate(), previousEaster.plusDays(56).toLocalDate()).getDays());
                remainder = (difference / 7) % 11;

                eithinon = remainder + 1;
                return eithinon;
            }
        }
    }

    /**
     * Returns the Eothinon numbers only for the Sundays from Easter+7 to Easter+42, and 0 for
     * every other week. Easter comes from the year argument, not from onDate, so both must refer
     * to the same year for any match.
     */
    public static int getApostolosForWeek(int year, DateTime onDate, boolean oldCalendar) {
        DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        DateTime easterDate = Eortologion.getEasterForYear(year, oldCalendar);
        DateTime weekStart = TimeUtils.getDayEqualOrAfterDate(onDate, TimeUtils.SUNDAY, oldCalendar);

        // Ordered by most probable

        if (easterDate.minusDays(7).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Εβδομάδα προ Απόκρεω: -
            return 0;
        } else if (easterDate.toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Βαΐων: -
            return 0;
        } else if (easterDate.plusDays(49).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Άγιο Πνεύμα: -
            return 0;
        } else if (easterDate.plusDays(7).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Αντίπασχα: 1
            return 1;
        } else if (easterDate.plusDays(14).toLocalDate().isEqual(weekStart.toLocalDate())) {
            // Του Παραλύτου: 3
            return 3;
        } else if (easterDate.plusDays(21).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Σαμαρείτιδος: 4 */
            return 4;
        } else if (easterDate.plusDays(28).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Των Αγίων Πατέρων : 7 */
            return 7;
        } else if (easterDate.plusDays(35).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Των Μυροφόρων: 8 */
            return 8;
        } else if (easterDate.plusDays(42).toLocalDate().isEqual(weekStart.toLocalDate())) {
            /* Του Τυφλού: 10 */
            return 10;
        }
        return 0;
    }
}
