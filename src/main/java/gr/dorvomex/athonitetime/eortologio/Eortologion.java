/*
 * Works out an Orthodox church calendar one year at a time: the date of Easter, the movable,
 * computed and fixed-date feasts of a day, and that day's Epistle and Gospel readings. It serves
 * both the new calendar and the old one, whose dates are handled as new-calendar dates shifted
 * back 13 days. refreshObject fills the instance fields with the key dates of one year and
 * calendar, and most public methods call it first whenever the requested year or calendar flag
 * differs from the cached pair. The reading methods gather the day's feasts, classify the day with
 * getPeriodosApostoloy or getPeriodosEyaggelioy, query EortologionDBHelper, then drop repeated
 * texts and wrap the rest in HTML.
 */
package gr.dorvomex.athonitetime.eortologio;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.db.ApostolosModel;
import gr.dorvomex.athonitetime.eortologio.db.EortiModel;
import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;
import gr.dorvomex.athonitetime.eortologio.db.EyaggelionModel;
import gr.dorvomex.athonitetime.eortologio.db.PanhgyrisModel;
import gr.dorvomex.athonitetime.ui.eortesepafwn.EortiEpafis;
import gr.dorvomex.athonitetime.ui.eortesepafwn.db.OnomastikesEortesDBHelper;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Weeks;

/**
 * An instance is not tied to one year. Any call with a date of another year, or with the other
 * calendar flag, recomputes every cached field. The public DateTime fields therefore always
 * describe the most recent refresh, not necessarily the year a caller first asked for.
 */
public class Eortologion implements Serializable {

    /**
     * Epistle period codes. They are passed as the first argument of
     * EortologionDBHelper.getApostolos and stored in EpistlePeriodDay.mPeriod. Elsewhere a period
     * of 0 is passed when the lookup goes by month and day or by code name alone.
     */
    public static final int PERIODOS_APOSTOLOY_PRA3EWN = 1;
    public static final int PERIODOS_APOSTOLOY_EPISTOLES = 2;
    public static final int PERIODOS_APOSTOLOY_TRIWDIO = 3;
    public static final int PERIODOS_APOSTOLOY_LOIPOI = 4;

    /**
     * Gospel period codes, used the same way with getEyaggelion and GospelPeriodDay.
     * GospelPeriodDay.getDescription counts weeks from zero only for PERIODOS_EYAGGELIOY_C_LOYKA.
     * It prints no week label for codes 4 to 8 or for 10.
     */
    public static final int PERIODOS_EYAGGELIOY_A_IWANNH = 1;
    public static final int PERIODOS_EYAGGELIOY_B_MAT8AIOY = 2;
    public static final int PERIODOS_EYAGGELIOY_C_LOYKA = 3;
    public static final int PERIODOS_EYAGGELIOY_D_AKOPREW = 4;
    public static final int PERIODOS_EYAGGELIOY_E_TYROFAGOY = 5;
    public static final int PERIODOS_EYAGGELIOY_ST_A_EBDOMADOS_NHSTEIWN = 6;
    public static final int PERIODOS_EYAGGELIOY_Z_MARKOY = 7;
    public static final int PERIODOS_EYAGGELIOY_H_MEGALHS_EBDOMADOS = 8;
    public static final int PERIODOS_EYAGGELIOY_TH_ME8EORTA_FWTWN = 9;
    public static final int PERIODOS_EYAGGELIOY_I_LOIPES = 10;

    /**
     * Source of all feast and reading rows, and of the Android Context used for strings and
     * preferences. It must be set before refreshObject runs, because the refresh reads the
     * monastic preference through its Context; both constructors assign it first.
     */
    private EortologionDBHelper dbHelper = null;
    /**
     * Calendar flag the cached dates were computed for. Methods compare their own oldCalendar
     * argument with it, together with year, to decide whether to refresh.
     */
    private boolean oldCalendar = true;
    private int year;
    /**
     * Moment of the last refresh in the device time zone. Its minute, second and millisecond parts
     * are copied into most dates built by refreshObject, and it is the default date when a method
     * receives null.
     */
    private DateTime today;
    private DateTime easter;
    /**
     * refreshObject sets this to easter. getPeriodosApostoloy then overwrites it with the latest
     * Easter on or before the date it was asked about, so its value depends on the last call made.
     */
    private DateTime lastEaster;
    private DateTime exaltationOfCross;
    private DateTime satBeforeCross;
    public DateTime sunBeforeCross;
    private DateTime satAfterCross;
    public DateTime sunAfterCross;
    public DateTime sunAgiwnPaterwn10_11to17;
    public DateTime sunAgiwnPropatorwn12_11to17;
    public DateTime sunAgiwnPaterwn07_13to19;
    private DateTime xmas;
    private DateTime fota;
    private DateTime satAfterXmas;
    private DateTime satBeforeXmas;
    public DateTime sunAfterXmas1225;
    public DateTime sunBeforeXmas1225;
    private DateTime satAfterFota;
    public DateTime sunAfterFota0106;
    private DateTime satBeforeFota;
    public DateTime sunBeforeFota0106;
    private DateTime apodosisFotwn;
    private DateTime ypapanti;
    private DateTime eisodiaTheotokou;
    private DateTime genesisTheotokou;
    private DateTime evangelismos;
    private DateTime metamorfosi;
    /**
     * Seventy days before easter. The epistle and gospel period methods measure the weeks before
     * it to pick readings, and getSundaysOfLuke compares sunAfterFota0106 with it.
     */
    private DateTime triodionStart;
    /**
     * One day after TimeUtils.getDayAfterDate(14 September, SUNDAY) of the cached year.
     * lukeCyclePreviousStart is the same day computed for the year before, so dates early in the
     * year can still fall within the previous 16-week span.
     */
    private DateTime lukeCycleStart;
    private DateTime lukeCyclePreviousStart;
    /**
     * Map from a Sunday to its week number in the Luke gospel cycle, where the value 100 is
     * handled separately by getPeriodosEyaggelioy. It is rebuilt by getSundaysOfLuke on every
     * refresh.
     */
    private Hashtable<LocalDate, Integer> sundaysOfLuke;
    public DateTime saintGeorge;
    public DateTime saintMark;
    public DateTime saintsRafahlNikolaosEirini;
    /**
     * Value of the pref_use_monastic_calendar preference, true when unset, and re-read on each
     * refresh. Together with oldCalendar it decides whether the mMonasthriakiEorti ranking of the
     * day's feasts governs which readings are chosen.
     */
    private boolean monasticCalendar;
    /**
     * Sunday on or after 5 November, consulted only in old-calendar mode. agGrhgorioyPalamaNov
     * below is 14 November itself and is consulted only in new-calendar mode.
     */
    public DateTime sundayAgGrhgorioyPalamaNovOld;
    public DateTime agGrhgorioyPalamaNov;

    /**
     * dbHelper is stored before refreshObject because the refresh reads preferences through its
     * Context. The preference read after the refresh repeats the one the refresh already did.
     */
    public Eortologion(int year, boolean oldCalendar, EortologionDBHelper dbHelper) {
        this.dbHelper = dbHelper;
        refreshObject(year, oldCalendar);
        this.monasticCalendar = PreferenceManager.getDefaultSharedPreferences(dbHelper.getContext()).getBoolean("pref_use_monastic_calendar", true);
    }

    /**
     * Builds the same state as the three-argument constructor.
     */
    public Eortologion(int year, boolean oldCalendar, EortologionDBHelper dbHelper, OnomastikesEortesDBHelper onomastikesDbHelper) {
        this.dbHelper = dbHelper;
        refreshObject(year, oldCalendar);
        this.monasticCalendar = PreferenceManager.getDefaultSharedPreferences(dbHelper.getContext()).getBoolean("pref_use_monastic_calendar", true);
    }

    /**
     * Joins genitive descriptions with ", " and marks truncation with ",...". For example, four
     * feasts A, B, C, D with maxItems 2 give "A, B,...". A maxItems of zero or less means no
     * limit, and an empty list gives "".
     */
    private String joinEortiDescriptions(ArrayList<EortiModel> eortes, boolean includeGiortazontesPrefix, boolean oldCalendar, int maxItems) {
        String result = "";
        int cntr = 0;

        Iterator<EortiModel> it = eortes.iterator();

        // ++cntr is evaluated only while another item exists. The loop stops once the counter
        // passes maxItems, unless maxItems is zero or negative.
        while (it.hasNext() && (++cntr <= maxItems || maxItems <= 0)) {
            if (!result.isEmpty()) {
                result += ", ";
            }
            result += it.next().getDescriptionGenitive(includeGiortazontesPrefix, oldCalendar, false);
        }

        if (eortes.size() > maxItems && maxItems > 0) {
            result += ",...";
        }

        return result;
    }

    /**
     * Signed day count from Easter: positive after Easter, negative before, 0 on Easter. With
     * limitsToPreviousPascha, a date before its own year's Easter is measured from the previous
     * year's Easter instead and so stays positive. Example: 10 January 2024 on the new calendar,
     * with the previous Easter on 16 April 2023, gives 269.
     */
    public static int calculateNumDaysFromEaster(DateTime date, boolean limitsToPreviousPascha, boolean oldCalendar) {
        int result = 0;

        DateTime pascha = Eortologion.getEasterForYear(date.getYear(), oldCalendar);

        if (pascha.toLocalDate().isAfter(date.toLocalDate()) && limitsToPreviousPascha) {
            pascha = Eortologion.getEasterForYear(date.getYear() - 1, oldCalendar);
        }

        // The absolute distance is taken first and the sign is reapplied from the date order, so
        // the result does not depend on the argument order of daysBetween.
        result = Math.abs(Days.daysBetween(date.toLocalDate(), pascha.toLocalDate()).getDays());
        if (date.toLocalDate().isBefore(pascha.toLocalDate())) {
            result *= -1;
        }

        return result;
    }

