/*
 * Static date and time helpers for a calendar that shows each day on both the new (Gregorian) and
 * the old calendar, treating the old date as 13 days behind the new one. The printing methods turn
 * a DateTime into localized text, with a null zone falling back to Europe/Athens and a null locale
 * to Greek (el_GR). The time formatters read the "pref_24h" shared preference to choose 12- or
 * 24-hour output, and AM/PM words, month names and calendar labels come from app resources.
 * Weekday helpers share one numbering, Monday 1 to Sunday 7, and for an old-calendar date use the
 * weekday of the day 13 days later. The DST helpers find the first two transitions of a year in
 * the device's default time zone and report the offset change in milliseconds, which the
 * newDateTimeObject overloads use to push a local time out of a spring-forward gap.
 */
package gr.dorvomex.athonitetime.utils.time;

import android.content.Context;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.chrono.GregorianChronology;

public class TimeUtils {

    /**
     * Weekday numbers that match Joda's DateTime.getDayOfWeek, Monday 1 through Sunday 7; the dw
     * and DOW parameters below use the same scale.
     */
    public static int MONDAY = 1;
    public static int TUESDAY = 2;
    public static int WEDNESDAY = 3;
    public static int THURSDAY = 4;
    public static int FRIDAY = 5;
    public static int SATURDAY = 6;
    public static int SUNDAY = 7;


    // Returns the time of the beginning of the next minute, in milliseconds
    public static final long utcMillisNextMin() {
        long nextMinuteUtcMillis;

        Calendar nextMinute = Calendar.getInstance();
        nextMinute.setTimeInMillis(System.currentTimeMillis());
        nextMinute.add(Calendar.MINUTE, 1); // Add one minute
        // Clearing seconds and milliseconds after the add lands on the start of the following
        // minute: 10:15:42.300 becomes 10:16:42.300, then 10:16:00.000. The Calendar works in the
        // default zone, but the returned epoch millis do not depend on it.
        nextMinute.set(Calendar.SECOND, 0);
        nextMinute.set(Calendar.MILLISECOND, 0);
        nextMinuteUtcMillis = nextMinute.getTimeInMillis();

        return nextMinuteUtcMillis;
    }

    /**
     * Returns the first date on or after the given one that falls on weekday dw, keeping the time
     * of day. A null date or a dw outside 1..7 comes back unchanged. With useOldCalendar the
     * current weekday is read through getDayOfWeek's old-calendar numbering.
     */
    public static DateTime getDayEqualOrAfterDate(DateTime date, int dw, boolean useOldCalendar) {
        if (date == null || dw < 1 || dw > 7) {
            return date;
        }

        int dayOfWeek = getDayOfWeek(date, useOldCalendar);

        // The number of days to add is Utilities.modulo of the weekday difference, so when the
        // date already falls on dw the difference is 0 and the same day is returned.
        return date.plusDays(Utilities.modulo(dw - dayOfWeek, 7));
    }

    /**
     * Mirror of getDayEqualOrAfterDate: walks back to the latest date on or before the given one
     * that falls on dw, with the same null and range guards.
     */
    public static DateTime getDayEqualOrBeforeDate(DateTime date, int dw, boolean useOldCalendar) {
        if (date == null || dw < 1 || dw > 7) {
            return date;
        }

        int dayOfWeek = getDayOfWeek(date, useOldCalendar);

        return date.minusDays(Utilities.modulo(dayOfWeek - dw, 7));
    }

    /**
     * Like getDayEqualOrAfterDate, but the result is always strictly later than the input date.
     */
    public static DateTime getDayAfterDate(DateTime date, int dw, boolean useOldCalendar) {
        if (date == null || dw < 1 || dw > 7) {
            return date;
        }

        int dayOfWeek = getDayOfWeek(date, useOldCalendar);

        // When the weekdays already match, the modulo term is 0 and the extra 7 moves the result a
        // full week ahead: a Friday date asked for Friday gives the next Friday, not the same day.
        return date.plusDays(Utilities.modulo(dw - dayOfWeek, 7) + (dw == dayOfWeek ? 7 : 0));
    }

    /**
     * Strictly earlier counterpart of getDayEqualOrBeforeDate: a matching weekday steps back a
     * full week instead of returning the input.
     */
    public static DateTime getDayBeforeDate(DateTime date, int dw, boolean useOldCalendar) {
        if (date == null || dw < 1 || dw > 7) {
            return date;
        }

        int dayOfWeek = getDayOfWeek(date, useOldCalendar);

        return date.minusDays(Utilities.modulo(dayOfWeek - dw, 7) + (dw == dayOfWeek ? 7 : 0));
    }

    /**
     * Adds whole weeks with Joda plusWeeks, so a negative count moves backwards and the time of
     * day is kept; null passes straight through.
     */
    public static DateTime getDateAfterNumWeeksFrom(DateTime today, int numWeeks) {
        if (today == null) {
            return today;
        }
        return today.plusWeeks(numWeeks);
    }

    /**
     * For a date on a day with a DST transition in the default zone, returns a DateTime on the
     * transition's day with the same millis-of-day when the time is at or after the transition's
     * clock reading. Otherwise the input is returned, including on every day where hasDSTChange
     * reports 0.
     */
    public static DateTime adjustTimeAccordingToDSTForThatDate(DateTime date) {
        DateTimeZone zone = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
        if (hasDSTChange(date) == 0) {
            return date;
        }

        // Starting the search one millisecond before the day begins lets a transition that happens
        // exactly at midnight still count as the next one; the resulting DateTime is in the
        // default zone.
        DateTime transition = new DateTime(zone.nextTransition((date.toDateTime(zone)).withTimeAtStartOfDay().getMillis() - 1));

        // Times whose millis-of-day are earlier than the transition's clock reading lie before the
        // switch and are left alone. Later ones take the transition DateTime's day and zone with
        // the original millis-of-day.
        if (date.getMillisOfDay() < transition.getMillisOfDay()) {
            return date;
        } else {
            return transition.withMillisOfDay(date.getMillisOfDay());
        }
    }


    /**
     * Formats the time of day as h:mm plus an AM/PM word when the 24-hour preference is off, or as
     * HH:mm when it is on. A null date yields an empty string.
     */
    public static String formatTimeBasedOnSettings(DateTime date, Context context) {
        if (date == null) return "";
        String timeStr;
        // The preference defaults to false, so a device that never set "pref_24h" gets 12-hour
        // output.
        Boolean displayAsCivilTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_24h", false);

        if (!displayAsCivilTime) {
            timeStr = date.toString("h:mm");
        } else {
            timeStr = date.toString("HH:mm");
        }

        if (!displayAsCivilTime) {
            // Hours 0 to 11 take the AM string and 12 to 23 the PM string. For example, 13:05
            // prints as "1:05" plus the PM word, and 00:30 as "12:30" plus the AM word, because
            // the h pattern shows the midnight hour as 12.
            if (date.getHourOfDay() < 12) {
                timeStr += " " + context.getString(R.string.am_string);
            } else {
                timeStr += " " + context.getString(R.string.pm_string);
            }

        }

        return timeStr;
    }

    /**
     * Returns only the hour: h (1 to 12, no padding) in 12-hour mode or HH (00 to 23) in 24-hour
     * mode, with no AM/PM word; null gives an empty string.
     */
    public static String formatTimeBasedOnSettingsGetHour(DateTime date, Context context) {
        if (date == null) return "";
        String hourStr;
        Boolean displayAsCivilTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_24h", false);
        if (!displayAsCivilTime) {
            hourStr = date.toString("h");
        } else {
            hourStr = date.toString("HH");
        }


        return hourStr;
    }


    /**
     * HTML variant: the AM/PM word is wrapped in <small> and appended only when isKathori is true
     * and 12-hour display is in use; otherwise just the h:mm or HH:mm time is returned.
     */
    public static String formatTimeBasedOnSettingsToHTML(DateTime date, boolean isKathori, Context context) {
        if (date == null) return "";
        String timeStr;
        Boolean displayAsCivilTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_24h", false);
        if (!displayAsCivilTime) {
            timeStr = date.toString("h:mm");
        } else {
            timeStr = date.toString("HH:mm");
        }

        // With isKathori false, a 12-hour time such as 3:15 carries no AM/PM marker at all.
        if (!displayAsCivilTime && isKathori) {
            if (date.getHourOfDay() < 12) {
                timeStr += " <small>" + context.getString(R.string.am_string) + "</small>";
            } else {
                timeStr += " <small>" + context.getString(R.string.pm_string) + "</small>";
            }

        }

        return timeStr;
    }

    /**
     * Same output as the DateTime overload, for a LocalDateTime that carries no zone; the hour
     * test reads its local fields directly.
     */
    public static String formatTimeBasedOnSettingsToHTML(LocalDateTime date, boolean isKathori, Context context) {
        if (date == null) return "";
        String timeStr;
        Boolean displayAsCivilTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_24h", false);
        if (!displayAsCivilTime) {
            timeStr = date.toString("h:mm");
        } else {
            timeStr = date.toString("HH:mm");
        }

        if (!displayAsCivilTime && isKathori) {
            if (date.getHourOfDay() < 12) {
                timeStr += " <small>" + context.getString(R.string.am_string) + "</small>";
            } else {
                timeStr += " <small>" + context.getString(R.string.pm_string) + "</small>";
            }

        }
        return timeStr;
    }

    /**
     * Seconds-capable HTML variant. In 24-hour mode includeSeconds picks HH:mm:ss or HH:mm; in
     * 12-hour mode the pattern is h:mm:ss either way, with the <small> AM/PM word added only when
     * isKathori is set.
     */
    public static String formatTimeBasedOnSettingsToHTML(DateTime date, boolean isKathori, boolean includeSeconds, Context context) {
        if (date == null) return "";
        String timeStr;
        String civilFormatSeconds = "HH:mm:ss";
        String civilFormatNoSeconds = "HH:mm";
        Boolean displayAsCivilTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_24h", false);
        if (!displayAsCivilTime) {
            timeStr = date.toString("h:mm:ss");
        } else {
            timeStr = date.toString((includeSeconds) ? civilFormatSeconds : civilFormatNoSeconds);
        }

        if (!displayAsCivilTime && isKathori) {
            if (date.getHourOfDay() < 12) {
                timeStr += " <small>" + context.getString(R.string.am_string) + "</small>";
            } else {
                timeStr += " <small>" + context.getString(R.string.pm_string) + "</small>";
            }

        }

        return timeStr;
    }

    /**
     * Shifts a time between UTC and the default zone by that zone's offset at the moment of the
     * call. With forwards=true the clock fields are relabelled as UTC and the offset is added;
     * with false they are relabelled in the local zone and the offset is subtracted.
     */
    public static DateTime formatUTCToLocalAndBackTime(DateTime dateToCast, boolean forwards) {
        DateTimeZone localZone = DateTimeZone.getDefault();

        DateTime dt1 = new DateTime();
        LocalDateTime ldt = new LocalDateTime(dt1);
        DateTime dt2 = ldt.toDateTime(DateTimeZone.UTC);

        // dt1 is now in the default zone and dt2 is the same clock reading read as UTC, so their
        // difference is that zone's current offset. At +02:00, a local 12:00 read as UTC is two
        // hours later, giving 7,200,000 ms. The offset is the one in effect when the method runs,
        // not the one at dateToCast.
        long millisDifference = (dt2.getMillis() - dt1.getMillis());

        if (forwards) {
            // Any zone offset fits in the int cast, since it is less than a day of milliseconds.
            // With +02:00, a 10:00 in any zone becomes 10:00 UTC and then 12:00 UTC.
            return dateToCast.withZoneRetainFields(DateTimeZone.UTC).plusMillis((int) millisDifference);
        } else {
            // Reverse direction: 12:00 is relabelled in the local zone and the offset is
            // subtracted, so at +02:00 it gives 10:00 local.
            return dateToCast.withZoneRetainFields(localZone).minusMillis((int) millisDifference);
        }
    }