    /**
     * Returns null outside 1583 to 4099. Callers in this class use the result directly, so dates
     * outside that range make them throw a NullPointerException.
     */
    public static DateTime getEasterForYear(int paramYear, boolean oldCalendar) {
        if (paramYear < 1583 || paramYear > 4099) {
            return null;
        }
        // Διαφορά ημερών μεταξύ παλαιού και νέου ημερολογίου
        int e;
        // e is the day gap between the two calendars for the century. For 2024: g = 20, and e = 20
        // + 10 - 16 - (4 / 4) = 13. Years from 1583 to 1600 use 10.
        if (paramYear > 1600) {
            int g = (int) Math.floor(paramYear * 1.0d / 100d);
            e = g + 10 - 16 - (int) Math.floor((g - 16) / 4);
        } else {
            e = 10;
        }
        if (paramYear >= 1583) {
            int christYear = paramYear;
            // Trace for 2024: r = 10, eprime = 205 % 30 = 25. (506 + 2024 + 25) % 7 = 0, so h = 25
            // - 0 + 13 = 38. month = 3 + 64 / 30 = 5, and day = ((65 + 44 / 40) % 31) + 1 = 5. The
            // result is 5 May on the new calendar, or 22 April once shifted for the old calendar.
            int r = christYear % 19;
            int eprime = ((r * 19) + 15) % 30;
            int h = eprime - (((int) Math.floor(christYear / 4)) + christYear + eprime) % 7 + e;
            int month = 3 + (int) Math.floor((h + 26) / 30);
            int day = (((h + 27) + ((int) Math.floor((h + 6) / 40))) % 31) + 1;
            // The time of day is set to hour 9 with the current minute, second and millisecond.
            // Comparisons against it go through toLocalDate, so only the calendar day matters.
            DateTime today = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            DateTime easter = TimeUtils.newDateTimeObject(christYear, month, day, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            // Old-calendar Easter is represented by moving the new-calendar date back a fixed 13
            // days, the same shift this class applies to today when oldCalendar is set.
            if (oldCalendar) {
                easter = easter.minusDays(13);
            }
            return easter;
        }

        return null;

    }

    /**
     * Easter of the date's own year if it is on or before the date; otherwise the Easter of the
     * year before. A date that is itself Easter Sunday returns that same Easter.
     */
    public static DateTime getLastEaster(DateTime date, boolean oldCalendar) {
        DateTime result = Eortologion.getEasterForYear(date.getYear(), oldCalendar);

        if (result.toLocalDate().isAfter(date.toLocalDate())) {
            result = Eortologion.getEasterForYear(date.getYear() - 1, oldCalendar);
        }

        return result;
    }

    /**
     * True when the Easter of dateFrom's year lies within dateFrom to dateTo, both ends inclusive.
     * In a leap year the window start is moved one day earlier before the test.
     */
    public static boolean isEasterBetween(DateTime dateFrom, DateTime dateTo, boolean oldCalendar) {
        boolean result = false;

        DateTime easterDate = Eortologion.getEasterForYear(dateFrom.getYear(), oldCalendar);
        DateTime dateFrom_temp = new DateTime(dateFrom);
        if (dateFrom_temp.year().isLeap()) {
            dateFrom_temp = dateFrom_temp.minusDays(1);
        }
        if (dateFrom_temp.toLocalDate().compareTo(easterDate.toLocalDate()) <= 0 && dateTo.toLocalDate().compareTo(easterDate.toLocalDate()) >= 0) {
            result = true;
        }

        return result;
    }

    /**
     * Same inclusive test as isEasterBetween, but against a caller-supplied Easter date. This lets
     * getSundaysOfLuke test one precomputed Easter against several windows.
     */
    public static boolean isEasterOfYearBetween(DateTime easterDate, DateTime dateFrom, DateTime dateTo, boolean oldCalendar) {
        boolean result = false;

        DateTime dateFrom_temp = new DateTime(dateFrom);
        if (dateFrom_temp.year().isLeap()) {
            dateFrom_temp = dateFrom_temp.minusDays(1);
        }
        if (dateFrom_temp.toLocalDate().compareTo(easterDate.toLocalDate()) <= 0 && dateTo.toLocalDate().compareTo(easterDate.toLocalDate()) >= 0) {
            result = true;
        }

        return result;
    }

    /**
     * True when the date lies within 70 days either side of its own year's Easter, with both
     * limits included.
     */
    public static boolean isKinitiEorti(DateTime date, boolean oldCalendar) {
        boolean result = false;

        int numDaysFromEaster = calculateNumDaysFromEaster(date, false, oldCalendar);

        if (((numDaysFromEaster >= 0) ? (numDaysFromEaster <= 70) : (numDaysFromEaster >= -70))) {
            result = true;
        }

        return result;
    }

    /**
     * Puts the "Anastasima" feast for the day's hxos at the front of the list on an ordinary
     * Sunday, and returns the same list object after changing it. It does not refresh, so xmas,
     * fota, easter and year must already belong to the date's year. A list whose first entry
     * already has an Anastasima code is returned untouched.
     */
    public ArrayList<EortiModel> addAnastasimaTropariaIfSunday(DateTime date, boolean oldCalendar, ArrayList<EortiModel> eortes) {
        if (eortes.isEmpty() || !eortes.get(0).mCode.startsWith("Anastasima")) {
            if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY)) {
                int hxos = Kyriakodromion.getHxosForWeekInt(date, oldCalendar);
                // An hxos of 0 marks the Sunday as special. So do xmas, fota, the Sunday seven
                // days after easter, 14 September and 6 August of the cached year; on any of these
                // nothing is added.
                boolean isSpecialSunday = hxos == 0;

                isSpecialSunday |= date.toLocalDate().compareTo(xmas.toLocalDate()) == 0;
                isSpecialSunday |= date.toLocalDate().compareTo(fota.toLocalDate()) == 0;
                isSpecialSunday |= date.toLocalDate().compareTo(easter.plusDays(7).toLocalDate()) == 0;
                DateTime exaltationDate = TimeUtils.newDateTimeObject(year, 9, 14, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                isSpecialSunday |= date.toLocalDate().compareTo(exaltationDate.toLocalDate()) == 0;
                DateTime metamorfwsiDate = TimeUtils.newDateTimeObject(year, 8, 6, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                isSpecialSunday |= date.toLocalDate().compareTo(metamorfwsiDate.toLocalDate()) == 0;
                if (!isSpecialSunday) {
                    // The lookup passes true as its second argument. A missing row returns null
                    // and leaves the list unchanged.
                    EortiModel anastasimaEorti = dbHelper.getSpecialEorti("Anastasima" + hxos, true);
                    if (anastasimaEorti != null) {
                        eortes.add(0, anastasimaEorti);
                    }
                }
            }
        }

        return eortes;
    }

    /**
     * Prefixes the day label chosen by offset from Easter: great_fem for -6 to -2, clean for -48,
     * and great_mas for -1. The -1 case is kept out of the first range by the strict < -1 bound.
     * Any other day returns baseText unchanged.
     */
    public String appendXarakthrismosHmeras(DateTime date, boolean oldCalendar, String baseText) {
        String xarakthrismos = "";
        int numDays = calculateNumDaysFromEaster(date, false, oldCalendar);

        if (numDays >= -6 && numDays < -1) {
            xarakthrismos = dbHelper.getContext().getString(R.string.great_fem);
        } else if (numDays == -48) {
            xarakthrismos = dbHelper.getContext().getString(R.string.clean);
        } else if (numDays == -1) {
            xarakthrismos = dbHelper.getContext().getString(R.string.great_mas);
        }

        if (xarakthrismos.compareToIgnoreCase("") != 0) {
            baseText = xarakthrismos + " " + baseText;
        }

        return baseText;

    }

    /**
     * Keeps every feast except NewSaint- entries whose date does not match the calendar in use.
     * Feasts with a null or blank mCode always pass.
     */
    public ArrayList<EortiModel> filterSta8eresEortesForNewSaints(ArrayList<EortiModel> eortes, DateTime date, boolean oldCalendar) {
        ArrayList<EortiModel> result = new ArrayList<>();

        for (EortiModel eorti : eortes) {
            if (eorti.mCode != null && !eorti.mCode.trim().isEmpty()) {
                if (eorti.mCode.trim().startsWith("NewSaint-")) {
                    // The code is read as NewSaint-M.D-M.D. The part between the first and the
                    // last dash gives fromDate, and the part after the last dash gives toDate,
                    // both in the cached year. For example, NewSaint-12.31-1.13 yields 31 December
                    // and 13 January. A code lacking two dashes or a dot in each part makes
                    // substring, split or parseInt throw.
                    String month = eorti.mCode.trim().substring(eorti.mCode.trim().indexOf("-") + 1, eorti.mCode.trim().lastIndexOf("-")).split("\\.")[0];
                    String day = eorti.mCode.trim().substring(eorti.mCode.trim().indexOf("-") + 1, eorti.mCode.trim().lastIndexOf("-")).split("\\.")[1];
                    DateTime fromDate = TimeUtils.newDateTimeObject(year, Integer.parseInt(month), Integer.parseInt(day), 1, 1, 1, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                    month = eorti.mCode.trim().substring(eorti.mCode.trim().lastIndexOf("-") + 1).split("\\.")[0];
                    day = eorti.mCode.trim().substring(eorti.mCode.trim().lastIndexOf("-") + 1).split("\\.")[1];
                    DateTime toDate = TimeUtils.newDateTimeObject(year, Integer.parseInt(month), Integer.parseInt(day), 1, 1, 1, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                    DateTime exceptionDate = TimeUtils.newDateTimeObject(year, 8, 23, 1, 1, 1, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                    // When toDate is earlier than fromDate, and is not 23 August, its year is
                    // replaced by the date's year.
                    if ((toDate.toLocalDate().isBefore(fromDate.toLocalDate())) && !toDate.toLocalDate().isEqual(exceptionDate.toLocalDate())) {
                        toDate = toDate.withYear(date.getYear());
                    }
                    // An old-calendar view shows the saint only on fromDate, and a new-calendar
                    // view only on toDate. On any other date the entry is dropped.
                    if (date.toLocalDate().isEqual(fromDate.toLocalDate()) && oldCalendar) {
                        result.add(eorti);
                    } else if (date.toLocalDate().isEqual(toDate.toLocalDate()) && !oldCalendar) {
                        result.add(eorti);
                    }
                } else {
                    result.add(eorti);
                }
            } else {
                result.add(eorti);
            }
        }

        return result;
    }

    /**
     * Returns festival rows for the month of the given date, sorted by their natural order. A null
     * month means today's month, shifted back 13 days for the old calendar. The month bounds run
     * from the 1st to the last day, both inclusive.
     */
    public ArrayList<PanhgyrisModel> getAgioreitikesPanhgyreisForMonth(DateTime month, boolean oldCalendar) {
        ArrayList<PanhgyrisModel> result = new ArrayList<PanhgyrisModel>();

        if (month == null) {
            month = today;
            if (oldCalendar) {
                month = month.minusDays(13);
            }
        }

        if (month.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(month.getYear(), oldCalendar);
        }

        // The last day is the first of the month plus one month minus one day, which handles month
        // lengths and leap Februaries.
        DateTime lastMonthDay = TimeUtils.newDateTimeObject(month.getYear(), month.getMonthOfYear(), 1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).plusMonths(1).minusDays(1);
        DateTime firstMonthDay = TimeUtils.newDateTimeObject(month.getYear(), month.getMonthOfYear(), 1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        result.addAll(dbHelper.getPanhgyreisForMonth(firstMonthDay));

        // saintGeorge is either 23 April or the day after Easter, so it never shares a month with
        // this Sunday in late July. The else-if therefore never hides a second match.
        DateTime layriwtwnPaterwn = new DateTime(sunAgiwnPaterwn07_13to19.plusDays(7));
        if (firstMonthDay.toLocalDate().isEqual(saintGeorge.toLocalDate()) || lastMonthDay.toLocalDate().isEqual(saintGeorge.toLocalDate()) || (firstMonthDay.toLocalDate().isBefore(saintGeorge.toLocalDate()) && lastMonthDay.toLocalDate().isAfter(saintGeorge.toLocalDate()))) {
            String onomaEortis = "SaintGeorge";
            result.addAll(dbHelper.getPanhgyris(onomaEortis, saintGeorge));
        } else if (firstMonthDay.toLocalDate().isEqual(layriwtwnPaterwn.toLocalDate()) || lastMonthDay.toLocalDate().isEqual(layriwtwnPaterwn.toLocalDate()) || (firstMonthDay.toLocalDate().isBefore(layriwtwnPaterwn.toLocalDate()) && lastMonthDay.toLocalDate().isAfter(layriwtwnPaterwn.toLocalDate()))) {
            String onomaEortis = "LayriwtwnPaterwn";
            result.addAll(dbHelper.getPanhgyris(onomaEortis, layriwtwnPaterwn));
        }

        // Arrays.sort on an Object array uses natural ordering, so PanhgyrisModel must be
        // Comparable or this throws a ClassCastException. The sorted array is copied back into the
        // same list.
        Object resultArray[] = result.toArray();
        Arrays.sort(resultArray);
        result.clear();
        for (int i = 0; i < resultArray.length; i++) {
            result.add((PanhgyrisModel) resultArray[i]);
        }

        return result;
    }

    /**
     * Builds the HTML text of the day's Epistle readings, or "" when the day gets none. Several
     * lists are gathered first: the period reading, feast readings and extras for the day. Which
     * lists are emitted, and in what order, depends on the top feast, the monastic preference and
     * the calendar.
     */
    public String getApostolos(DateTime date, boolean oldCalendar) {
        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        int dayOfWeek = TimeUtils.getDayOfWeek(date, oldCalendar);
        int hxos = 1;
        if (dayOfWeek == TimeUtils.SUNDAY) {
            hxos = Kyriakodromion.getHxosForWeekInt(date, oldCalendar);
        }

        // hxos comes from Kyriakodromion only on Sundays. Any other day, or a Sunday value below
        // 1, uses 1 for the database queries.
        if (hxos < 1 || dayOfWeek != TimeUtils.SUNDAY) {
            hxos = 1;
        }

        // Holds the mKeimeno texts already emitted, so the same passage added by two lists appears
        // only once.
        HashSet<Object> usedEpistles = new HashSet<>();
        ArrayList<ApostolosModel> apostolos = new ArrayList<ApostolosModel>();
        ArrayList<ApostolosModel> periodosApostoloyApostolos = new ArrayList<ApostolosModel>();
        ArrayList<ApostolosModel> eortesApostolos = new ArrayList<ApostolosModel>();
        ArrayList<EortiModel> eortes = getEortesForDate(date, oldCalendar, false);

        int numDaysFromEaster = calculateNumDaysFromEaster(date, false, oldCalendar);
        // The period entry may be null, for example on a Lent weekday that matches no rule. In
        // that case no period reading is fetched.
        EpistlePeriodDay periodDay = getPeriodosApostoloy(date, oldCalendar);

        if (periodDay != null) {
            periodosApostoloyApostolos.addAll(dbHelper.getApostolos(periodDay.mPeriod, periodDay.mDayInPeriod, 0, 0, periodDay.mCodeName, dayOfWeek, hxos));
        }

        // Decides whether the day gets any Epistle. Between -48 and -7 days from Easter a day
        // qualifies only on Saturday or Sunday, or, in old-calendar monastic mode, when the top
        // feast has a positive mMonasthriakiEorti and the offset is not -17. New-calendar 25 March
        // always qualifies. Outside that range every offset qualifies except -53 and -51.
        if ((numDaysFromEaster >= -48 && numDaysFromEaster <= -7) && (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY) || TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY) || (eortes.size() > 0 && getMostImportantMonasthriakhEorth(eortes).mMonasthriakiEorti > 0 && monasticCalendar && oldCalendar && numDaysFromEaster != -17)) || (date.toLocalDate().isEqual(evangelismos.toLocalDate()) && !oldCalendar) || (numDaysFromEaster >= -6 && numDaysFromEaster <= -1) || (numDaysFromEaster < -53 || numDaysFromEaster == -52) || (numDaysFromEaster == -50) || (numDaysFromEaster == -49) || (numDaysFromEaster > -1)) {

            // Computed Sundays add their own named readings before the month-and-day lookup.
            // Several of these ifs can match the same date.
            if (date.toLocalDate().compareTo(sundayAgGrhgorioyPalamaNovOld.toLocalDate()) == 0 && oldCalendar) {
                eortesApostolos.addAll(dbHelper.getApostolos(PERIODOS_APOSTOLOY_LOIPOI, 0, 0, 0, "SundayAgGrhgorioyPalamaNov", dayOfWeek, hxos));
            }

            if (date.toLocalDate().compareTo(agGrhgorioyPalamaNov.toLocalDate()) == 0 && !oldCalendar) {
                eortesApostolos.addAll(dbHelper.getApostolos(PERIODOS_APOSTOLOY_LOIPOI, 0, 0, 0, "AgGrhgorioyPalamaNov", dayOfWeek, hxos));
            }

            if (date.toLocalDate().compareTo(sunAgiwnPaterwn07_13to19.toLocalDate()) == 0) {
                eortesApostolos.addAll(dbHelper.getApostolos(PERIODOS_APOSTOLOY_LOIPOI, 0, 0, 0, "SunAgiwnPaterwn07_13to19", dayOfWeek, hxos));
            }

            if (date.toLocalDate().compareTo(sunAgiwnPaterwn10_11to17.toLocalDate()) == 0) {
                eortesApostolos.addAll(dbHelper.getApostolos(PERIODOS_APOSTOLOY_LOIPOI, 0, 0, 0, "SunAgiwnPaterwn10_11to17", dayOfWeek, hxos));
            }

            if (date.toLocalDate().compareTo(sunAgiwnPaterwn07_13to19.plusDays(7).toLocalDate()) == 0) {
                eortesApostolos.addAll(dbHelper.getApostolos(PERIODOS_APOSTOLOY_LOIPOI, 0, 0, 0, "LayriwtwnPaterwn", dayOfWeek, hxos));
            }

            // A lookup with period 0 and the date's month and day fetches readings stored for that
            // fixed calendar date.
            eortesApostolos.addAll(dbHelper.getApostolos(0, 0, date.getMonthOfYear(), date.getDayOfMonth(), null, dayOfWeek, hxos));

            if (eortesApostolos.size() == 0 && eortes.size() > 0) {   // Άγιος χωρίς δικό του ανάγνωσμα στη βάση δεδομένων: αναζήτηση κοινού αναγνώσματος ανάλογα με τον τύπο της εορτής
                EortiModel eortiMent = getMostImportantMonasthriakhEorth(eortes);
                String codename = "";

                // Maps the top feast's mType to a common reading code. Types not listed leave the
                // code empty, and it is then still passed to the query.
                switch (eortiMent.mType) {
                    case 26:
                        codename = "EisAswmatoys";
                        break;
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        codename = "EisProfhtas";
                        break;
                    case 9:
                    case 8:
                        codename = "EisApostoloys";
                        break;
                    case 14:
                        codename = "EisMartyra";
                        break;
                    case 15:
                        codename = "EisMartyras";
                        break;
                    case 10:
                        codename = "EisIerarxhn";
                        break;
                    case 11:
                        codename = "EisIerarxas";
                        break;
                    case 12:
                    case 13:
                        codename = "EisIeromartyras";
                        break;
                    case 18:
                    case 20:
                    case 16:
                    case 17:
                        codename = "EisOsioys";
                        break;
                    case 19:
                    case 21:
                        codename = "EisOsias";
                        break;
                } // switch (type)

                eortesApostolos.addAll(dbHelper.getApostolos(0, 0, 0, 0, codename, dayOfWeek, hxos));
            } // Αν υπάρχουν εορτές στη σημερινή ημέρα και απουσία αναγνωσμάτων από τη βάση δεδομένων

            // getMostImportantMonasthriakhEorth returns null for an empty list. Every branch below
            // therefore tests eortes.size() first, and only the final else runs on a day without
            // feasts.
            EortiModel importantEorti = getMostImportantMonasthriakhEorth(eortes);
            // Monastic old-calendar mode with a ranked feast. The period reading comes first on a
            // Sunday with mType above 2, or for a movable feast. The feast reading is used unless
            // the feast is movable. mType above 3 adds "Panagias", and non-Sundays of mType above
            // 2 add the period reading again, which the dedupe removes if it is already present.
            if (eortes.size() > 0 && importantEorti.mMonasthriakiEorti > 0 && monasticCalendar && oldCalendar) {
                if ((TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY) && importantEorti.mType > 2) || importantEorti.mIsKinitiEorti) {
                    apostolos.addAll(periodosApostoloyApostolos);
                }

                if (!importantEorti.mIsKinitiEorti) {
                    apostolos.addAll(eortesApostolos);
                }
                if (importantEorti.mType > 2) {
                    if (importantEorti.mType > 3) {
                        apostolos.addAll(dbHelper.getApostolos(0, 0, 0, 0, "Panagias", dayOfWeek, hxos));
                    }
                    if (!TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY)) {
                        apostolos.addAll(periodosApostoloyApostolos);
                    }
                    if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY)) {
                        apostolos.addAll(dbHelper.getApostolos(0, 0, 0, 0, "nekrosimos", dayOfWeek, hxos));
                    }
                }
            } else if (eortes.size() > 0 && monasticCalendar && oldCalendar && importantEorti.mMonasthriakiEorti == 0) {
                apostolos.addAll(periodosApostoloyApostolos);
                apostolos.addAll(eortesApostolos);
                if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY) && importantEorti.mType > 3) {
                    apostolos.addAll(dbHelper.getApostolos(0, 0, 0, 0, "Panagias", dayOfWeek, hxos));
                }
                if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY)) {
                    apostolos.addAll(dbHelper.getApostolos(0, 0, 0, 0, "nekrosimos", dayOfWeek, hxos));
                }
            } else if (eortes.size() > 0 && (!monasticCalendar || !oldCalendar)) {
                if (importantEorti.mType > 2 || importantEorti.mIsKinitiEorti) {
                    apostolos.addAll(periodosApostoloyApostolos);
                    apostolos.addAll(eortesApostolos);
                    if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY) && importantEorti.mType > 3) {
                        apostolos.addAll(dbHelper.getApostolos(0, 0, 0, 0, "Panagias", dayOfWeek, hxos));
                    }
                    if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY)) {
                        apostolos.addAll(dbHelper.getApostolos(0, 0, 0, 0, "nekrosimos", dayOfWeek, hxos));
                    }
                } else {
                    apostolos.addAll(eortesApostolos);
                }
            } else {
                apostolos.addAll(periodosApostoloyApostolos);
                if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY)) {
                    apostolos.addAll(dbHelper.getApostolos(0, 0, 0, 0, "nekrosimos", dayOfWeek, hxos));
                }
            } // Αν υπάρχει μοναστηριακή εορτή, η οποία έχει προτεραιότητα
        }
        String result = "";
        boolean firstVerse = true;

        // Each distinct mKeimeno is emitted once, in list order, as a centered image picked by
        // Utilities.randromlyPickDrawableResourceName("kosm"), with an extra <br> before every
        // block after the first, followed by getReading(). The first occurrence wins, so the order
        // in which the branches add lists decides the output order.
        for (ApostolosModel epistle : apostolos) {
            if (!usedEpistles.contains(epistle.mKeimeno)) {
                usedEpistles.add(epistle.mKeimeno);
                result += "<center>" + ((firstVerse == false) ? "<br>" : "");
                result += "<img src=\"" + Utilities.randromlyPickDrawableResourceName("kosm") + "\"/>";
                result += "<br><br></center>";
                result += epistle.getReading();
                firstVerse = false;
            }
        }

        return result;
    }

    public Context getContext() {
        return this.dbHelper.getContext();
    }

    /**
     * Concatenates each feast's getOnomataPoyGiortazoynQueryString value and logs the combined
     * string when MyApplication.showDebugMessages is set.
     */
    public ArrayList<EortiEpafis> getEortesEpafwnForDate(DateTime date, boolean oldCalendar) {
        ArrayList<EortiModel> eortes = getEortesForDate(date, oldCalendar, false);
        ArrayList<EortiEpafis> epafes = new ArrayList<>();
        String onomataPoyGiortazoyn = "";

        Iterator<EortiModel> eortesIt = eortes.iterator();

        while (eortesIt.hasNext()) {
            EortiModel eorti = eortesIt.next();
            onomataPoyGiortazoyn += eorti.getOnomataPoyGiortazoynQueryString();
        }

        if (MyApplication.showDebugMessages) {
            Log.i("EortesEpafwn", "QueryString: " + onomataPoyGiortazoyn);
        }

        return epafes;
    }

    /**
     * Returns movable feasts first, then computed special feasts, then fixed-date feasts.
     * getMostImportantMonasthriakhEorth starts from the first entry and keeps it on exact ties, so
     * this order matters. limitToKnownAuthors is passed to all three queries.
     */
    public ArrayList<EortiModel> getEortesForDate(DateTime date, boolean oldCalendar, boolean limitToKnownAuthors) {

        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }
        ArrayList<EortiModel> kinitesEortes = getKinitesEortesForDate(date, oldCalendar, limitToKnownAuthors);
        ArrayList<EortiModel> schetikesEortes = getSpecialEortesForDate(date, oldCalendar, limitToKnownAuthors);
        ArrayList<EortiModel> staxeresEortes = getSta8eresEortesForDate(date, oldCalendar, limitToKnownAuthors);

        kinitesEortes.addAll(schetikesEortes);
        kinitesEortes.addAll(staxeresEortes);

        return kinitesEortes;
    }

    /**
     * Returns an HTML <ul> of at most maxNum genitive descriptions, or "" when there are none.
     * Movable feasts are included only when addAnastasima is true. limitToKnownAuthors affects
     * only how each description is rendered, since the queries here pass false.
     */
    public String getEortesForDateAsHtmlList(DateTime date, boolean oldCalendar, boolean useDescriptionPrefix, int maxNum, boolean addAnastasima, boolean limitToKnownAuthors) {
        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        ArrayList<EortiModel> eortesOfDay = new ArrayList<EortiModel>();

        if (addAnastasima) {
            eortesOfDay.addAll(getKinitesEortesForDate(date, oldCalendar, false));
        }
        eortesOfDay.addAll(getSpecialEortesForDate(date, oldCalendar, false));

        eortesOfDay.addAll(getSta8eresEortesForDate(date, oldCalendar, false));

        String result = "";
        Iterator<EortiModel> it = eortesOfDay.iterator();

        if (it.hasNext()) {
            result += "<ul>";
        }

        int cntr = 0;
        while (it.hasNext() && (++cntr <= maxNum || maxNum <= 0)) {
            EortiModel eorti = it.next();
            result += "<li>" + eorti.getDescriptionGenitive(useDescriptionPrefix, oldCalendar, limitToKnownAuthors) + "</li>";
        }

        // When items were cut, a final italic item shows the press_for_details text and the count
        // left out. For example, 5 feasts with maxNum 3 give three items and then one ending in
        // "2...)".
        if (eortesOfDay.size() > maxNum && maxNum > 0) {
            result += "<li><i>" + dbHelper.getContext().getString(R.string.press_for_details) + " " + (eortesOfDay.size() - maxNum) + "...)" + "</i></li>";
        }

        if (eortesOfDay.size() > 0) {
            result += "</ul>";
        }

        return result;
    }

    /**
     * Same feast selection as getEortesForDateAsHtmlList, joined into one comma-separated line by
     * joinEortiDescriptions instead of a list.
     */
    public String getEortesForDateStr(DateTime date, boolean oldCalendar, boolean useDescriptionPrefix, int maxNum, boolean addAnastasima) {
        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }


        ArrayList<EortiModel> eortesOfDay = new ArrayList<EortiModel>();
        if (addAnastasima) {
            eortesOfDay.addAll(getKinitesEortesForDate(date, oldCalendar, false));
        }
        eortesOfDay.addAll(getSpecialEortesForDate(date, oldCalendar, false));
        eortesOfDay.addAll(getSta8eresEortesForDate(date, oldCalendar, false));

        return joinEortiDescriptions(eortesOfDay, useDescriptionPrefix, oldCalendar, maxNum);
    }

    /**
     * Works on the single given date with the same selection and truncation as
     * getEortesForDateAsHtmlList. The only difference is that descriptions are always rendered
     * with limitToKnownAuthors false.
     */
    public String getEortesForYearAsHtmlList(DateTime date, boolean oldCalendar, boolean useDescriptionPrefix, int maxNum, boolean addAnastasima) {
        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        ArrayList<EortiModel> eortesOfDay = new ArrayList<EortiModel>();
        if (addAnastasima) {
            eortesOfDay.addAll(getKinitesEortesForDate(date, oldCalendar, false));
        }
        eortesOfDay.addAll(getSpecialEortesForDate(date, oldCalendar, false));
        eortesOfDay.addAll(getSta8eresEortesForDate(date, oldCalendar, false));

        String result = "";
        Iterator<EortiModel> it = eortesOfDay.iterator();
        if (it.hasNext()) {
            result += "<ul>";
        }

        int cntr = 0;
        while (it.hasNext() && (++cntr <= maxNum || maxNum <= 0)) {
            EortiModel eorti = it.next();
            result += "<li>" + eorti.getDescriptionGenitive(useDescriptionPrefix, oldCalendar, false) + "</li>";
        }

        if (eortesOfDay.size() > maxNum && maxNum > 0) {
            result += "<li><i>" + dbHelper.getContext().getString(R.string.press_for_details) + " " + (eortesOfDay.size() - maxNum) + "...)" + "</i></li>";
        }

        if (eortesOfDay.size() > 0) {
            result += "</ul>";
        }

        return result;
    }

    /**
     * Builds the HTML text of the day's Gospel readings. It follows getApostolos step by step,
     * with three differences: on Sundays the reading for the week from
     * Kyriakodromion.getEw8inonForWeekInt is added first, the common-reading fallback passes a
     * type number instead of a code name, and offsets -48 to -44 always add the period reading.
     */
    public String getEyaggelio(DateTime date, boolean oldCalendar) {
        String result = "";

        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        HashSet<Object> usedEyaggelio = new HashSet<>();
        ArrayList<EyaggelionModel> eyaggelio = new ArrayList<EyaggelionModel>();
        ArrayList<EyaggelionModel> periodosEyaggelioyEyaggelio = new ArrayList<EyaggelionModel>();
        ArrayList<EyaggelionModel> eortesEyaggelio = new ArrayList<EyaggelionModel>();
        ArrayList<EortiModel> eortes = getEortesForDate(date, oldCalendar, false);
        int numDaysFromEaster = calculateNumDaysFromEaster(date, false, oldCalendar);

        if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY)) {
            int week = Kyriakodromion.getEw8inonForWeekInt(date, oldCalendar);
            eyaggelio.addAll(dbHelper.getEyaggelion(0, 0, 0, 0, null, week, 0));
        }

        // The gospel period may be null. Without it no period reading is fetched, and only the
        // feast readings and extras can appear.
        GospelPeriodDay periodDay = getPeriodosEyaggelioy(date, oldCalendar);

        if (periodDay != null) {
            periodosEyaggelioyEyaggelio.addAll(dbHelper.getEyaggelion(periodDay.mPeriod, periodDay.mDayInPeriod, 0, 0, periodDay.mCodeName, 0, 0));
        }

        // Same qualifying rule as in getApostolos: Lent weekdays without a ranked monastic feast,
        // and the offsets -53 and -51, get no feast or period readings from this block.
        if ((numDaysFromEaster >= -48 && numDaysFromEaster <= -7) && (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY) || TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY) || (eortes.size() > 0 && getMostImportantMonasthriakhEorth(eortes).mMonasthriakiEorti > 0 && monasticCalendar && oldCalendar && numDaysFromEaster != -17)) || (date.toLocalDate().isEqual(evangelismos.toLocalDate()) && !oldCalendar) || (numDaysFromEaster >= -6 && numDaysFromEaster <= -1) || (numDaysFromEaster < -53 || numDaysFromEaster == -52) || (numDaysFromEaster == -50) || (numDaysFromEaster == -49) || (numDaysFromEaster > -1)) {

            // Unlike the Epistle side, these computed days form an else-if chain, so only the
            // first matching date adds a named reading.
            if (date.toLocalDate().isEqual(saintGeorge.toLocalDate())) {
                eortesEyaggelio.addAll(dbHelper.getEyaggelion(PERIODOS_EYAGGELIOY_I_LOIPES, 0, 0, 0, "SaintGeorge", 0, 0));
            }
            else if (date.toLocalDate().isEqual(saintMark.toLocalDate())) {
                eortesEyaggelio.addAll(dbHelper.getEyaggelion(PERIODOS_EYAGGELIOY_I_LOIPES, 0, 0, 0, "SaintMark", 0, 0));
            }
            else if (date.toLocalDate().isEqual(sunAgiwnPaterwn07_13to19.toLocalDate())) {
                eortesEyaggelio.addAll(dbHelper.getEyaggelion(PERIODOS_EYAGGELIOY_I_LOIPES, 0, 0, 0, "SunAgiwnPaterwn07_13to19", 0, 0));
            }
            else if (date.toLocalDate().isEqual(sunAgiwnPaterwn07_13to19.plusDays(7).toLocalDate())) {
                eortesEyaggelio.addAll(dbHelper.getEyaggelion(PERIODOS_EYAGGELIOY_I_LOIPES, 0, 0, 0, "LayriwtwnPaterwn", 0, 0));
            }
            else if (date.toLocalDate().isEqual(sunAgiwnPaterwn10_11to17.toLocalDate())) {
                eortesEyaggelio.addAll(dbHelper.getEyaggelion(PERIODOS_EYAGGELIOY_I_LOIPES, 0, 0, 0, "SunAgiwnPaterwn10_11to17", 0, 0));
            }
            else if ((date.toLocalDate().isEqual(sundayAgGrhgorioyPalamaNovOld.toLocalDate()) && oldCalendar) || (date.toLocalDate().isEqual(agGrhgorioyPalamaNov.toLocalDate()) && !oldCalendar)) {
                eortesEyaggelio.addAll(dbHelper.getEyaggelion(PERIODOS_EYAGGELIOY_I_LOIPES, 0, 0, 0, "SundayAgGrhgorioyPalamaNov", 0, 0));
            }

            eortesEyaggelio.addAll(dbHelper.getEyaggelion(0, 0, date.getMonthOfYear(), date.getDayOfMonth(), null, 0, 0));

            // Each group of mType values collapses to one representative number, passed as the
            // last argument of getEyaggelion. For example, types 22 to 25 all query with 22, and
            // types 12 and 13 query with 12.
            if (eortesEyaggelio.size() == 0 && eortes.size() > 0) {   // Άγιος χωρίς δικό του ανάγνωσμα στη βάση δεδομένων: αναζήτηση κοινού αναγνώσματος ανάλογα με τον τύπο της εορτής
                EortiModel eortiMent = getMostImportantMonasthriakhEorth(eortes);
                int epistlePeriod = 0;

                switch (eortiMent.mType) {
                    case 26:
                        epistlePeriod = 26;
                        break;
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        epistlePeriod = 22;
                        break;
                    case 9:
                        epistlePeriod = 9;
                        break;
                    case 8:
                        epistlePeriod = 8;
                        break;
                    case 14:
                        epistlePeriod = 14;
                        break;
                    case 15:
                        epistlePeriod = 15;
                        break;
                    case 10:
                        epistlePeriod = 10;
                        break;
                    case 11:
                        epistlePeriod = 11;
                        break;
                    case 12:
                    case 13:
                        epistlePeriod = 12;
                        break;
                    case 18:
                    case 20:
                        epistlePeriod = 18;
                        break;
                    case 19:
                    case 21:
                        epistlePeriod = 19;
                        break;
                    case 16:
                    case 17:
                        epistlePeriod = 16;
                        break;
                } // switch (type)

                eortesEyaggelio.addAll(dbHelper.getEyaggelion(0, 0, 0, 0, null, 0, epistlePeriod));
            } // Αν υπάρχουν εορτές στη σημερινή ημέρα και απουσία αναγνωσμάτων από τη βάση δεδομένων

            EortiModel importantEorti = getMostImportantMonasthriakhEorth(eortes);
            if (eortes.size() > 0 && importantEorti.mMonasthriakiEorti > 0 && monasticCalendar && oldCalendar) {
                if ((TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY) && importantEorti.mType > 2) || importantEorti.mIsKinitiEorti) {
                    eyaggelio.addAll(periodosEyaggelioyEyaggelio);
                }

                if (!importantEorti.mIsKinitiEorti) {
                    eyaggelio.addAll(eortesEyaggelio);
                }
                if (importantEorti.mType > 2) {
                    // Within mType above 2, any type other than 3 adds the "panagias" reading; in
                    // effect this means mType above 3.
                    if (importantEorti.mType != 3) {
                        eyaggelio.addAll(dbHelper.getEyaggelion(0, 0, 0, 0, "panagias", 0, 0));
                    }
                    if (!TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY)) {
                        eyaggelio.addAll(periodosEyaggelioyEyaggelio);
                    }
                    if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY)) {
                        eyaggelio.addAll(dbHelper.getEyaggelion(0, 0, 0, 0, "nekrosimos", 0, 0));
                    }
                }
            } else if (eortes.size() > 0 && monasticCalendar && oldCalendar && importantEorti.mMonasthriakiEorti == 0) {
                eyaggelio.addAll(periodosEyaggelioyEyaggelio);
                eyaggelio.addAll(eortesEyaggelio);
                if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY) && importantEorti.mType > 3) {
                    eyaggelio.addAll(dbHelper.getEyaggelion(0, 0, 0, 0, "panagias", 0, 0));
                }
                if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY)) {
                    eyaggelio.addAll(dbHelper.getEyaggelion(0, 0, 0, 0, "nekrosimos", 0, 0));
                }
            } else if (eortes.size() > 0 && (!monasticCalendar || !oldCalendar)) {
                if (importantEorti.mType > 2 || importantEorti.mIsKinitiEorti) {
                    eyaggelio.addAll(periodosEyaggelioyEyaggelio);
                    eyaggelio.addAll(eortesEyaggelio);
                    if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY) && importantEorti.mType > 3) {
                        eyaggelio.addAll(dbHelper.getEyaggelion(0, 0, 0, 0, "panagias", 0, 0));
                    }
                    if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY)) {
                        eyaggelio.addAll(dbHelper.getEyaggelion(0, 0, 0, 0, "nekrosimos", 0, 0));
                    }
                } else {
                    eyaggelio.addAll(eortesEyaggelio);
                }
            } else {
                eyaggelio.addAll(periodosEyaggelioyEyaggelio);
                if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY)) {
                    eyaggelio.addAll(dbHelper.getEyaggelion(0, 0, 0, 0, "nekrosimos", 0, 0));
                }
            } // Αν υπάρχει μοναστηριακή εορτή, η οποία έχει προτεραιότητα
        }


        // Offsets -48 to -44 add the period reading even when the qualifying rule above excluded
        // the day. This runs after the branches, so the reading lands at the end of the list
        // unless it was already added.
        if ((numDaysFromEaster >= -48 && numDaysFromEaster <= -44)) {
            eyaggelio.addAll(periodosEyaggelioyEyaggelio);
        }

        boolean firstVerse = true;

        for (EyaggelionModel gospel : eyaggelio) {
            if (!usedEyaggelio.contains(gospel.mKeimeno)) {
                usedEyaggelio.add(gospel.mKeimeno);
                result += "<center>" + ((firstVerse == false) ? "<br>" : "");
                result += "<img src=\"" + Utilities.randromlyPickDrawableResourceName("kosm") + "\"/>";
                result += "<br><br></center>";
                result += gospel.getReading();
                firstVerse = false;
            }
        }

        return result;
    }

    /**
     * Movable feasts for the day, looked up by signed offset from the date's own year's Easter. A
     * null date means today, shifted back 13 days for the old calendar.
     */
    public ArrayList<EortiModel> getKinitesEortesForDate(DateTime date, boolean oldCalendar, boolean limitToKnownAuthors) {
        if (date == null) {
            date = today;
            if (oldCalendar) {
                date = date.minusDays(13);
            }
        }

        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        int numDaysFromEaster = calculateNumDaysFromEaster(date, false, oldCalendar);
        ArrayList<EortiModel> eortes = dbHelper.getKinitesEortesForDayFromEaster(numDaysFromEaster, limitToKnownAuthors);
        return eortes;
    }

    /**
     * String form of getKinitesEortesForDate, always querying with limitToKnownAuthors false and
     * joined by joinEortiDescriptions.
     */
    public String getKinitesEortesForDateStr(DateTime date, boolean oldCalendar, boolean useDescriptionPrefix, int maxNum) {
        if (date == null) {
            date = today;
            if (oldCalendar) {
                date = date.minusDays(13);
            }
        }

        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        int numDaysFromEaster = calculateNumDaysFromEaster(date, false, oldCalendar);
        ArrayList<EortiModel> eortes = dbHelper.getKinitesEortesForDayFromEaster(numDaysFromEaster, false);
        String eortesStr = joinEortiDescriptions(eortes, useDescriptionPrefix, oldCalendar, maxNum);

        return eortesStr;
    }

    /**
     * Builds an HTML list of the year's main movable feasts with their printed dates, and ends
     * with the start date and length of a fast that begins 57 days after Easter. Only the year of
     * date is used; its month and day do not matter.
     */
    public String getKinitesEortesForYear(DateTime date, boolean oldCalendar, boolean limitToKnownAuthors) {
        if (date == null) {
            date = today;
            if (oldCalendar) {
                date = date.minusDays(13);
            }
        }

        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        String result = "";
        ArrayList<EortiModel> eortes = dbHelper.getKinitesEortesForYear(limitToKnownAuthors);

        DateTime pascha = getEasterForYear(date.getYear(), oldCalendar);

        // Offsets from Easter of Ypapanti, Evangelismos and St George, in that order
        int[] printDaysAnnounciationDayBeforeEaster = new int[]{
                TimeUtils.newDateTimeObject(year, 2, 2, today.getHourOfDay(), today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).getDayOfYear() - pascha.getDayOfYear(),
                TimeUtils.newDateTimeObject(year, 3, 25, 17, 0, today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).getDayOfYear() - pascha.getDayOfYear(),
                saintGeorge.getDayOfYear() - pascha.getDayOfYear()
        };
        // For the new calendar in 2024, with Easter on 5 May, the three offsets are -93, -41 and
        // 1, since saintGeorge moves to the day after Easter. printDayCntr walks that array in
        // order, so a coincidence is recognized only after the earlier ones have been found.
        int printDayCntr = 0;

        result += "<ul>";
        for (EortiModel eorti : eortes) {
            // Only these offsets from Easter are listed. Feasts at any other offset returned by
            // the query are skipped.
            if (eorti.mDaysFromEaster == -70 || eorti.mDaysFromEaster == -56 || eorti.mDaysFromEaster == -48 || eorti.mDaysFromEaster == -17 || eorti.mDaysFromEaster == -15 || eorti.mDaysFromEaster == -8 || eorti.mDaysFromEaster == -7 || eorti.mDaysFromEaster == -6 || eorti.mDaysFromEaster == -5 || eorti.mDaysFromEaster == -4 || eorti.mDaysFromEaster == -3 || eorti.mDaysFromEaster == -2 || eorti.mDaysFromEaster == -1 || eorti.mDaysFromEaster == 0 || eorti.mDaysFromEaster == 1 || eorti.mDaysFromEaster == 5 || eorti.mDaysFromEaster == 7 || eorti.mDaysFromEaster == 39 || eorti.mDaysFromEaster == 49) {
                // Entries at offsets -6 to -1 are printed only when they match the next expected
                // fixed feast. All other listed offsets are always printed, with the date shown in
                // the calendar in use.
                if ((eorti.mDaysFromEaster >= -6 && eorti.mDaysFromEaster <= -1 && eorti.mDaysFromEaster == printDaysAnnounciationDayBeforeEaster[printDayCntr]) || eorti.mDaysFromEaster < -6 || eorti.mDaysFromEaster > -1) {
                    result += "<li>";
                    result += eorti.getDescription(false, oldCalendar, false) + ": ";

                    DateTime dt = pascha.plusDays(eorti.mDaysFromEaster);

                    result += ((oldCalendar) ? TimeUtils.printOldCalendarDate(dt, null, null) : TimeUtils.printNewCalendarDate(dt, null, null));
                }
                // On a match, "&" and the fixed feast's name are appended, and the counter moves
                // to the next of the three fixed feasts.
                if (eorti.mDaysFromEaster == printDaysAnnounciationDayBeforeEaster[printDayCntr]) {
                    result += " <b>& ";
                    if (printDayCntr == 0) {
                        result += dbHelper.getContext().getString(R.string.ypapanth);
                    } else if (printDayCntr == 1) {
                        result += dbHelper.getContext().getString(R.string.eyaggelismos);
                    } else if (printDayCntr == 2) {
                        result += dbHelper.getContext().getString(R.string.ageorgios);
                    }
                    printDayCntr++;
                }
                result += "</b></li>";
            }
        }

        // Αρχή Νηστείας Αγίων Αποστόλων
        DateTime apostolesStart = pascha.plusDays(57);
        // The fast length is the day-of-year gap between 29 June and the start. With the old
        // calendar in 2024, Easter is represented as 22 April and the start as 18 June, giving 181
        // - 170 = 11 days.
        int numFastDays = TimeUtils.newDateTimeObject(year, 6, 29, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).getDayOfYear() - apostolesStart.getDayOfYear();

        String thisDate = (oldCalendar) ? TimeUtils.printOldCalendarDate(apostolesStart, null, null) : TimeUtils.printNewCalendarDate(apostolesStart, null, null);
        result += "<li><b>" + dbHelper.getContext().getString(R.string.nhsteia_agiwn_apostolwn) + "</b>: " + thisDate;
        result += " (" + dbHelper.getContext().getString(R.string.diarkeia_nhsteias_agiwn_apostolwn) + " " + numFastDays + " " + dbHelper.getContext().getString(R.string.hmeres) + ")";
        result += "</li>";

        result += "</ul>";

        return result;
    }

    /**
     * Returns the Greek name of a movable day, or of a computed Sunday or feast, or "" when the
     * date has none. Dates within 70 days of Easter use only the offset switch. All other dates go
     * through the else-if chain of cached dates, where the first match wins.
     */
    public String getKinithEorthName(DateTime date, boolean oldCalendar) {

        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        DateTime pascha = Eortologion.getEasterForYear(date.getYear(), oldCalendar);
        boolean isKinitiEorti = Eortologion.isKinitiEorti(date, oldCalendar);

        String eortesStr = "";

        if (isKinitiEorti) {
            // Recomputes the signed offset exactly as calculateNumDaysFromEaster does, against the
            // date's own year's Easter.
            int numDaysFromEaster = Math.abs(Days.daysBetween(date.toLocalDate(), pascha.toLocalDate()).getDays());
            if (date.toLocalDate().isBefore(pascha.toLocalDate())) {
                numDaysFromEaster *= -1;
            }
            switch (numDaysFromEaster) {
                case -70:
                    eortesStr = "Κυριακή Του Τελώνου και Φαρισαίου (Αρχή Τριωδίου)";
                    break;
                case -63:
                    eortesStr = "Κυριακή Του Ασώτου";
                    break;
                case -57:
                    eortesStr = "Ψυχοσάββατο (Μνήμη Κεκοιμημένων Αγίων προ της Αποκρέω)";
                    break;
                case -56:
                    eortesStr = "Κυριακή Της Αποκρέω";
                    break;
                case -50:
                    eortesStr = "Ψυχοσάββατο (Των εν ασκήσει λαμψάντων)";
                    break;
                case -49:
                    eortesStr = "Κυριακή Της Τυροφάγου";
                    break;
                case -48:
                    eortesStr = "Καθαρά Δευτέρα (Αρχή Μεγάλης Τεσσαρακοστής)";
                    break;
                case -44:
                    eortesStr = "Α' Χαιρετισμοί";
                    break;
                case -43:
                    eortesStr = "Σάββατο Α' Εβδομάδος - Θαύμα κολλύβων Αγίων Θεοδώρων";
                    break;
                case -42:
                    eortesStr = "Κυριακή Α' Νηστειών (της Ορθοδοξίας)";
                    break;
                case -37:
                    eortesStr = "Β' Χαιρετισμοί";
                    break;
                case -35:
                    eortesStr = "Κυριακή Β' Νηστειών (Γρηγορίου του Παλαμά)";
                    break;
                case -30:
                    eortesStr = "Γ' Χαιρετισμοί";
                    break;
                case -28:
                    eortesStr = "Κυριακή Γ' Νηστειών (της Σταυροπροσκυνήσεως)";
                    break;
                case -23:
                    eortesStr = "Δ' Χαιρετισμοί";
                    break;
                case -21:
                    eortesStr = "Κυριακή Δ' Νηστειών (του Αγίου Ιωάννου συγγραφέως της Κλίμακος)";
                    break;
                case -17:
                    eortesStr = "Πέμπτη Της Ε' Εβδομάδος (Του Μεγάλου Κανόνος)";
                    break;
                case -16:
                    eortesStr = "Ακάθιστος Ύμνος";
                    break;
                case -15:
                    eortesStr = "Σάββατο του Ακαθίστου";
                    break;
                case -14:
                    eortesStr = "Κυριακή Ε' Νηστειών (της Οσίας Μαρίας της Αιγυπτίας)";
                    break;
                case -8:
                    eortesStr = "Σάββατο Του Λαζάρου";
                    break;
                case -7:
                    eortesStr = "Κυριακή Των Βα\u0390ων";
                    break;
                case -6:
                    eortesStr = "Μεγάλη Δευτέρα";
                    break;
                case -5:
                    eortesStr = "Μεγάλη Τρίτη";
                    break;
                case -4:
                    eortesStr = "Μεγάλη Τετάρτη";
                    break;
                case -3:
                    eortesStr = "Μεγάλη Πέμπτη";
                    break;
                case -2:
                    eortesStr = "Μεγάλη Παρασκευή";
                    break;
                case -1:
                    eortesStr = "Μέγα Σαββάτον";
                    break;
                case 0:
                    eortesStr = "ΑΓΙΟΝ ΠΑΣΧΑ";
                    break;
                case 1:
                    eortesStr = "Δευτέρα Της Διακαινισίμου";
                    break;
                case 5:
                    eortesStr = "Παρασκευή Της Διακαινισίμου (Ζωοδόχου Πηγής)";
                    break;
                case 7:
                    eortesStr = "Κυριακή Του Θωμά (ψηλάφησις)";
                    break;
                case 14:
                    eortesStr = "Κυριακή Των Μυροφόρων";
                    break;
                case 21:
                    eortesStr = "Κυριακή Του Παραλύτου";
                    break;
                case 24:
                    eortesStr = "Τετάρτη Της Μεσοπεντηκοστής";
                    break;
                case 28:
                    eortesStr = "Κυριακή Της Σαμαρείτιδος";
                    break;
                case 31:
                    eortesStr = "Τετάρτη Της Σαμαρείτιδος (Απόδοσις της Μεσοπεντηκοστής)";
                    break;
                case 35:
                    eortesStr = "Κυριακή Του Τυφλού";
                    break;
                case 38:
                    eortesStr = "Απόδοσις του Πάσχα";
                    break;
                case 39:
                    eortesStr = "Πέμπτη Της Αναλήψεως";
                    break;
                case 42:
                    eortesStr = "Κυριακή Των 318 Αγίων Πατέρων της Α' Οικουμενικής Συνόδου";
                    break;
                case 47:
                    eortesStr = "Απόδοσις της Εορτής Της Αναλήψεως";
                    break;
                case 48:
                    eortesStr = "Ψυχοσάββατο";
                    break;
                case 49:
                    eortesStr = "Κυριακή Της Πεντηκοστής";
                    break;
                case 50:
                    eortesStr = "Δευτέρα Του Αγίου Πνεύματος";
                    break;
                case 56:
                    eortesStr = "Κυριακή Των Αγίων Πάντων";
                    break;
                case 63:
                    eortesStr = "Κυριακή Των Αγιορειτών Πατέρων";
                    break;
                case 70:
                    eortesStr = "Κυριακή Των Αγιαννανιτών Πατ\u1f10ρων";
                    break;
            } // switch (numDaysFromEaster)
        } else {
            // Reached only for dates more than 70 days from Easter. The cached dates are tested in
            // order, and a date matching several of them gets the first name. The exaltation name
            // needs the day to be a Sunday.
            if (date.toLocalDate().compareTo(sunBeforeCross.toLocalDate()) == 0) {
                eortesStr = "Κυριακή Προ Tης Υψώσεως του Τιμίου Σταυρού";
            } else if (date.toLocalDate().compareTo(exaltationOfCross.toLocalDate()) == 0 && TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY)) {
                eortesStr = "Κυριακή Tης Υψώσεως του Τιμίου Σταυρού";
            } else if (date.toLocalDate().compareTo(sunAfterCross.toLocalDate()) == 0) {
                eortesStr = "Κυριακή Μετά την Ύψωση του Τιμίου Σταυρού";
            } else if (date.toLocalDate().compareTo(sunAgiwnPaterwn10_11to17.toLocalDate()) == 0) {
                eortesStr = "Κυριακή Αγίων Πατέρων";
            } else if (date.toLocalDate().compareTo(sunAgiwnPaterwn07_13to19.toLocalDate()) == 0) {
                eortesStr = "Κυριακή Αγίων Πατέρων";
            } else if (date.toLocalDate().compareTo(sunAgiwnPaterwn07_13to19.plusDays(7).toLocalDate()) == 0) {
                eortesStr = "Κυριακή Των Λαυριωτών Πατέρων";
            } else if (date.toLocalDate().compareTo(sunAgiwnPropatorwn12_11to17.toLocalDate()) == 0) {
                eortesStr = "Κυριακή Αγίων Προπατόρων";
            } else if (date.toLocalDate().compareTo(sunBeforeXmas1225.toLocalDate()) == 0) {
                eortesStr = "Κυριακή Προ Των Χριστουγέννων";
            } else if (date.toLocalDate().compareTo(xmas.toLocalDate()) == 0) {
                eortesStr = "Χριστούγεννα";
            } else if (date.toLocalDate().compareTo(sunAfterXmas1225.toLocalDate()) == 0) {
                eortesStr = "Κυριακή Μετά Τα Χριστούγεννα";
            } else if (date.toLocalDate().compareTo(sunBeforeFota0106.toLocalDate()) == 0) {
                eortesStr = "Κυριακή Προ Των Φώτων";
            } else if (date.toLocalDate().compareTo(fota.toLocalDate()) == 0) {
                eortesStr = "Άγια Θεοφάνεια";
            } else if (date.toLocalDate().compareTo(sunAfterFota0106.toLocalDate()) == 0) {
                eortesStr = "Κυριακή Μετά τα Φώτα";

            } else if (date.toLocalDate().compareTo(saintGeorge.toLocalDate()) == 0) {
                eortesStr = "Αγίου Γεωργίου του Τροπαιοφόρου";
            }
            else if (date.toLocalDate().compareTo(saintMark.toLocalDate()) == 0) {
                eortesStr = "Ευαγγελιστού Μάρκου";
            }
            else if (date.toLocalDate().compareTo(saintsRafahlNikolaosEirini.toLocalDate()) == 0) {
                eortesStr = "Αγίων Ραφαήλ, Νικολάου & Ειρήνης";
            }
        }


        return eortesStr;
    }

    /**
     * Numbers the days from the day after fota up to, but not including, apodosisFotwn. A day
     * listed as satAfterFota repeats the previous number, and so does sunAfterFota0106 when the
     * flag below is true. For example, with satAfterFota on the 9th and sunAfterFota0106 on the
     * 10th, the 7th through the 11th get 1, 2, 2, 2, 3.
     */
    public Hashtable<LocalDate, Integer> getMe8eortaEyaggeliaTwnFwtwn(int year, boolean oldCalendar) {
        if (year != this.year || oldCalendar != this.oldCalendar) {
            refreshObject(year, oldCalendar);
        }

        Hashtable<LocalDate, Integer> result = new Hashtable<>();
        // The flag stays true unless Easter of the current clock year falls on 22, 23 or 24 March.
        DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        DateTime tempDate = TimeUtils.newDateTimeObject(now.getYear(), 3, 22, 9, now.getMinuteOfHour(), now.getSecondOfMinute(), now.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        boolean paschaAfter2Mar25 = Eortologion.getEasterForYear(now.getYear(), oldCalendar).toLocalDate().compareTo(tempDate.toLocalDate()) != 0;
        paschaAfter2Mar25 = paschaAfter2Mar25 && Eortologion.getEasterForYear(now.getYear(), oldCalendar).toLocalDate().compareTo(tempDate.plusDays(1).toLocalDate()) != 0;
        paschaAfter2Mar25 = paschaAfter2Mar25 && Eortologion.getEasterForYear(now.getYear(), oldCalendar).toLocalDate().compareTo(tempDate.plusDays(2).toLocalDate()) != 0;

        int counter = 0;

        DateTime startDate = fota.plusDays(1);
        while (startDate.toLocalDate().isBefore(apodosisFotwn.toLocalDate())) {
            if (!startDate.toLocalDate().isEqual(satAfterFota.toLocalDate()) && (!paschaAfter2Mar25 || !startDate.toLocalDate().isEqual(sunAfterFota0106.toLocalDate()))) {
                result.put(startDate.toLocalDate(), ++counter);
            } else {
                result.put(startDate.toLocalDate(), counter);
            }
            startDate = startDate.plusDays(1);
        }

        return result;
    }

    /**
     * Picks the feast with the lowest positive mMonasthriakiEorti. A 0 is treated as 7 while
     * comparing, so unranked feasts lose to any rank up to 6. Ties go to the lower
     * mOrderWithinDay. For example, levels 0, 3, 3 with orders 1, 2, 1 return the third entry. An
     * empty list returns null.
     */
    public EortiModel getMostImportantMonasthriakhEorth(ArrayList<EortiModel> eortes) {
        EortiModel result = null;

        if (eortes.size() > 0) {
            result = eortes.get(0);

            for (EortiModel curEorti : eortes) {
                if (curEorti.mMonasthriakiEorti == 0) {
                    curEorti.mMonasthriakiEorti = 7;
                }
                // Only a strictly lower level, or an equal level with a strictly lower order,
                // replaces the current pick. On exact ties the earlier entry is kept.
                if (curEorti.mMonasthriakiEorti < result.mMonasthriakiEorti || (curEorti.mMonasthriakiEorti == result.mMonasthriakiEorti && curEorti.mOrderWithinDay < result.mOrderWithinDay)) {
                    result = curEorti;
                }
            }
        }
        // A winner that was ranked 7 only because it had 0 is given back its 0, which callers read
        // as having no monastic rank.
        if (result != null && result.mMonasthriakiEorti == 7) {
            result.mMonasthriakiEorti = 0;
        }

        return result;
    }

    /**
     * Chooses the Epistle period and day number. It first decides a base period by offset from
     * Easter. Named computed days then replace it, fixed great feasts prefix their names, and the
     * weeks before triodionStart are overridden from a table. Last, the movable-day name is
     * prefixed. Returns null when no step applies.
     */
    public EpistlePeriodDay getPeriodosApostoloy(DateTime date, boolean oldCalendar) {
        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }
        EpistlePeriodDay epistleDay = null;
        int numDaysFromEaster = 0;

        // The limited offset counts from the latest Easter on or before the date, so dates after
        // New Year keep counting up from the previous Easter. The plain offset counts from the
        // date's own year's Easter.
        int numDaysFromEasterLimit = calculateNumDaysFromEaster(date, true, oldCalendar);
        numDaysFromEaster = calculateNumDaysFromEaster(date, false, oldCalendar);
        // Also updates the lastEaster field, which the next condition reads.
        lastEaster = getLastEaster(date, oldCalendar);
        // Because && binds tighter than ||, this covers offset 0 and the days after easter up to
        // easter plus 49. A date 10 days after Easter gives PRA3EWN day 10, shown as week 2.
        if (numDaysFromEaster == 0 || (date.toLocalDate().isAfter(easter.toLocalDate())) && date.toLocalDate().isBefore(easter.plusDays(50).toLocalDate())) {   // Περίοδος Πασχαλίου (Πάσχα μέχρι 49 μετά)
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_PRA3EWN, numDaysFromEaster);
        } else if ((date.toLocalDate().isAfter(lastEaster.plusDays(49).toLocalDate())) && (numDaysFromEasterLimit - 50 < 231)) {   // Χρόνος μέχρι το επόμενο Πάσχα
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, numDaysFromEasterLimit - 50);
        } else if (numDaysFromEasterLimit - 50 >= 231 && Days.daysBetween(date.toLocalDate(), triodionStart.toLocalDate()).getDays() > 0) {
            int daysLeftUntilTriodion = Days.daysBetween(date.toLocalDate(), triodionStart.toLocalDate()).getDays();
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 112 - daysLeftUntilTriodion - 1);
        } else if (numDaysFromEaster < 0 && numDaysFromEaster >= -70)   // Τριώδιο
        {
            // binarySearch needs this array in ascending order, which it is. Offsets in the array
            // keep their own number, and any other Triodion day gets 0, which
            // EpistlePeriodDay.getDescription labels as week 33.
            int[] data = new int[]{-70, -69, -68, -67, -66, -65, -64, -63, -62, -61, -60, -59, -58, -57, -56, -55, -54, -52, -50, -49, -43, -42, -36, -35, -29, -28, -22, -21, -15, -14, -8, -7, -3, -2, -1};
            int position = Arrays.binarySearch(data, numDaysFromEaster);
            if (position >= 0) {
                epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_TRIWDIO, numDaysFromEaster);
            } else {
                epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_TRIWDIO, 0);
            }
        }

        // Computed Saturdays and Sundays replace the period chosen above with a named LOIPOI
        // entry. The chain is else-if, so only the first matching date applies, in the order
        // listed.
        if (date.toLocalDate().compareTo(sunAgiwnPropatorwn12_11to17.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SunAgiwnPropatorwn12_11to17");
        }
        else if (date.toLocalDate().compareTo(satBeforeXmas.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SatBeforeXmas");
        }
        else if (date.toLocalDate().compareTo(sunBeforeXmas1225.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SunBeforeXmas");
        }
        else if (date.toLocalDate().compareTo(xmas.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "Xmas");
        }
        else if (date.toLocalDate().compareTo(satAfterXmas.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SatAfterXmas");
        }
        else if (date.toLocalDate().compareTo(satBeforeFota.toLocalDate()) == 0) {
            // Reached only when the date is satBeforeFota. It takes the SatAfterXmas name only if
            // that cached date is the same day.
            if (date.toLocalDate().compareTo(satAfterXmas.toLocalDate()) == 0) {
                epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SatAfterXmas");
            } else {
                epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SatBeforeFota");
            }
        }
        else if (date.toLocalDate().compareTo(sunAfterXmas1225.toLocalDate()) == 0) {
            // Ανάγνωσμα μόνο όταν τα Χριστούγεννα πέφτουν Τρίτη έως Παρασκευή
            if (TimeUtils.isDayOfWeek(xmas, oldCalendar, TimeUtils.TUESDAY) || TimeUtils.isDayOfWeek(xmas, oldCalendar, TimeUtils.WEDNESDAY) || TimeUtils.isDayOfWeek(xmas, oldCalendar, TimeUtils.THURSDAY) || TimeUtils.isDayOfWeek(xmas, oldCalendar, TimeUtils.FRIDAY)) {
                // When the Sunday after xmas is also the Sunday before fota, the SunBeforeFota
                // reading is used.
                if (date.toLocalDate().compareTo(sunBeforeFota0106.toLocalDate()) == 0) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SunBeforeFota");
                } else {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SunAfterXmas");
                }
            }
        }
        else if (date.toLocalDate().compareTo(sunBeforeFota0106.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SunBeforeFota");
        }
        else if (date.toLocalDate().compareTo(fota.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "Fota");
        }
        else if (date.toLocalDate().compareTo(satAfterFota.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SatAfterFota");
        }
        else if (date.toLocalDate().compareTo(sunAfterFota0106.toLocalDate()) == 0) {
            // Here the flag is true when Easter of the date's year falls on 22, 23 or 24 March,
            // and the named reading is set only when it is false.
            DateTime tempDate = TimeUtils.newDateTimeObject(date.getYear(), 3, 22, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            boolean paschaAfter2Mar25 = Eortologion.getEasterForYear(date.getYear(), oldCalendar).toLocalDate().compareTo(tempDate.toLocalDate()) == 0;
            paschaAfter2Mar25 = paschaAfter2Mar25 || Eortologion.getEasterForYear(date.getYear(), oldCalendar).toLocalDate().compareTo(tempDate.plusDays(1).toLocalDate()) == 0;
            paschaAfter2Mar25 = paschaAfter2Mar25 || Eortologion.getEasterForYear(date.getYear(), oldCalendar).toLocalDate().compareTo(tempDate.plusDays(2).toLocalDate()) == 0;
            if (!paschaAfter2Mar25) {
                epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SunAfterFota");
            }
        }
        else if (date.toLocalDate().compareTo(apodosisFotwn.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "ApodosisTwnFoton");
        }
        else if (date.toLocalDate().compareTo(satBeforeCross.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SatBeforeCross");
        }
        else if (date.toLocalDate().compareTo(sunBeforeCross.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SunBeforeCross");
        }
        else if ((date.toLocalDate().compareTo(exaltationOfCross.toLocalDate()) == 0) && TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY)) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SunOfCross");
        }
        else if (date.toLocalDate().compareTo(satAfterCross.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SatAfterCross");
        }
        else if (date.toLocalDate().compareTo(sunAfterCross.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SunAfterCross");
        }
        else if (date.toLocalDate().compareTo(saintGeorge.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SaintGeorge");
        }
        else if (date.toLocalDate().compareTo(saintMark.toLocalDate()) == 0) {
            epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "SaintMark");
        }

        // Αν η ημέρα είναι η Μεταμόρφωση του Σωτήρος (6 Αυγούστου) να εμφανίζει το αντίστοιχο αποστολικό ανάγνωσμα
        if (date.toLocalDate().compareTo(metamorfosi.toLocalDate()) == 0) {
            // The four fixed great feasts do not replace a reading already chosen. They put their
            // name before its mDescription, or create a named entry when no period applied. Only
            // the first matching feast of this else-if chain counts.
            if (epistleDay == null) {
                epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "Metamorfosi");
            } else {
                epistleDay.mDescription = "Μεταμόρφωση του Σωτήρος Χριστού" + ((epistleDay.mDescription.trim().isEmpty()) ? "" : " - " + epistleDay.mDescription);
            }
        }
        // Αν η ημέρα είναι η Γέννηση της Υπεραγίας Θεοτόκου (8 Σεπτεμβρίου) να εμφανίζει το αντίστοιχο αποστολικό ανάγνωσμα
        else if (date.toLocalDate().compareTo(genesisTheotokou.toLocalDate()) == 0) {
            if (epistleDay == null) {
                epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "Genesio");
            } else {
                epistleDay.mDescription = "Γενέσιον της Υπεραγίας Θεοτόκου" + ((epistleDay.mDescription.trim().isEmpty()) ? "" : " - " + epistleDay.mDescription);
            }
        }
        // Αν η ημέρα είναι τα Εισόδια της Υπεραγίας Θεοτόκου (21 Νοεμβρίου) να εμφανίζει το αντίστοιχο αποστολικό ανάγνωσμα
        else if (date.toLocalDate().compareTo(eisodiaTheotokou.toLocalDate()) == 0) {
            if (epistleDay == null) {
                epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "Eisodia");
            } else {
                epistleDay.mDescription = "Εισόδια της Υπεραγίας Θεοτόκου" + ((epistleDay.mDescription.trim().isEmpty()) ? "" : " - " + epistleDay.mDescription);
            }
        }
        // Αν η ημέρα είναι η Υπαπαντή του Σωτήρος Χριστού (2 Φεβρουαρίου) να εμφανίζει το αντίστοιχο αποστολικό ανάγνωσμα
        else if (date.toLocalDate().compareTo(ypapanti.toLocalDate()) == 0) {
            if (epistleDay == null) {
                epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "Ypapanth");
            } else {
                epistleDay.mDescription = "Υπαπαντή του Σωτήρος Χριστού" + ((epistleDay.mDescription.trim().isEmpty()) ? "" : " - " + epistleDay.mDescription);
            }
        }
        // Αν η ημέρα είναι ο Ευαγγελισμός της Υπεραγίας Θεοτόκου (25 Μαρτίου) να εμφανίζει το αντίστοιχο αποστολικό ανάγνωσμα
        else if (date.toLocalDate().compareTo(evangelismos.toLocalDate()) == 0) {
            if (epistleDay == null) {
                epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_LOIPOI, "Eyaggelismos");
            } else {
                epistleDay.mDescription = "Ευαγγελισμός της Υπεραγίας Θεοτόκου" + ((epistleDay.mDescription.trim().isEmpty()) ? "" : " - " + epistleDay.mDescription);
            }
        }


        // Εβδομάδες πριν την αρχή του Τριωδίου, ανάλογα με την ημερομηνία του Πάσχα
        if (date.toLocalDate().compareTo(triodionStart.toLocalDate()) <= 0) {
            // On days exactly 7, 14, 21, 28, 35 or 42 days before triodionStart, the week
            // containing Easter, among seven-day windows starting 1, 8, 15, 22 and 29 April and 6
            // May of the date's year, picks a fixed EPISTOLES day from the table below. Because
            // this runs after the great-feast step, a replaced object loses any description set
            // there. For example, 14 days before, with Easter on 16 April, gives day 223.
            int numDaysBeforeFast = Days.daysBetween(date.toLocalDate(), triodionStart.toLocalDate()).getDays();
            DateTime fasterStartDay1 = TimeUtils.newDateTimeObject(date.getYear(), 4, 1, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            DateTime fasterStartDay2 = TimeUtils.newDateTimeObject(date.getYear(), 4, 8, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            DateTime fasterStartDay3 = TimeUtils.newDateTimeObject(date.getYear(), 4, 15, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            DateTime fasterStartDay4 = TimeUtils.newDateTimeObject(date.getYear(), 4, 22, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            DateTime fasterStartDay5 = TimeUtils.newDateTimeObject(date.getYear(), 4, 29, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            DateTime fasterStartDay6 = TimeUtils.newDateTimeObject(date.getYear(), 5, 6, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

            if (numDaysBeforeFast == 7) {
                if (isEasterBetween(fasterStartDay1, fasterStartDay1.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 223);
                } else if (isEasterBetween(fasterStartDay2, fasterStartDay2.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 223);
                } else if (isEasterBetween(fasterStartDay3, fasterStartDay3.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 118);
                } else if (isEasterBetween(fasterStartDay4, fasterStartDay4.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 118);
                } else if (isEasterBetween(fasterStartDay5, fasterStartDay5.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 118);
                } else if (isEasterBetween(fasterStartDay6, fasterStartDay6.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 118);
                }
            }

            if (numDaysBeforeFast == 14) {
                if (isEasterBetween(fasterStartDay2, fasterStartDay2.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 202);
                } else if (isEasterBetween(fasterStartDay3, fasterStartDay3.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 223);
                } else if (isEasterBetween(fasterStartDay4, fasterStartDay4.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 223);
                } else if (isEasterBetween(fasterStartDay5, fasterStartDay5.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 111);
                } else if (isEasterBetween(fasterStartDay6, fasterStartDay6.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 111);
                }
            }

            if (numDaysBeforeFast == 21) {
                if (isEasterBetween(fasterStartDay3, fasterStartDay3.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 202);
                } else if (isEasterBetween(fasterStartDay4, fasterStartDay4.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 216);
                } else if (isEasterBetween(fasterStartDay5, fasterStartDay5.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 223);
                } else if (isEasterBetween(fasterStartDay6, fasterStartDay6.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 104);
                }
            }

            if (numDaysBeforeFast == 28) {
                if (isEasterBetween(fasterStartDay4, fasterStartDay4.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 202);
                } else if (isEasterBetween(fasterStartDay5, fasterStartDay5.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 216);
                } else if (isEasterBetween(fasterStartDay6, fasterStartDay6.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 223);
                }
            }

            if (numDaysBeforeFast == 35) {
                if (isEasterBetween(fasterStartDay5, fasterStartDay5.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 202);
                } else if (isEasterBetween(fasterStartDay6, fasterStartDay6.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 216);
                }
            }

            if (numDaysBeforeFast == 42) {
                if (isEasterBetween(fasterStartDay6, fasterStartDay6.plusDays(6), oldCalendar)) {
                    epistleDay = new EpistlePeriodDay(PERIODOS_APOSTOLOY_EPISTOLES, 202);
                }
            }
        }

        // The movable-day name goes before any existing description, giving "movable name - great
        // feast". It is dropped when no period entry exists.
        String kinithEortiDescription = getKinithEorthName(date, oldCalendar);
        if (!kinithEortiDescription.trim().isEmpty()) {
            if (epistleDay != null) {
                epistleDay.mDescription = kinithEortiDescription + ((epistleDay.mDescription.trim().isEmpty()) ? "" : " - " + epistleDay.mDescription);
            }
        }

        return epistleDay;
    } // getPeriodosApostoloy

    /**
     * Chooses the Gospel period and day number. A base period is taken from the offset from Easter
     * and the Luke cycle dates. The Luke Sunday table, the table of weeks before triodionStart,
     * named computed days, and finally the great-feast and movable-day names each override or
     * decorate the earlier result. Returns null when no step applies.
     */
    public GospelPeriodDay getPeriodosEyaggelioy(DateTime date, boolean oldCalendar) {
        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        GospelPeriodDay gospelDay = null;
        int numDaysFromEaster = 0;
        // As in getPeriodosApostoloy, the limited offset counts from the latest Easter on or
        // before the date, and the plain one from the date's own year's Easter.
        int numDaysFromEasterLimit = calculateNumDaysFromEaster(date, true, oldCalendar);
        numDaysFromEaster = calculateNumDaysFromEaster(date, false, oldCalendar);

        // Easter and the 49 days after it use the limited offset directly as the day number in the
        // John period.
        if ((date.toLocalDate().isAfter(easter.toLocalDate()) || date.toLocalDate().isEqual(easter.toLocalDate())) && numDaysFromEasterLimit >= 0 && numDaysFromEasterLimit < 50) {   // Περίοδος Πασχαλίου (Πάσχα μέχρι 49 μετά)
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_A_IWANNH, numDaysFromEasterLimit);
        } else if (date.toLocalDate().isAfter(easter.toLocalDate()) && numDaysFromEasterLimit >= 50 && date.toLocalDate().isBefore(lukeCycleStart.toLocalDate()) && numDaysFromEasterLimit - 50 < 112) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_B_MAT8AIOY, numDaysFromEasterLimit - 50);
        } else if (numDaysFromEaster >= -62 && numDaysFromEaster <= -56)
        {
            // Offsets -62 to -56 become days 0 to 6 of period 4. For example, -60 gives day 2.
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_D_AKOPREW, numDaysFromEaster + 62);
        } else if (numDaysFromEaster == -55 || numDaysFromEaster == -54 || numDaysFromEaster == -52 || numDaysFromEaster == -50 || numDaysFromEaster == -49)
        {
            // Only these five offsets map to period 5, with -55 giving 0 and -49 giving 6. Offsets
            // -53 and -51 get no entry here.
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_E_TYROFAGOY, numDaysFromEaster + 55);
        } else if (numDaysFromEaster >= -48 && numDaysFromEaster <= -44)    // Α' εβδομάδα Νηστειών
        {
            // Offsets -48 to -44 become days 0 to 4 of period 6.
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_ST_A_EBDOMADOS_NHSTEIWN, numDaysFromEaster + 48);
        } else if (numDaysFromEaster >= -43 && numDaysFromEaster <= -7)
        {
            // Offsets -43 to -7 become days 0 to 36 of period 7. getDescription prints no week
            // label for this period.
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_Z_MARKOY, numDaysFromEaster + 43);
        } else if (numDaysFromEaster >= -6 && numDaysFromEaster <= -1)    // Χρόνος Αγίας Εβδομάδος
        {
            // Offsets -6 to -1 become days 0 to 5 of period 8.
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_H_MEGALHS_EBDOMADOS, numDaysFromEaster + 6);

        } else if ((date.toLocalDate().isAfter(lukeCycleStart.toLocalDate()) || date.toLocalDate().isEqual(lukeCycleStart.toLocalDate())) && date.toLocalDate().isBefore(TimeUtils.getDateAfterNumWeeksFrom(lukeCycleStart, 16).toLocalDate())) {   // Χρόνος μετά το ξεκίνημα του Κύκλου του Αγίου Λουκά, για 16 εβδομάδες
            // The start day counts as day 1. The Sunday six days after this Monday start is
            // therefore day 7, which the Luke week numbering in getDescription shows as week 1.
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, Days.daysBetween(lukeCycleStart.toLocalDate(), date.toLocalDate()).getDays() + 1);
        } else if ((date.toLocalDate().isAfter(lukeCyclePreviousStart.toLocalDate()) || date.toLocalDate().isEqual(lukeCyclePreviousStart.toLocalDate())) && date.toLocalDate().isBefore(TimeUtils.getDateAfterNumWeeksFrom(lukeCyclePreviousStart, 16).toLocalDate())) {   // Χρόνος μετά το ξεκίνημα του προηγούμενου Κύκλου του Αγίου Λουκά
            // Covers dates early in the year that still belong to the Luke span which began the
            // previous September.
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, Days.daysBetween(lukeCyclePreviousStart.toLocalDate(), date.toLocalDate()).getDays() + 1);
        } else if (date.toLocalDate().isAfter(TimeUtils.getDateAfterNumWeeksFrom(lukeCyclePreviousStart, 16).minusDays(1).toLocalDate()) && Days.daysBetween(date.toLocalDate(), triodionStart.toLocalDate()).getDays() > 0) {
            // After the previous Luke span ends, days count back from triodionStart in the Matthew
            // period. For example, 10 days before it gives 112 - 10 - 1 = 101, shown as week 15.
            int daysLeftUntilTriodion = Days.daysBetween(date.toLocalDate(), triodionStart.toLocalDate()).getDays();
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_B_MAT8AIOY, 112 - daysLeftUntilTriodion - 1);
        } else if (date.toLocalDate().isAfter(triodionStart.toLocalDate()) && date.toLocalDate().isBefore(triodionStart.plusDays(7).toLocalDate())) {
            // The six days after triodionStart continue the Luke period from day 113 to 118, all
            // shown as week 16.
            int daysFromTriodionStart = Days.daysBetween(triodionStart.toLocalDate(), date.toLocalDate()).getDays();
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 112 + daysFromTriodionStart);
        } else if (date.toLocalDate().isAfter(easter.toLocalDate()) && numDaysFromEasterLimit >= 112 && date.toLocalDate().isBefore(satAfterCross.toLocalDate())) {
            // Summer days at least 112 days after Easter and before satAfterCross count back in
            // whole weeks from the day before satAfterCross. The day number is 7 times (16 minus
            // weeks minus 1), plus the TimeUtils day-of-week number, minus 1. Two weeks before
            // with weekday number 3 gives 91 + 2 = 93.
            int numWeeksFromSatAfterCross = Weeks.weeksBetween(date.toLocalDate(), satAfterCross.minusDays(1).toLocalDate()).getWeeks();
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_B_MAT8AIOY, ((16 - numWeeksFromSatAfterCross - 1) * 7) + TimeUtils.getDayOfWeek(date, oldCalendar) - 1);
        }

        // Outside offsets -70 to -1, a Sunday in the Luke table overrides the period. Week w
        // becomes Luke day 7w, so getDescription prints week w. The value 100 maps to Matthew day
        // 105.
        Integer weekOfGospel = sundaysOfLuke.get(date.toLocalDate());
        if (weekOfGospel != null && (numDaysFromEaster < -70 || numDaysFromEaster >= 0)) {
            if (weekOfGospel != 100) {
                gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, weekOfGospel * 7);
            } else {
                gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_B_MAT8AIOY, 112 - 7);
            }
        }


        if (date.toLocalDate().compareTo(triodionStart.toLocalDate()) <= 0) {
            // Same weeks-before-triodionStart scheme as the epistle side, but the table here mixes
            // Luke and Matthew day numbers. For example, 7 days before, with Easter between 1 and
            // 14 April, gives Luke day 105.
            int numDaysBeforeFast = Days.daysBetween(date.toLocalDate(), triodionStart.toLocalDate()).getDays();
            DateTime fasterStartDay1 = TimeUtils.newDateTimeObject(date.getYear(), 4, 1, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            DateTime fasterStartDay2 = TimeUtils.newDateTimeObject(date.getYear(), 4, 8, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            DateTime fasterStartDay3 = TimeUtils.newDateTimeObject(date.getYear(), 4, 15, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            DateTime fasterStartDay4 = TimeUtils.newDateTimeObject(date.getYear(), 4, 22, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            DateTime fasterStartDay5 = TimeUtils.newDateTimeObject(date.getYear(), 4, 29, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            DateTime fasterStartDay6 = TimeUtils.newDateTimeObject(date.getYear(), 5, 6, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

            if (numDaysBeforeFast == 7) {
                if (isEasterBetween(fasterStartDay1, fasterStartDay1.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 105);
                } else if (isEasterBetween(fasterStartDay2, fasterStartDay2.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 105);
                } else if (isEasterBetween(fasterStartDay3, fasterStartDay3.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_B_MAT8AIOY, 113);
                } else if (isEasterBetween(fasterStartDay4, fasterStartDay4.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_B_MAT8AIOY, 113);
                } else if (isEasterBetween(fasterStartDay5, fasterStartDay5.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_B_MAT8AIOY, 113);
                } else if (isEasterBetween(fasterStartDay6, fasterStartDay6.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_B_MAT8AIOY, 113);
                }
            }

            if (numDaysBeforeFast == 14) {
                if (isEasterBetween(fasterStartDay2, fasterStartDay2.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 84);
                } else if (isEasterBetween(fasterStartDay3, fasterStartDay3.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 105);
                } else if (isEasterBetween(fasterStartDay4, fasterStartDay4.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 105);
                } else if (isEasterBetween(fasterStartDay5, fasterStartDay5.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_B_MAT8AIOY, 111);
                } else if (isEasterBetween(fasterStartDay6, fasterStartDay6.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_B_MAT8AIOY, 111);
                }
            }

            if (numDaysBeforeFast == 21) {
                if (isEasterBetween(fasterStartDay3, fasterStartDay3.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 84);
                } else if (isEasterBetween(fasterStartDay4, fasterStartDay4.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 98);
                } else if (isEasterBetween(fasterStartDay5, fasterStartDay5.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 105);
                } else if (isEasterBetween(fasterStartDay6, fasterStartDay6.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_B_MAT8AIOY, 104);
                }
            }

            if (numDaysBeforeFast == 28) {
                if (isEasterBetween(fasterStartDay4, fasterStartDay4.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 84);
                } else if (isEasterBetween(fasterStartDay5, fasterStartDay5.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 98);
                } else if (isEasterBetween(fasterStartDay6, fasterStartDay6.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 105);
                }
            }

            if (numDaysBeforeFast == 35) {
                if (isEasterBetween(fasterStartDay5, fasterStartDay5.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 84);
                } else if (isEasterBetween(fasterStartDay6, fasterStartDay6.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 98);
                }
            }

            if (numDaysBeforeFast == 42) {
                if (isEasterBetween(fasterStartDay6, fasterStartDay6.plusDays(6), oldCalendar)) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 84);
                }
            }
        } // Εβδομάδες πριν την αρχή του Τριωδίου

        // Named computed days override everything chosen above. Only the first matching date in
        // this else-if chain applies.
        if (date.toLocalDate().compareTo(satBeforeCross.toLocalDate()) == 0) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SatBeforeCross");
        } else if (date.toLocalDate().compareTo(sunBeforeCross.toLocalDate()) == 0) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SunBeforeCross");
        } else if ((date.toLocalDate().compareTo(exaltationOfCross.toLocalDate()) == 0) && TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY)) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SunOfCross");
        } else if (date.toLocalDate().compareTo(satAfterCross.toLocalDate()) == 0) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SatAfterCross");
        } else if (date.toLocalDate().compareTo(sunAfterCross.toLocalDate()) == 0) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SunAfterCross");
        } else if (date.toLocalDate().compareTo(satBeforeXmas.toLocalDate()) == 0) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SatBeforeXmas");
        } else if (date.toLocalDate().compareTo(sunBeforeXmas1225.toLocalDate()) == 0) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SunBeforeXmas");
        } else if (date.toLocalDate().compareTo(xmas.toLocalDate()) == 0) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "Xmas");
        } else if (date.toLocalDate().compareTo(satAfterXmas.toLocalDate()) == 0) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SatAfterXmas");
        } else if (date.toLocalDate().compareTo(satBeforeFota.toLocalDate()) == 0) {
            if (date.toLocalDate().compareTo(satAfterXmas.toLocalDate()) == 0) {
                gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SatAfterXmas");
            } else {
                gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SatBeforeFota");
            }
        } else if (date.toLocalDate().compareTo(sunAfterXmas1225.toLocalDate()) == 0) {
            // Ανάγνωσμα μόνο όταν τα Χριστούγεννα πέφτουν Τρίτη έως Παρασκευή
            if (TimeUtils.isDayOfWeek(xmas, oldCalendar, TimeUtils.TUESDAY) || TimeUtils.isDayOfWeek(xmas, oldCalendar, TimeUtils.WEDNESDAY) || TimeUtils.isDayOfWeek(xmas, oldCalendar, TimeUtils.THURSDAY) || TimeUtils.isDayOfWeek(xmas, oldCalendar, TimeUtils.FRIDAY)) {
                // The named reading is set only when xmas falls Tuesday to Friday. When this
                // Sunday is also the Sunday before fota, that name is used.
                if (date.toLocalDate().compareTo(sunBeforeFota0106.toLocalDate()) == 0) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SunBeforeFota");
                } else {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SunAfterXmas");
                }
            }
        } else if (date.toLocalDate().compareTo(sunBeforeFota0106.toLocalDate()) == 0) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SunBeforeFota");
        } else if (date.toLocalDate().compareTo(fota.toLocalDate()) == 0) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "Fota");
        } else if (date.toLocalDate().compareTo(satAfterFota.toLocalDate()) == 0) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SatAfterFota");
        } else if (date.toLocalDate().compareTo(sunAfterFota0106.toLocalDate()) == 0) {
            // Here the flag is true unless Easter of the date's year falls on 22, 23 or 24 March,
            // and the named reading is set only when it is true. The effect matches
            // getPeriodosApostoloy.
            DateTime tempDate = TimeUtils.newDateTimeObject(date.getYear(), 3, 22, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            boolean paschaAfter2Mar25 = Eortologion.getEasterForYear(date.getYear(), oldCalendar).toLocalDate().compareTo(tempDate.toLocalDate()) != 0;
            paschaAfter2Mar25 = paschaAfter2Mar25 && Eortologion.getEasterForYear(date.getYear(), oldCalendar).toLocalDate().compareTo(tempDate.plusDays(1).toLocalDate()) != 0;
            paschaAfter2Mar25 = paschaAfter2Mar25 && Eortologion.getEasterForYear(date.getYear(), oldCalendar).toLocalDate().compareTo(tempDate.plusDays(2).toLocalDate()) != 0;
            if (paschaAfter2Mar25) {
                gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "SunAfterFota");
            }
        } else if (date.toLocalDate().compareTo(apodosisFotwn.toLocalDate()) == 0) {
            gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "ApodosisTwnFoton");
        }

        if (gospelDay == null) {
            // Offsets -70 and -63 fall back to Luke days 112 and 119 only when no earlier step set
            // a period.
            if (numDaysFromEaster == -70 || numDaysFromEaster == -63) {
                if (numDaysFromEaster == -70) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 112);
                } else if (numDaysFromEaster == -63) {
                    gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_C_LOYKA, 119);
                }
            }
        }

        // Αν η ημέρα είναι η Μεταμόρφωση του Σωτήρος (6 Αυγούστου) να εμφανίζει το αντίστοιχο ανάγνωσμα
        if (date.toLocalDate().compareTo(metamorfosi.toLocalDate()) == 0) {
            // As on the epistle side, the fixed great feasts prefix their name or supply a named
            // entry, and only the first match of this chain counts.
            if (gospelDay == null) {
                gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "Metamorfosi");
            } else {
                gospelDay.mDescription = "Μεταμόρφωση του Σωτήρος Χριστού" + ((gospelDay.mDescription.trim().isEmpty()) ? "" : " - " + gospelDay.mDescription);
            }
        }
        // Αν η ημέρα είναι η Γέννηση της Υπεραγίας Θεοτόκου (8 Σεπτεμβρίου) να εμφανίζει το αντίστοιχο ανάγνωσμα
        else if (date.toLocalDate().compareTo(genesisTheotokou.toLocalDate()) == 0) {
            if (gospelDay == null) {
                gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "Genesio");
            } else {
                gospelDay.mDescription = "Γενέσιον της Υπεραγίας Θεοτόκου" + ((gospelDay.mDescription.trim().isEmpty()) ? "" : " - " + gospelDay.mDescription);
            }
        }
        // Αν η ημέρα είναι τα Εισόδια της Υπεραγίας Θεοτόκου (21 Νοεμβρίου) να εμφανίζει το αντίστοιχο ανάγνωσμα
        else if (date.toLocalDate().compareTo(eisodiaTheotokou.toLocalDate()) == 0) {
            if (gospelDay == null) {
                gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "Eisodia");
            } else {
                gospelDay.mDescription = "Εισόδια της Υπεραγίας Θεοτόκου" + ((gospelDay.mDescription.trim().isEmpty()) ? "" : " - " + gospelDay.mDescription);
            }
        }
        // Αν η ημέρα είναι η Υπαπαντή του Σωτήρος Χριστού (2 Φεβρουαρίου) να εμφανίζει το αντίστοιχο ανάγνωσμα
        else if (date.toLocalDate().compareTo(ypapanti.toLocalDate()) == 0) {
            if (gospelDay == null) {
                gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "Ypapanth");
            } else {
                gospelDay.mDescription = "Υπαπαντή του Σωτήρος Χριστού" + ((gospelDay.mDescription.trim().isEmpty()) ? "" : " - " + gospelDay.mDescription);
            }
        }
        // Αν η ημέρα είναι ο Ευαγγελισμός της Υπεραγίας Θεοτόκου (25 Μαρτίου) να εμφανίζει το αντίστοιχο ανάγνωσμα
        else if (date.toLocalDate().compareTo(evangelismos.toLocalDate()) == 0) {
            if (gospelDay == null) {
                gospelDay = new GospelPeriodDay(PERIODOS_EYAGGELIOY_I_LOIPES, "Eyaggelismos");
            } else {
                gospelDay.mDescription = "Ευαγγελισμός της Υπεραγίας Θεοτόκου" + ((gospelDay.mDescription.trim().isEmpty()) ? "" : " - " + gospelDay.mDescription);
            }
        }

        // The movable-day name is prefixed last, so it leads the final description.
        String kinithEortiDescription = getKinithEorthName(date, oldCalendar);
        if (!kinithEortiDescription.trim().isEmpty()) {
            if (gospelDay != null) {
                gospelDay.mDescription = kinithEortiDescription + ((gospelDay.mDescription.trim().isEmpty()) ? "" : " - " + gospelDay.mDescription);
            }
        }

        return gospelDay;
    } // getPeriodosEyaggelioy

    /**
     * Collects feasts whose dates are computed rather than stored by day. Each cached date that
     * matches adds the row dbHelper.getSpecialEorti returns for its code, and null rows are
     * skipped. The checks are independent ifs, so several feasts can be returned for one day, in
     * the order listed.
     */
    public ArrayList<EortiModel> getSpecialEortesForDate(DateTime date, boolean oldCalendar, boolean limitToKnownAuthors) {
        if (date == null) {
            date = today;
            if (oldCalendar) {
                date = date.minusDays(13);
            }
        }

        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        ArrayList<EortiModel> result = new ArrayList<EortiModel>();

        if (date.toLocalDate().isEqual(saintGeorge.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SaintGeorge", limitToKnownAuthors);
            int numDaysFromEaster = calculateNumDaysFromEaster(date, false, oldCalendar);
            // During the first week after Easter, offsets 0 to 6, a Saint George row of level 1 or
            // 2 whose name lacks "ΠΑΣΧΑ" is lowered to level 3. This changes the object the helper
            // returned.
            if (eorti != null && numDaysFromEaster >= 0 && numDaysFromEaster < 7) {
                if (eorti.mMonasthriakiEorti == 1 || eorti.mMonasthriakiEorti == 2) {
                    if (!eorti.mName.contains("ΠΑΣΧΑ")) {
                        eorti.mMonasthriakiEorti = 3;
                    }
                }
            }
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(saintMark.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SaintMark", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(saintsRafahlNikolaosEirini.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SaintsRafahlNikolaosEirini", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(sunAgiwnPaterwn07_13to19.plusDays(7).toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("LayriwtwnPaterwn", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(sunBeforeCross.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SunBeforeCross", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(sunAfterCross.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SunAfterCross", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(sunAgiwnPaterwn10_11to17.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SunAgiwnPaterwn10_11to17", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(sunAgiwnPaterwn07_13to19.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SunAgiwnPaterwn07_13to19", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(sunAgiwnPropatorwn12_11to17.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SunAgiwnPropatorwn12_11to17", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(sunBeforeXmas1225.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SunBeforeXmas1225", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(sunAfterFota0106.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SunAfterFota0106", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        // The Sunday after xmas is added only if it comes before sunBeforeFota0106 moved one year
        // ahead, which is the January Sunday of the following year.
        if (date.toLocalDate().isEqual(sunAfterXmas1225.toLocalDate()) && sunAfterXmas1225.toLocalDate().isBefore(sunBeforeFota0106.plusYears(1).toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SunAfterXmas1225", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(sunBeforeFota0106.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SunBeforeFota0106", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(sundayAgGrhgorioyPalamaNovOld.toLocalDate()) && oldCalendar) {
            EortiModel eorti = dbHelper.getSpecialEorti("KyriakhAgioyGrhgorioyPalamaNov", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(agGrhgorioyPalamaNov.toLocalDate()) && !oldCalendar) {
            EortiModel eorti = dbHelper.getSpecialEorti("AgioyGrhgorioyPalamaNov", limitToKnownAuthors);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        return result;
    }

    /**
     * String form covering only Saint George, Saint Mark, the saints two days after Easter, the
     * Sunday seven days after sunAgiwnPaterwn07_13to19, and the two November dates. It always
     * queries with limitToKnownAuthors false and joins through joinEortiDescriptions.
     */
    public String getSpecialEortesForDateStr(DateTime date, boolean oldCalendar, boolean useDescriptionPrefix, int maxNum) {
        if (date == null) {
            date = today;
            if (oldCalendar) {
                date = date.minusDays(13);
            }
        }

        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        ArrayList<EortiModel> result = new ArrayList<EortiModel>();

        if (date.toLocalDate().isEqual(saintGeorge.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SaintGeorge", false);
            int numDaysFromEaster = calculateNumDaysFromEaster(date, false, oldCalendar);
            if (eorti != null && numDaysFromEaster >= 0 && numDaysFromEaster < 7) {
                if (eorti.mMonasthriakiEorti == 1 || eorti.mMonasthriakiEorti == 2) {
                    if (!eorti.mName.contains("ΠΑΣΧΑ")) {
                        eorti.mMonasthriakiEorti = 3;
                    }
                }
            }
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(saintMark.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SaintMark", false);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(saintsRafahlNikolaosEirini.toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("SaintsRafahlNikolaosEirini", false);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(sunAgiwnPaterwn07_13to19.plusDays(7).toLocalDate())) {
            EortiModel eorti = dbHelper.getSpecialEorti("LayriwtwnPaterwn", false);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(sundayAgGrhgorioyPalamaNovOld.toLocalDate()) && oldCalendar) {
            EortiModel eorti = dbHelper.getSpecialEorti("KyriakhAgioyGrhgorioyPalamaNov", false);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        if (date.toLocalDate().isEqual(agGrhgorioyPalamaNov.toLocalDate()) && !oldCalendar) {
            EortiModel eorti = dbHelper.getSpecialEorti("AgioyGrhgorioyPalamaNov", false);
            if (eorti != null) {
                result.add(eorti);
            }
        }
        return joinEortiDescriptions(result, useDescriptionPrefix, oldCalendar, maxNum);
    }

    /**
     * Fixed-date feasts for the day and calendar from the database, passed through
     * filterSta8eresEortesForNewSaints so that NewSaint- entries appear only on the date of the
     * calendar in use. A null date means today, shifted back 13 days for the old calendar.
     */
    public ArrayList<EortiModel> getSta8eresEortesForDate(DateTime date, boolean oldCalendar, boolean limitToKnownAuthors) {
        if (date == null) {
            date = today;
            if (oldCalendar) {
                date = date.minusDays(13);
            }
        }

        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        ArrayList<EortiModel> staxeresEortes = dbHelper.getSta8eresEortesForDate(date, false, true, limitToKnownAuthors, oldCalendar);
        staxeresEortes = filterSta8eresEortesForNewSaints(staxeresEortes, date, oldCalendar);
        return staxeresEortes;
    }

    public String getSta8eresEortesForDateStr(DateTime date, boolean oldCalendar, boolean useDescriptionPrefix, int maxNum) {
        if (date == null) {
            date = today;
            if (oldCalendar) {
                date = date.minusDays(13);
            }
        }

        if (date.getYear() != year || oldCalendar != this.oldCalendar) {
            refreshObject(date.getYear(), oldCalendar);
        }

        // Passes the query result straight to joinEortiDescriptions with limitToKnownAuthors
        // false, without the NewSaint filter.
        ArrayList<EortiModel> staxeresEortes = dbHelper.getSta8eresEortesForDate(date, false, true, false, oldCalendar);
        return joinEortiDescriptions(staxeresEortes, useDescriptionPrefix, oldCalendar, maxNum);
    }

    /**
     * Assigns Luke week numbers to Sundays. Four anchored Sundays get fixed weeks. The other
     * Sundays from a week after sunAfterCross through sunAgiwnPropatorwn12_11to17 take the next
     * number from an extras stack, and the leftover extras go to weekly Sundays in January of the
     * same year.
     */
    public Hashtable<LocalDate, Integer> getSundaysOfLuke(int year, boolean oldCalendar) {
        if (year != this.year || oldCalendar != this.oldCalendar) {
            refreshObject(year, oldCalendar);
        }
        Hashtable<LocalDate, Integer> sundaysOfLuke = new Hashtable<>();
        Stack<LocalDate> sundaysOfLukeStk = new Stack<>();
        Stack<Integer> sundaysOfLukeGospelWeeks = new Stack<>();
        Stack<Integer> sundaysOfLukeExtras = new Stack<>();

        DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        // The first Sunday on or after 30 October anchors week 5.
        DateTime tempDate = TimeUtils.newDateTimeObject(year, 10, 30, 9, now.getMinuteOfHour(), now.getSecondOfMinute(), now.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        DateTime sunOfZak = TimeUtils.getDayEqualOrAfterDate(tempDate, TimeUtils.SUNDAY, oldCalendar);
        DateTime satOfDafnhs = sunAgiwnPropatorwn12_11to17;
        DateTime sunOfFarisaioyTelwnh = satOfDafnhs.minusDays(7);
        tempDate = TimeUtils.newDateTimeObject(year, 4, 1, 9, now.getMinuteOfHour(), now.getSecondOfMinute(), now.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        DateTime satOfLazaros = tempDate;
        DateTime satOfMysixas = TimeUtils.newDateTimeObject(year, 4, 8, 9, now.getMinuteOfHour(), now.getSecondOfMinute(), now.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        DateTime sunOfRaxokopou = TimeUtils.newDateTimeObject(year, 4, 22, 9, now.getMinuteOfHour(), now.getSecondOfMinute(), now.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        DateTime easter = Eortologion.getEasterForYear(year, oldCalendar);

        // The stack is pushed in reverse date order, so peek always yields the earliest anchor not
        // yet reached: the Sunday of 11 to 17 October (week 4), then the Sunday after 30 October
        // (week 5), then seven days before sunAgiwnPropatorwn12_11to17 (week 10), and last that
        // Sunday itself (week 11).
        sundaysOfLukeStk.add(satOfDafnhs.toLocalDate());
        sundaysOfLukeGospelWeeks.add(11);
        sundaysOfLukeStk.add(sunOfFarisaioyTelwnh.toLocalDate());
        sundaysOfLukeGospelWeeks.add(10);
        sundaysOfLukeStk.add(sunOfZak.toLocalDate());
        sundaysOfLukeGospelWeeks.add(5);
        sundaysOfLukeStk.add(sunAgiwnPaterwn10_11to17.toLocalDate());
        sundaysOfLukeGospelWeeks.add(4);

        // Pushed from high to low, so pops come out 1, 2, 3, 6, 7, 8, 9, 13, then any of 100, 14
        // and 15 that were pushed, then 16 and 17.
        sundaysOfLukeExtras.add(17);
        sundaysOfLukeExtras.add(16);
        // Week 15 is included unless this year's Easter falls from 1 to 25 April, with the window
        // start a day earlier in a leap year. Week 14 is included unless Easter falls from 22 to
        // 29 April.
        if (!isEasterOfYearBetween(easter, satOfLazaros, satOfLazaros.plusDays(24), oldCalendar)) {
            sundaysOfLukeExtras.add(15);
        }
        if (!isEasterOfYearBetween(easter, sunOfRaxokopou, sunOfRaxokopou.plusDays(7), oldCalendar)) {
            sundaysOfLukeExtras.add(14);
        }
        // The value 100 is pushed only when Easter falls on 22 or 23 April, with the same
        // leap-year shift. getPeriodosEyaggelioy reads it as Matthew day 105.
        if (isEasterOfYearBetween(easter, sunOfRaxokopou, sunOfRaxokopou.plusDays(1), oldCalendar)) {
            sundaysOfLukeExtras.add(100);
        }
        sundaysOfLukeExtras.add(13);
        sundaysOfLukeExtras.add(9);
        sundaysOfLukeExtras.add(8);
        sundaysOfLukeExtras.add(7);
        sundaysOfLukeExtras.add(6);
        sundaysOfLukeExtras.add(3);
        sundaysOfLukeExtras.add(2);
        sundaysOfLukeExtras.add(1);


        // Example: if sunAfterCross is 21 September, then 28 September gets 1, 5 October 2, 12
        // October 4, 19 October 3, 26 October 6, 2 November 5, 9 to 30 November 7, 8, 9 and 13, 7
        // December 10, and 14 December 11. The loop ends on the last anchor, so the anchor stack
        // empties exactly there.
        DateTime luke = new DateTime(sunAfterCross.plusDays(7));
        while (luke.toLocalDate().compareTo(sunAgiwnPropatorwn12_11to17.toLocalDate()) <= 0) {
            if (luke.toLocalDate().isEqual(sundaysOfLukeStk.peek())) {
                sundaysOfLuke.put(sundaysOfLukeStk.pop(), sundaysOfLukeGospelWeeks.pop());
            } else {
                sundaysOfLuke.put(luke.toLocalDate(), sundaysOfLukeExtras.pop());
            }
            luke = new DateTime(luke.plusDays(7));
        }

        // Leftover extras continue weekly from sunAfterFota0106, starting a week later when that
        // Sunday is before triodionStart, until the extras stack is empty.
        luke = new DateTime(sunAfterFota0106);
        if (sunAfterFota0106.isBefore(triodionStart)) {
            luke = luke.plusDays(7);
        }
        while (sundaysOfLukeExtras.size() > 0) {
            sundaysOfLuke.put(luke.toLocalDate(), sundaysOfLukeExtras.pop());
            luke = new DateTime(luke.plusDays(7));
        }

        return sundaysOfLuke;
    } // getSundaysOfLuke

    /**
     * Recomputes every cached date for refreshYear and calendar oldOne. year and oldCalendar are
     * assigned first, so getSundaysOfLuke and getMe8eortaEyaggeliaTwnFwtwn, which call back into
     * refreshObject when their arguments differ, see a match and do not recurse. Every field those
     * two read is set before they are called.
     */
    public void refreshObject(int refreshYear, boolean oldOne) {
        year = refreshYear;
        oldCalendar = oldOne;
        this.monasticCalendar = PreferenceManager.getDefaultSharedPreferences(dbHelper.getContext()).getBoolean("pref_use_monastic_calendar", true);

        // today is taken once per refresh. Its minute, second and millisecond appear in most
        // cached dates, and it supplies the default when a method receives a null date.
        today = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        // Most dates are built at hour 9 with today's minute, second and millisecond; 25 March
        // uses 17:00 and 23 April minute 9. Comparisons in this class almost all go through
        // toLocalDate, so the time parts do not decide matches.
        exaltationOfCross = TimeUtils.newDateTimeObject(year, 9, 14, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        satBeforeCross = TimeUtils.newDateTimeObject(year, 9, 14, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        satBeforeCross = TimeUtils.getDayBeforeDate(satBeforeCross, TimeUtils.SATURDAY, oldCalendar);
        sunBeforeCross = TimeUtils.getDayBeforeDate(exaltationOfCross, TimeUtils.SUNDAY, oldCalendar);
        satAfterCross = TimeUtils.getDayAfterDate(exaltationOfCross, TimeUtils.SATURDAY, oldCalendar);
        sunAfterCross = TimeUtils.getDayAfterDate(exaltationOfCross, TimeUtils.SUNDAY, oldCalendar);
        sunAgiwnPaterwn10_11to17 = TimeUtils.newDateTimeObject(year, 10, 11, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        sunAgiwnPaterwn10_11to17 = TimeUtils.getDayEqualOrAfterDate(sunAgiwnPaterwn10_11to17, TimeUtils.SUNDAY, oldCalendar);
        sunAgiwnPropatorwn12_11to17 = TimeUtils.newDateTimeObject(year, 12, 11, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        sunAgiwnPropatorwn12_11to17 = TimeUtils.getDayEqualOrAfterDate(sunAgiwnPropatorwn12_11to17, TimeUtils.SUNDAY, oldCalendar);
        sunAgiwnPaterwn07_13to19 = TimeUtils.newDateTimeObject(year, 7, 13, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        sunAgiwnPaterwn07_13to19 = TimeUtils.getDayEqualOrAfterDate(sunAgiwnPaterwn07_13to19, TimeUtils.SUNDAY, oldCalendar);
        xmas = TimeUtils.newDateTimeObject(year, 12, 25, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        fota = TimeUtils.newDateTimeObject(year, 1, 6, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        satAfterXmas = TimeUtils.newDateTimeObject(year, 12, 25, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        satAfterXmas = TimeUtils.getDayAfterDate(satAfterXmas, TimeUtils.SATURDAY, oldCalendar);
        sunAfterXmas1225 = TimeUtils.getDayAfterDate(xmas, TimeUtils.SUNDAY, oldCalendar);
        satBeforeXmas = TimeUtils.newDateTimeObject(year, 12, 25, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        satBeforeXmas = TimeUtils.getDayBeforeDate(satBeforeXmas, TimeUtils.SATURDAY, oldCalendar);
        sunBeforeXmas1225 = TimeUtils.getDayBeforeDate(xmas, TimeUtils.SUNDAY, oldCalendar);
        satAfterFota = TimeUtils.newDateTimeObject(year, 1, 6, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        satAfterFota = TimeUtils.getDayAfterDate(satAfterFota, TimeUtils.SATURDAY, oldCalendar);
        sunAfterFota0106 = TimeUtils.getDayAfterDate(fota, TimeUtils.SUNDAY, oldCalendar);
        satBeforeFota = TimeUtils.newDateTimeObject(year, 1, 6, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        satBeforeFota = TimeUtils.getDayBeforeDate(satBeforeFota, TimeUtils.SATURDAY, oldCalendar);
        sunBeforeFota0106 = TimeUtils.getDayBeforeDate(fota, TimeUtils.SUNDAY, oldCalendar);
        metamorfosi = TimeUtils.newDateTimeObject(year, 8, 6, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        ypapanti = TimeUtils.newDateTimeObject(year, 2, 2, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        evangelismos = TimeUtils.newDateTimeObject(year, 3, 25, 17, 0, today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        genesisTheotokou = TimeUtils.newDateTimeObject(year, 9, 8, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        eisodiaTheotokou = TimeUtils.newDateTimeObject(year, 11, 21, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        saintGeorge = TimeUtils.newDateTimeObject(year, 4, 23, 9, 9, today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        saintMark = TimeUtils.newDateTimeObject(year, 4, 25, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        // easter is computed with the calendar flag just assigned. lastEaster is reset to it, and
        // triodionStart is 70 days earlier.
        easter = Eortologion.getEasterForYear(year, this.oldCalendar);
        lastEaster = easter;
        triodionStart = easter.minusDays(70);
        apodosisFotwn = TimeUtils.newDateTimeObject(year, 1, 14, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        // When 14 January coincides with triodionStart, apodosisFotwn moves to 13 January.
        // getMe8eortaEyaggeliaTwnFwtwn and both period methods use this adjusted day.
        if (apodosisFotwn.toLocalDate().isEqual(triodionStart.toLocalDate())) {
            apodosisFotwn = TimeUtils.newDateTimeObject(year, 1, 13, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        }
        lukeCycleStart = TimeUtils.newDateTimeObject(year, 9, 14, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        // The cycle starts on the day after the Sunday that TimeUtils finds after 14 September, so
        // lukeCycleStart is the following Monday.
        lukeCycleStart = TimeUtils.getDayAfterDate(lukeCycleStart, TimeUtils.SUNDAY, this.oldCalendar);
        lukeCycleStart = lukeCycleStart.plusDays(1);
        lukeCyclePreviousStart = TimeUtils.newDateTimeObject(year - 1, 9, 14, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        lukeCyclePreviousStart = TimeUtils.getDayAfterDate(lukeCyclePreviousStart, TimeUtils.SUNDAY, this.oldCalendar);
        lukeCyclePreviousStart = lukeCyclePreviousStart.plusDays(1);
        DateTime tempDate = TimeUtils.newDateTimeObject(year, 9, 9, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        sundayAgGrhgorioyPalamaNovOld = TimeUtils.newDateTimeObject(year, 11, 5, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        sundayAgGrhgorioyPalamaNovOld = TimeUtils.getDayEqualOrAfterDate(sundayAgGrhgorioyPalamaNovOld, TimeUtils.SUNDAY, this.oldCalendar);
        agGrhgorioyPalamaNov = TimeUtils.newDateTimeObject(year, 11, 14, 9, today.getMinuteOfHour(), today.getSecondOfMinute(), today.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        // Built here, once per refresh, so getPeriodosEyaggelioy can look Sundays up without
        // recomputing the table.
        sundaysOfLuke = getSundaysOfLuke(year, this.oldCalendar);
        getMe8eortaEyaggeliaTwnFwtwn(year, this.oldCalendar);

        // Αν ο Άγιος Γεώργιος πέφτει πριν το Πάσχα, μεταφέρεται την επομένη του Πάσχα
        if (saintGeorge.toLocalDate().compareTo(easter.toLocalDate()) < 0) {
            saintGeorge = easter.plusDays(1);
        }
        // Saint Mark moves to the day after saintGeorge only when it would otherwise come earlier.
        // This is needed after saintGeorge itself has moved past Easter.
        if (saintMark.toLocalDate().isBefore(saintGeorge.toLocalDate())) {
            saintMark = saintGeorge.plusDays(1);
        }
        // Always two days after easter, so this date moves with Easter every year.
        saintsRafahlNikolaosEirini = easter.plusDays(2);
    }

    /**
     * Result of getPeriodosApostoloy. It holds either a period code with a day number, used for
     * positional lookups, or a period code with a code name, used for named days. mDescription
     * gathers the feast names that getPeriodosApostoloy prefixes.
     */
    public static class EpistlePeriodDay {
        public int mPeriod = 0;
        public int mDayInPeriod = 0;
        /**
         * Null for numbered days. The database helper receives it as the code-name argument.
         */
        public String mCodeName = null;
        public String mDescription = "";

        public EpistlePeriodDay(int period, int dayInPeriod) {
            mPeriod = period;
            mDayInPeriod = dayInPeriod;
        }

        public EpistlePeriodDay(int period, String codeName) {
            mPeriod = period;
            mCodeName = codeName;
        }

        /**
         * Builds and stores the display text, changing mDescription, so each call appends the week
         * label again. Example: EPISTOLES day 219 gives week floor(219 / 7) + 1 = 32, and the text
         * becomes the PERIODOS_EPISTOLWN label, " - ", the numeral for 32, and ebdomados.
         */
        public String getDescription(Context context) {
            String week = "";

            // Negative day numbers, and named LOIPOI days, get no week from this formula.
            if (mDayInPeriod >= 0 && mPeriod != PERIODOS_APOSTOLOY_LOIPOI) {
                week = Utilities.toGreekNumeral((int) Math.floor(mDayInPeriod / 7) + 1);
            }

            // Triodion day 0, used for offsets missing from the table in getPeriodosApostoloy, is
            // labelled week 33, and day -63 is labelled week 34.
            if (mPeriod == PERIODOS_APOSTOLOY_TRIWDIO) {
                switch (mDayInPeriod) {
                    case -63:
                        week = Utilities.toGreekNumeral(34);
                        break;
                    case 0:
                        week = Utilities.toGreekNumeral(33);
                        break;
                }
            }

            // For these two periods the description is replaced by the period label. Feast names
            // prefixed earlier by getPeriodosApostoloy are discarded here.
            if (mPeriod == PERIODOS_APOSTOLOY_PRA3EWN) {
                mDescription = context.getString(R.string.PERIODOS_PRA3EWN) + " ";
            } else if (mPeriod == PERIODOS_APOSTOLOY_EPISTOLES) {
                mDescription = context.getString(R.string.PERIODOS_EPISTOLWN) + " ";
            }

            // These literals must match the names getKinithEorthName produces character for
            // character, including the Latin T in "Tης". Otherwise these named Sundays lose their
            // fixed week label.
            if (mDescription.equalsIgnoreCase("Κυριακή Προ Tης Υψώσεως του Τιμίου Σταυρού")) {
                week = Utilities.toGreekNumeral(22);
            }
            if (mDescription.equalsIgnoreCase("Κυριακή Μετά την Ύψωση του Τιμίου Σταυρού")) {
                week = Utilities.toGreekNumeral(21);
            }
            if (mDescription.equalsIgnoreCase("Κυριακή Αγίων Προπατόρων")) {
                week = Utilities.toGreekNumeral(29);
            }

            if (!week.trim().isEmpty()) {
                mDescription = mDescription + " - " + week + "' " + context.getString(R.string.ebdomados);
            }

            return mDescription;
        }
    }

    /**
     * Gospel counterpart of EpistlePeriodDay, produced by getPeriodosEyaggelioy with either a day
     * number or a code name.
     */
    public static class GospelPeriodDay {
        public int mPeriod = 0;
        public int mDayInPeriod = 0;
        public String mCodeName = null;
        public String mDescription = "";

        public GospelPeriodDay(int period, int dayInPeriod) {
            mPeriod = period;
            mDayInPeriod = dayInPeriod;
        }

        public GospelPeriodDay(int period, String codeName) {
            mPeriod = period;
            mCodeName = codeName;
        }

        /**
         * Builds and stores the display text, changing mDescription. The week is floor(day / 7),
         * plus 1 outside the Luke period. For example, Luke day 14 prints week 2, while Matthew
         * day 14 prints week 3.
         */
        public String getDescription(Context context) {
            String result = "";
            String week = "";
            if (mDayInPeriod >= 0) {
                week = Utilities.toGreekNumeral((int) Math.floor(mDayInPeriod / 7) + ((mPeriod == PERIODOS_EYAGGELIOY_C_LOYKA) ? 0 : 1));
            }
            if (mPeriod == PERIODOS_EYAGGELIOY_A_IWANNH) {
                result = week + "' " + context.getString(R.string.PERIODOS_EYAGGELIOY_A_IWANNH);
            } else if (mPeriod == PERIODOS_EYAGGELIOY_B_MAT8AIOY) {
                result = week + "' " + context.getString(R.string.PERIODOS_EYAGGELIOY_B_MAT8AIOY);
            } else if (mPeriod == PERIODOS_EYAGGELIOY_C_LOYKA) {
                result = week + "' " + context.getString(R.string.PERIODOS_EYAGGELIOY_C_LOYKA);
            } else if (mPeriod >= PERIODOS_EYAGGELIOY_D_AKOPREW && mPeriod <= PERIODOS_EYAGGELIOY_H_MEGALHS_EBDOMADOS) {
                result = "";
            } else if (mPeriod == PERIODOS_EYAGGELIOY_TH_ME8EORTA_FWTWN) {
                result = "" + context.getString(R.string.PERIODOS_EYAGGELIOY_TH_ME8EORTA_FWTWN);
            } else if (mPeriod == PERIODOS_EYAGGELIOY_I_LOIPES) {
                result = "";
            }

            // A period label is joined after any existing description with " - ". With no label
            // the description is returned as it stands, which may be "".
            if (!mDescription.trim().isEmpty() && !result.trim().isEmpty()) {
                mDescription = mDescription + " - " + result;
            } else if (mDescription.trim().isEmpty() && !result.trim().isEmpty()) {
                mDescription = result;
            }

            return mDescription;
        }
    }

}