    /**
     * printMonthYear indexes month_names by month number minus one, so the array must start with
     * January and hold twelve entries.
     */
    public static String[] getMonthsArr(Context c) {
        return c.getResources().getStringArray(R.array.month_names);
    }

    public static String[] getMonthsArrShort(Context c) {
        return c.getResources().getStringArray(R.array.month_names_short);
    }

    /**
     * Prints the date as an old-calendar or new-calendar long date and appends the matching short
     * calendar label in parentheses. The date itself is passed through unshifted, so it must
     * already be on the calendar the flag names.
     */
    public static String printFullDate(DateTime date, DateTimeZone timeZoneId, Locale localeId, boolean useOldCalendar, Context context) {
        if (useOldCalendar) {
            return printOldCalendarDate(date, timeZoneId, localeId) + " (" + ((useOldCalendar) ? context.getString(R.string.old_calendar_short) : context.getString(R.string.new_calendar_short)) + ")";

        } else {
            return printNewCalendarDate(date, timeZoneId, localeId) + " (" + ((useOldCalendar) ? context.getString(R.string.old_calendar_short) : context.getString(R.string.new_calendar_short)) + ")";

        }

    }

    /**
     * Long new-calendar form: full weekday name, day, full month name and four-digit year, all in
     * the given locale.
     */
    public static String printNewCalendarDate(DateTime date, DateTimeZone timeZoneId, Locale localeId) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));
        return newDate.toString("EEEE, d MMMM yyyy", localeId);
    }

    /**
     * Formats a date that is already old-calendar: the day, month and year come from the date
     * itself, while the weekday name is taken from the new-calendar day 13 days later, since both
     * name the same day.
     */
    public static String printOldCalendarDate(DateTime date, DateTimeZone timeZoneId, Locale localeId) {
        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        DateTime oldCalendarDate = date;
        oldCalendarDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        // Example: an old-calendar 1 January whose new-calendar 14 January is a Sunday prints the
        // Sunday name, then "1 January" and the year, all in the locale.
        DateTime newCalendarDate = oldCalendarDate.plusDays(13);
        return newCalendarDate.toString("EEEE", localeId) + ", " + oldCalendarDate.toString("d MMMM yyyy", localeId);
    }

    /**
     * Abbreviated form of printOldCalendarDate: EE gives the short weekday name and MMM the short
     * month name, with the same 13-day weekday lookup.
     */
    public static String printOldCalendarDateShort(DateTime date, DateTimeZone timeZoneId, Locale localeId) {
        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        DateTime oldCalendarDate = date;
        oldCalendarDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        DateTime newCalendarDate = oldCalendarDate.plusDays(13);
        return newCalendarDate.toString("EE", localeId) + ", " + oldCalendarDate.toString("d MMM yyyy", localeId);
    }

    /**
     * Takes a new-calendar date and prints its old-calendar equivalent: the weekday name comes
     * from the given date, and the day, month and year from the date 13 days earlier.
     */
    public static String printOldCalendarDateFromNew(DateTime date, DateTimeZone timeZoneId, Locale localeId) {
        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        // Going back 13 days can cross a month or a year: a new-calendar 10 January yields an
        // old-calendar 28 December of the previous year.
        DateTime oldDate = newDate.minusDays(13);
        return newDate.toString("EEEE", localeId) + ", " + oldDate.toString("d MMMM yyyy", localeId);
    }

    /**
     * Same as the three-argument version, but with omitDayName set only the old-calendar "d MMMM
     * yyyy" part is returned, without the weekday and comma.
     */
    public static String printOldCalendarDateFromNew(DateTime date, DateTimeZone timeZoneId, Locale localeId, boolean omitDayName) {
        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        DateTime oldDate = newDate.minusDays(13);
        return (omitDayName) ? oldDate.toString("d MMMM yyyy", localeId) : newDate.toString("EEEE", localeId) + ", " + oldDate.toString("d MMMM yyyy", localeId);
    }

    /**
     * Short form of printOldCalendarDateFromNew, with an abbreviated weekday (EE) and month (MMM).
     */
    public static String printOldCalendarDateFromNewShort(DateTime date, DateTimeZone timeZoneId, Locale localeId) {
        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        DateTime oldDate = newDate.minusDays(13);
        return newDate.toString("EE", localeId) + ", " + oldDate.toString("d MMM yyyy", localeId);
    }

    /**
     * Takes an old-calendar date and prints the new-calendar date 13 days later, with or without
     * the full weekday name depending on omitDayName.
     */
    public static String printNewCalendarDateFromOld(DateTime date, DateTimeZone timeZoneId, Locale localeId, boolean omitDayName) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        newDate = newDate.plusDays(13);

        return (omitDayName) ? newDate.toString("d MMMM yyyy", localeId) : newDate.toString("EEEE, d MMMM yyyy", localeId);
    }


    /**
     * New-calendar date with an abbreviated weekday (EE) but a full month name (MMMM); no 13-day
     * shift is applied.
     */
    public static String printNewCalendarDateShort(DateTime date, DateTimeZone timeZoneId, Locale localeId) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));
        return newDate.toString("EE, d MMMM yyyy", localeId);
    }

    /**
     * Builds "<month name> <year> (<calendar label>)". No 13-day shift happens here; isOldCalendar
     * only chooses which label follows.
     */
    public static String printMonthYear(DateTime date, DateTimeZone timeZoneId, Locale localeId, boolean isOldCalendar, Context context) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        // getMonthOfYear runs from 1 to 12, so subtracting 1 indexes the resource array from 0:
        // March reads entry 2.
        return context.getResources().getStringArray(R.array.month_names)[newDate.getMonthOfYear() - 1] + " " + newDate.toString("yyyy", localeId) + " (" + context.getString((isOldCalendar) ? R.string.old_calendar_short : R.string.new_calendar_short) + ")";
    }

    /**
     * Numeric form "M/yyyy (label)" with no zero padding, e.g. "3/" and the year, followed by the
     * old or new calendar label.
     */
    public static String printMonthYearNumOnly(DateTime date, DateTimeZone timeZoneId, Locale localeId, boolean isOldCalendar, Context context) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        return (newDate.getMonthOfYear()) + "/" + newDate.toString("yyyy", localeId) + " (" + context.getString((isOldCalendar) ? R.string.old_calendar_short : R.string.new_calendar_short) + ")";
    }

    /**
     * Same numeric month/year, without the calendar label.
     */
    public static String printMonthYearNumOnly(DateTime date, DateTimeZone timeZoneId, Locale localeId) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        return (newDate.getMonthOfYear()) + "/" + newDate.toString("yyyy", localeId);
    }

    /**
     * Month number without padding (pattern M), so March prints "3".
     */
    public static String printMonthNumber(DateTime date, DateTimeZone timeZoneId, Locale localeId) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        return newDate.toString("M", localeId);
    }

    /**
     * Day of the month without padding (pattern d), so the fifth prints "5".
     */
    public static String printDayNumber(DateTime date, DateTimeZone timeZoneId, Locale localeId) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        return newDate.toString("d", localeId);
    }

    /**
     * Short weekday name. With isOldCalendar the date is read as old-calendar and the name comes
     * from the day 13 days later, the same rule isDayOfWeek uses.
     */
    public static String printShortDayName(DateTime date, DateTimeZone timeZoneId, Locale localeId, boolean isOldCalendar) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        return (isOldCalendar ? newDate.plusDays(13).toString("EE", localeId) : newDate.toString("EE", localeId));
    }

    /**
     * Prints a new-calendar date with its old-calendar equivalent in front. The output is the
     * weekday, the old day, then the old month and old year only when they differ from the new
     * ones, then a slash and the full new date.
     */
    public static String printCombinedDate(DateTime date, DateTimeZone timeZoneId, Locale localeId, boolean includeDayName) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        DateTime oldDate = newDate.minusDays(13);
        String returnDate = "";

        // With includeDayName the weekday is full (EEEE) and has no comma; without it, the short
        // form EE is followed by a comma.
        returnDate += newDate.toString((includeDayName) ? "EEEE" : "EE,", localeId) + " " + oldDate.toString("d", localeId);

        // Example: a new-calendar 20 January gives old 7 January, in the same month and year, so
        // only "7" appears before "/20 January" and the year. A new 10 January gives old 28
        // December, so both the old month and the old year are added.
        if (newDate.getMonthOfYear() != oldDate.getMonthOfYear()) {
            returnDate += " " + oldDate.toString((includeDayName) ? "MMMM" : "MMM", localeId);
        }
        if (newDate.getYear() != oldDate.getYear()) {
            returnDate += " " + oldDate.toString("yyyy", localeId);
        }

        // The full or short month style here also follows includeDayName, so both halves use the
        // same month style.
        returnDate += " " + (newDate.toString((includeDayName) ? "/d MMMM yyyy" : "/d MMM yyyy", localeId));

        return returnDate;
    }


    /**
     * Long combined form with calendar labels. It prints an abbreviated weekday with a comma and
     * the old-calendar day, adding the month and year only when they differ, then the old-calendar
     * label. It then adds " / " and the new date followed by the new-calendar label.
     */
    public static String printFullCombinedDate(DateTime date, DateTimeZone timeZoneId, Locale localeId, Context context) {

        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        DateTime oldDate = newDate.minusDays(13);
        String returnDate = "";

        // Three pattern letters still give Joda's short weekday text, the same as EE.
        returnDate += newDate.toString("EEE,", localeId) + " " + oldDate.toString("d", localeId);

        if (newDate.getMonthOfYear() != oldDate.getMonthOfYear()) {
            returnDate += " " + oldDate.toString("MMMM", localeId);
        }
        if (newDate.getYear() != oldDate.getYear()) {
            returnDate += " " + oldDate.toString("yyyy", localeId);
        }

        // The old-calendar label goes after the optional month and year, so it always closes the
        // old-calendar half.
        returnDate += " (" + context.getString(R.string.old_calendar_short) + ")";

        returnDate += " " + (newDate.toString(" / d MMMM yyyy (" + context.getString(R.string.new_calendar_short) + ")", localeId));

        return returnDate;
    }

    /**
     * Short date with an optional time. With isOldCalendar the input is taken as an old-calendar
     * date and shifted forward 13 days. The weekday always comes from the new-calendar day, and
     * the day, month and year from whichever calendar the flag names.
     */
    public static String printShortDate(DateTime date, DateTimeZone timeZoneId, Locale localeId, boolean isOldCalendar, boolean includeTime, Context context) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }

        GregorianChronology gc = GregorianChronology.getInstance(timeZoneId);

        DateTime newDate = date;
        // After this step newDate is new-calendar and oldDate, 13 days back, is the old-calendar
        // date, so for old input oldDate equals the input again.
        newDate = (isOldCalendar) ? newDate.plusDays(13) : newDate;

        newDate.withChronology(gc);
        DateTime oldDate = newDate.minusDays(13);

        String returnDate = newDate.toString("EE,", localeId);

        //Here logic simplifies needing only to know which toString format to print
        returnDate += " " + ((isOldCalendar) ? oldDate.toString(" d MMM yyyy", localeId) : newDate.toString(" d MMM yyyy", localeId));

        // The time is taken from newDate; a 13-day shift keeps the clock reading, so old and new
        // input give the same time text.
        if (includeTime) {
            returnDate += ", " + TimeUtils.formatTimeBasedOnSettings(newDate, context);
        }

        return returnDate;
    }


    /**
     * Day and month as d/M with no shift, then the old or new calendar label chosen by kathori: 5
     * March prints "5/3" plus the label.
     */
    public static String printShortDateForMhnologio(DateTime date, DateTimeZone timeZoneId, Locale localeId, boolean kathori, Context context) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        if (localeId == null) {
            localeId = new Locale("el", "GR");
        }


        DateTime newDate = date;
        newDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        String returnDate;
        returnDate = newDate.toString("d/M", localeId);

        return returnDate + " (" + context.getString((kathori) ? R.string.old_calendar_short : R.string.new_calendar_short) + ")";

    }


    /**
     * Converts a new-calendar date to its old-calendar date by subtracting 13 days and keeping the
     * time of day; getNewCalendarDateFromOld reverses it exactly.
     */
    public static DateTime getOldCalendarDateFromNew(DateTime date, DateTimeZone timeZoneId) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        DateTime tmpDate = date;
        tmpDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        return tmpDate.minusDays(13);
    }

    /**
     * Converts an old-calendar date to the new-calendar date by adding 13 days; it is the inverse
     * of getOldCalendarDateFromNew.
     */
    public static DateTime getNewCalendarDateFromOld(DateTime date, DateTimeZone timeZoneId) {
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.forID("Europe/Athens");
        }

        DateTime tmpDate = date;
        tmpDate.withChronology(GregorianChronology.getInstance(timeZoneId));

        return tmpDate.plusDays(13);
    }

    /**
     * Maps a non-negative year onto a 15-year cycle numbered 1 to 15. Year 2000 gives (2002 % 15)
     * + 1 = 8, and each later year adds one until 15 wraps back to 1.
     */
    public static int getIndiction(int theYear) {
        return ((theYear + 2) % 15) + 1;
    }
    
    /**
     * Without the flag this is Joda's numbering, Monday 1 to Sunday 7. With the flag every value
     * drops by one and Monday's 0 wraps to 7, the weekday of an old-calendar date 13 days on. For example, Tuesday 2 becomes 1 and Sunday 7
     * becomes 6.
     */
    public static int getDayOfWeek(DateTime loc, boolean useOldCalendar) {
        int dayOfWeek = loc.getDayOfWeek();

        // Shift the day numbers back by one, wrapping the first day around to SUNDAY
        if (useOldCalendar && --dayOfWeek == 0) {
            dayOfWeek = SUNDAY;
        }

        return dayOfWeek;
    }

    /**
     * Leap check delegated to Joda: the current time with its year replaced, then the year
     * property's isLeap.
     */
    public static boolean isLeapYear(int year){
        DateTime dt = new DateTime().withYear(year);
       return dt.year().isLeap();
    }
    
    /**
     * Counts years from the creation of the world. A new-calendar date is first converted to its
     * old-calendar date. The offset added to that date's Gregorian year depends on which side of
     * the 31 August boundary the date falls.
     */
    public static int getYearSinceTheBeginningOfTheWorld(DateTime date, boolean isOldCalendar){
        if (date == null) {
            // A null date means now, in the default zone.
            date = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        }
       DateTime tmpDate;
       
       if(isOldCalendar){
           tmpDate = date;
       }else{
           tmpDate = getOldCalendarDateFromNew(date, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
       }
       
       // Both bounds are built in the date's own year at its time of day, but only their LocalDate
       // parts are compared below: 31 August of that year and 1 January of the next, both
       // exclusive.
       DateTime marchStart = newDateTimeObject(tmpDate.getYear(), 8, 31, tmpDate.getHourOfDay(), tmpDate.getMinuteOfHour(), tmpDate.getSecondOfMinute(), tmpDate.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
       DateTime eightStartNextYear = newDateTimeObject(tmpDate.getYear()+1, 1, 1, tmpDate.getHourOfDay(), tmpDate.getMinuteOfHour(), tmpDate.getSecondOfMinute(), tmpDate.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
       
       // Dates from Sep 1st to Dec 31st use a 5509 offset
       int offset;
       // Worked numbers for a year Y: a new-calendar 20 September becomes old 7 September, which
       // lies inside the bounds, so the result is 5509 + Y. A new 10 September becomes old 28
       // August, which lies outside, giving 5508 + Y.
       if(tmpDate.toLocalDate().isAfter(marchStart.toLocalDate()) && tmpDate.toLocalDate().isBefore(eightStartNextYear.toLocalDate())){
           offset = 5509;
       }else{
           offset = 5508;
       }
       
       return offset + tmpDate.getYear();
    }
    
    /**
     * Builds the given local date-time in the default zone. If one of that year's first two DST
     * transitions falls on the same day of year and before that time, it adds the transition's
     * offset change. On a day without a transition, the time is returned as built.
     */
    public static DateTime getDSTTransitionTimeOnTransitionDay(LocalDateTime nonTransitionDay){
        DateTimeZone zone = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
        DateTime currentYearStartDate = newDateTimeObject(nonTransitionDay.getYear(), 1, 1, 0, 0, 1, 0, zone);
        // The search starts at 1 January 00:00:01, and the second lookup continues from the first
        // transition. In a zone with no transitions, Joda's nextTransition returns its argument,
        // both lookups land on 1 January, and the offset change below is 0.
        DateTime firstTransition = new DateTime(zone.nextTransition(currentYearStartDate.getMillis()));
        DateTime secondTransition = new DateTime(zone.nextTransition(firstTransition.getMillis()));

        DateTime transitionTime = null;
        // Transitions are matched to the input by day of year only.
        if(firstTransition.getDayOfYear()==nonTransitionDay.getDayOfYear()){
            transitionTime = firstTransition;
        } else if(nonTransitionDay.getDayOfYear()==secondTransition.getDayOfYear()){
            transitionTime = secondTransition;
        }

        // newDateTimeObject is used so that a local time inside a spring-forward gap does not
        // throw.
        DateTime nonTransitionDayDateTime = newDateTimeObject(nonTransitionDay.getYear(), nonTransitionDay.getMonthOfYear(), nonTransitionDay.getDayOfMonth(),
                nonTransitionDay.getHourOfDay(), nonTransitionDay.getMinuteOfHour(),
                nonTransitionDay.getSecondOfMinute(), nonTransitionDay.getMillisOfSecond(),
                zone);

        if(transitionTime==null){
            return nonTransitionDayDateTime;
        }

        // Shift by the offset change if the transition happens before the given time
        int dstChange = zone.getOffset(transitionTime.plusMinutes(1)) - zone.getOffset(transitionTime.minusMinutes(3));
        // The offset change is measured from 3 minutes before to 1 minute after the transition. A
        // one-hour spring change gives 3,600,000, so a built time after it moves one hour later; a
        // fall-back change gives -3,600,000.
        if (transitionTime.isBefore(nonTransitionDayDateTime) ) {
            return nonTransitionDayDateTime.plus(dstChange);
        }

        return nonTransitionDayDateTime;
    }
    
    /**
     * Returns the offset change in milliseconds if a transition of the default zone falls on the
     * date's day of year: positive when clocks go forward, negative when they go back. Other days
     * return 0. Only the first two transitions after 1 January of the date's year are checked.
     */
    public static int hasDSTChange(DateTime date){
        DateTimeZone zone = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
        //Gets 1st of January for the year of the datetime
        DateTime firstDayOfYear = newDateTimeObject(date.getYear(), 1, 1, 0, 0, 1, 0, zone);
        //Gets next transition from this first one of the year
        DateTime firstTransition = new DateTime(zone.nextTransition(firstDayOfYear.getMillis()));
        //Gets second transition from this first one of the year
        DateTime secondTransition = new DateTime(zone.nextTransition(firstTransition.getMillis()));

        DateTime transitionTime = null;
        if(firstTransition.getDayOfYear()==date.getDayOfYear()){
            transitionTime = firstTransition;
        } else if(date.getDayOfYear()==secondTransition.getDayOfYear()){
            transitionTime = secondTransition;
        }
        
        //at this point you will have either null date or a transition date
        if(transitionTime==null){
            return 0;
        }
        
        //Returns the offset change of the transition
        return zone.getOffset(transitionTime.plusMinutes(1)) - zone.getOffset(transitionTime.minusMinutes(3));
    }
    
      /**
       * LocalDateTime twin of hasDSTChange(DateTime); the input has no zone, so its year and day
       * of year are read straight from its fields.
       */
      public static int hasDSTChange(LocalDateTime date){
        DateTimeZone zone = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
        //Gets 1st of January for the year of the datetime
        DateTime firstDayOfYear = newDateTimeObject(date.getYear(), 1, 1, 0, 0, 1, 0, zone);
        //Gets next transition from this first one of the year
        DateTime firstTransition = new DateTime(zone.nextTransition(firstDayOfYear.getMillis()));
        //Gets second transition from this first one of the year
        DateTime secondTransition = new DateTime(zone.nextTransition(firstTransition.getMillis()));

        DateTime transitionTime = null;
        if(firstTransition.getDayOfYear()==date.getDayOfYear()){
            transitionTime = firstTransition;
        } else if(date.getDayOfYear()==secondTransition.getDayOfYear()){
            transitionTime = secondTransition;
        }

        //At this point, you will have either null date or a transition date
        if(transitionTime==null){
            return 0;
        }

        //Returns the offset change of the transition
        return zone.getOffset(transitionTime.plusMinutes(1)) - zone.getOffset(transitionTime.minusMinutes(3));
    }
    
    /**
     * Returns the first transition of the default zone after startTime. For a zone with no later
     * transitions, Joda hands back startTime's own instant.
     */
    public static DateTime getNextDSTTransition(DateTime startTime) {
        DateTimeZone zone = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
        return new DateTime(zone.nextTransition(startTime.getMillis()));
    }

    /**
     * Tests whether a date falls on weekday DOW, numbered 1 to 7; any other DOW returns false.
     */
    public static boolean isDayOfWeek(DateTime date, boolean useOldCalendar, int DOW) {
        int dateDOW;

        if (useOldCalendar == false) {
            dateDOW = date.getDayOfWeek();
        } else {
            // An old-calendar date is checked against the weekday of its new-calendar day 13 days
            // later, which is the same day under the other calendar.
            dateDOW = date.plusDays(13).getDayOfWeek();
        }

        // Each branch compares the same numbers, so for DOW in 1..7 the result equals dateDOW ==
        // DOW.
        if (DOW == MONDAY) {
            return dateDOW == MONDAY;
        } else if (DOW == TUESDAY) {
            return dateDOW == TUESDAY;
        } else if (DOW == WEDNESDAY) {
            return dateDOW == WEDNESDAY;
        } else if (DOW == THURSDAY) {
            return dateDOW == THURSDAY;
        } else if (DOW == FRIDAY) {
            return dateDOW == FRIDAY;
        } else if (DOW == SATURDAY) {
            return dateDOW == SATURDAY;
        } else if (DOW == SUNDAY) {
            return dateDOW == SUNDAY;
        } else {
            return false;
        }

    }
    
    /**
     * Absolute size in milliseconds of the default zone's next clock change after now, so spring
     * and fall both give e.g. 3,600,000. A zone with no upcoming change gives 0, because the
     * offsets before and after now are equal.
     */
    public static long getDSTOffset(){
        DateTimeZone zone = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
        DateTime now = DateTime.now(zone);
        DateTime nextDSTTransition = new DateTime(zone.nextTransition(now.getMillis()));
        return Math.abs(zone.getOffset(nextDSTTransition.plusMinutes(1)) - zone.getOffset(nextDSTTransition.minusMinutes(3)));
    }
    
    /**
     * True for hours 0 to 11 and for a null date; false from 12:00 on.
     */
    public static boolean isMorningBasedOnSettings(DateTime date){
        if(date==null){
            return true;
        }
        
        if(date.getHourOfDay()<12){
            return true;
        } else  {
            return false;
        }
    }
    
    /**
     * Describes the absolute span between two dates as days, hours, minutes and seconds, joined
     * with resource words and leaving out zero parts. Equal times, or null on either side, give an
     * empty string.
     */
    public static String getTimeDifference(DateTime dateTo, DateTime dateFrom, Context context) {
        if (dateTo == null || dateFrom == null) {
            return "";
        }

        String returnValue = "";

        // a handful check to avoid negative timespans from showing
        Period p;
        // The order is chosen by comparing local clock fields, then Period measures the instants
        // between them. PeriodType.dayTime has no week, month or year fields, so a ten-day span
        // reports 10 days.
        if (dateTo.toLocalDateTime().isEqual(dateFrom.toLocalDateTime()) || dateTo.toLocalDateTime().isAfter(dateFrom.toLocalDateTime())) {
            // Get the temporal period between date1 and date2.
            p = new Period(dateFrom, dateTo, PeriodType.dayTime());
        } else {
            p = new Period(dateTo, dateFrom, PeriodType.dayTime());
        }

        // Get the elapsed days, minutes, seconds.
        long days = p.getDays();
        long hours = p.getHours();
        long minutes = p.getMinutes();
        long seconds = p.getSeconds();

        // Example: a span of 1 day, 0 hours, 5 minutes and 30 seconds yields the day, minute and
        // second parts with their words; the hour part is skipped, and milliseconds are never
        // shown.
        if (days > 0) {
            returnValue += days + " " + context.getString(R.string.hmeres) + " ";
        }
        if (hours > 0) {
            returnValue += hours + " " + context.getString(R.string.wres) + " ";
        }
        if (minutes > 0) {
            returnValue += minutes + " " + context.getString(R.string.lepta) + " ";
        }
        if (seconds > 0) {
            returnValue += seconds + " " + context.getString(R.string.deyterolepta) + " ";
        }

        // trim removes the trailing space left by the last appended part.
        return returnValue.trim();
    }
    
    
    /**
     * Same as the three-argument getTimeDifference, but seconds are appended only when showSeconds
     * is true; a span of only seconds then returns an empty string.
     */
    public static String getTimeDifference(DateTime dateTo, DateTime dateFrom, boolean showSeconds, Context context) {
        if (dateTo == null || dateFrom == null) {
            return "";
        }

        String returnValue = "";

        // a handful check to avoid negative timespans from showing
        Period p;
        if (dateTo.toLocalDateTime().isEqual(dateFrom.toLocalDateTime()) || dateTo.toLocalDateTime().isAfter(dateFrom.toLocalDateTime())) {
            // Get the temporal period between date1 and date2.
            p = new Period(dateFrom, dateTo, PeriodType.dayTime());
        } else {
            p = new Period(dateTo, dateFrom, PeriodType.dayTime());
        }

        // Get the elapsed days, minutes, seconds.
        long days = p.getDays();
        long hours = p.getHours();
        long minutes = p.getMinutes();
        long seconds = p.getSeconds();

        if (days > 0) {
            returnValue += days + " " + context.getString(R.string.hmeres) + " ";
        }
        if (hours > 0) {
            returnValue += hours + " " + context.getString(R.string.wres) + " ";
        }
        if (minutes > 0) {
            returnValue += minutes + " " + context.getString(R.string.lepta) + " ";
        }
        if (seconds > 0 && showSeconds) {
            returnValue += seconds + " " + context.getString(R.string.deyterolepta) + " ";
        }

        return returnValue.trim();
    }
    
    /**
     * Collects every date from startDate through endDate, both inclusive by calendar date, that
     * falls on dayOfWeek, using the old-calendar weekday rule when useOldCalendar is set. The
     * array is empty when no such date exists, including when startDate is after endDate.
     */
    public static DateTime[] getWeekDayBetween(DateTime startDate, DateTime endDate, int dayOfWeek, boolean useOldCalendar){
        List<DateTime> returnDates = new ArrayList<>();
        DateTime tmpDate =  new DateTime(startDate);

        while(tmpDate.toLocalDate().compareTo(endDate.toLocalDate()) <= 0){
            // Each pass jumps to the next matching weekday on or after tmpDate. A dayOfWeek
            // outside 1..7 makes that call return tmpDate unchanged, so every day in the range is
            // then collected.
            tmpDate = TimeUtils.getDayEqualOrAfterDate(tmpDate, dayOfWeek, useOldCalendar);
            // The jump can pass endDate, which ends the search without adding that date.
            if(tmpDate.toLocalDate().compareTo(endDate.toLocalDate()) > 0){
                break;
            }
            
            returnDates.add(tmpDate);
            // Stepping one day past a match lets the next jump find the following week's date
            // instead of the same one. For a Wednesday target, a Monday start and an end on the
            // second Sunday after it, the result is the two Wednesdays in between.
            tmpDate = tmpDate.plusDays(1);
        }

        
        return returnDates.toArray(new DateTime[0]);
    }
    
    /**
     * Converts dt into zone. If the constructor throws, it rebuilds the value from the local
     * date-time that dt's instant shows in zone, moving it forward by that day's DST change when
     * it lies in a gap. If the rebuild also fails, the current time in zone is returned.
     */
    public static DateTime newDateTimeObject(DateTime dt, DateTimeZone zone)  {
// This makes sure that there are no exceptions thrown for datetimes that occur in DST transition gaps
// Gaps are just times/dates that if converted between datetimezones will take no effect/account
// According to DST by skipping ahead an hour
        DateTime newDateTime;
        
        try {
            newDateTime = new DateTime(dt, zone);
        } catch (Exception e) {
            //Edge case of time inputed falling on non existant time during transition from Non DST to DST
            LocalDateTime localDateTime = new LocalDateTime(dt.getMillis(), zone);         
           // dstChange is the same-day offset change in milliseconds from hasDSTChange, e.g.
           // 3,600,000 on a one-hour spring day, so a local 03:30 in a 03:00-to-04:00 gap becomes
           // 04:30.
           int dstChange = hasDSTChange(localDateTime);
            try {
                if (zone.isLocalDateTimeGap(localDateTime)) {
                    // If we are in a DateTime that "Doesn't Exist" ie one that will not be included in the Transition Cycle; we need to move forwards
                    localDateTime = localDateTime.plusMillis(dstChange);
                }
               
                // LocalDateTime.toDateTime() with no argument resolves the fields in the JVM
                // default zone.
                newDateTime = localDateTime.toDateTime();
            } catch (Exception throwable) {               
               throwable.printStackTrace();
               // Last fallback when even the adjusted value cannot be built: the stack trace is
               // printed and the caller gets the current time in zone rather than an exception.
               return LocalDateTime.now(zone).toDateTime();
            }
        }
        
        return newDateTime;
    }
    
    /**
     * Same gap handling as the DateTime overload, starting from an epoch instant.
     */
    public static DateTime newDateTimeObject(long instant, DateTimeZone zone) {
// This makes sure that there are no exceptions thrown for datetimes that occur in DST transition gaps
// Gaps are just times/dates that if converted between datetimezones will take no effect/account
// According to DST by skipping ahead an hour
        DateTime newDateTime;

        try {
            newDateTime = new DateTime(instant, zone);
        } catch (Exception e) {
            //Edge case of time inputed falling on non existant time during transition from Non DST to DST
            LocalDateTime localDateTime = new LocalDateTime(instant, zone);
            int dstChange = hasDSTChange(localDateTime);
            try {
                if (zone.isLocalDateTimeGap(localDateTime)) {
                    // If we are in a DateTime that "Doesn't Exist" ie one that will not be included in the Transition Cycle; we need to move forwards
                    localDateTime = localDateTime.plusMillis(dstChange);
                }

                newDateTime = localDateTime.toDateTime();
            } catch (Exception throwable) {
                throwable.printStackTrace();
                return LocalDateTime.now(zone).toDateTime();
            }
        }

        return newDateTime;
    }
    
    /**
     * Builds a date-time from fields, down to the minute, in zone. When that time does not exist
     * because of a spring-forward gap, the fallback takes now in zone and overwrites its fields
     * with the given ones, so seconds and milliseconds stay those of the current time. It then
     * shifts forward by the day's DST change.
     */
    public static DateTime newDateTimeObject(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfHour, DateTimeZone zone) {
// This makes sure that there are no exceptions thrown for datetimes that occur in DST transition gaps
// Gaps are just times/dates that if converted between datetimezones will take no effect/account
// According to DST by skipping ahead an hour
        DateTime newDateTime;

        try {
            newDateTime = new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, zone);
        } catch (Exception e) {
            //Edge case of time inputed falling on non existant time during transition from Non DST to DST
            LocalDateTime localDateTime = new LocalDateTime(zone).withYear(year).withMonthOfYear(monthOfYear).withDayOfMonth(dayOfMonth).withHourOfDay(hourOfDay).withMinuteOfHour(minuteOfHour);
            int dstChange = hasDSTChange(localDateTime);
            try {
                if (zone.isLocalDateTimeGap(localDateTime)) {
                    // If we are in a DateTime that "Doesn't Exist" ie one that will not be included in the Transition Cycle; we need to move forwards
                    localDateTime = localDateTime.plusMillis(dstChange);
                }

                newDateTime = localDateTime.toDateTime();
            } catch (Exception throwable) {
                throwable.printStackTrace();
                return LocalDateTime.now(zone).toDateTime();
            }
        }

        return newDateTime;
    }

    /**
     * Full-precision variant, down to the millisecond, with the same gap fallback; hasDSTChange,
     * getDSTTransitionTimeOnTransitionDay and getYearSinceTheBeginningOfTheWorld build their
     * reference times through it.
     */
    public static DateTime newDateTimeObject(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfHour, int secondOfMinute, int millisOfSecond, DateTimeZone zone) {
// This makes sure that there are no exceptions thrown for datetimes that occur in DST transition gaps
// Gaps are just times/dates that if converted between datetimezones will take no effect/account
// According to DST by skipping ahead an hour
        DateTime newDateTime;

        try {
            newDateTime = new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute, millisOfSecond, zone);
        } catch (Exception e) {
            //Edge case of time inputed falling on non existant time during transition from Non DST to DST
            LocalDateTime localDateTime = new LocalDateTime(zone).withYear(year).withMonthOfYear(monthOfYear).withDayOfMonth(dayOfMonth).withHourOfDay(hourOfDay).withMinuteOfHour(minuteOfHour).withSecondOfMinute(secondOfMinute).withMillisOfSecond(millisOfSecond);
            int dstChange = hasDSTChange(localDateTime);
            try {
                if (zone.isLocalDateTimeGap(localDateTime)) {
                    // If we are in a DateTime that "Doesn't Exist" ie one that will not be included in the Transition Cycle; we need to move forwards
                    localDateTime = localDateTime.plusMillis(dstChange);
                }

                newDateTime = localDateTime.toDateTime();
            } catch (Exception throwable) {
                throwable.printStackTrace();
                return LocalDateTime.now(zone).toDateTime();
            }
        }

        return newDateTime;
    }
}
