/*
 * Builds an HTML page for a given date out of section headings, a drawable banner image and
 * kathisma and psalm text read through EortologionDBHelper. getPsalthriaForDate gets the date's
 * easterDays offset and day of week, and uses the feasts that Eortologion returns to set two
 * flags. It then picks the schedule block whose offset range holds the date and maps the weekday
 * to kathisma numbers for each section. formatKathisma and formatPolyeleos fetch and render the
 * text, and formatPsalmosList joins the psalm HTML. The only state is the two collaborators set in
 * the constructor, so calls need no particular order.
 */
package gr.dorvomex.athonitetime.eortologio;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.db.EortiModel;
import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;
import gr.dorvomex.athonitetime.eortologio.db.PsalthrionModel;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractDateTime;

/**
 * Keeps no per-date state: every call to getPsalthriaForDate works the whole result out again from
 * the date, the preferences and the database.
 */
public class Psalthrion {
    /**
     * Used only to list the feasts of the requested date and to pick the most important monastic
     * one among them.
     */
    private Eortologion eortologion = null;
    /**
     * Supplies the Android Context, which is used for string resources and default shared
     * preferences, and the kathisma and psalm rows; every section that is built calls into it.
     */
    private EortologionDBHelper dbHelper = null;

    /**
     * Stores both references as given without checking them; a null dbHelper would fail at the
     * first getContext call in getPsalthriaForDate.
     */
    public Psalthrion(EortologionDBHelper dbHelper, Eortologion eortologion) {
        this.dbHelper = dbHelper;
        this.eortologion = eortologion;
    }

    /**
     * Wraps the resource name returned by Utilities.randromlyPickDrawableResourceName for "kosm"
     * in a centered img tag between line breaks; it is called again for every section, so each
     * section gets its own lookup.
     */
    private String buildKosmosBanner(){
        String bs = "<center><br><img src=\"" + Utilities.randromlyPickDrawableResourceName("kosm") + "\"/><br></center>";
        return bs;
    }

    /**
     * Concatenates formatPsalmosInHTML of each model in list order, with no separator; a null or
     * empty list yields an empty string, so a kathisma with no rows renders as its heading and a
     * trailing break only.
     */
    private String formatPsalmosList(ArrayList<PsalthrionModel> psalmoi){
        String s = "";
        if(psalmoi == null || psalmoi.isEmpty()){
            return s;
        }

        for(PsalthrionModel psthr : psalmoi){
            s += psthr.formatPsalmosInHTML();
        }
        return s;
    }

    /**
     * Produces a heading made of the localized PSALT_KATHISMA label, the Greek numeral form and
     * the Arabic number in parentheses, so num 17 ends with " (17)</h1>". The psalms from
     * getKathismaPsalthrioy(num) follow, then a "<br>".
     */
    private String formatKathisma(int num){
        String s = "<h1>" + dbHelper.getContext().getString(R.string.PSALT_KATHISMA) + " " + Utilities.toGreekNumeral(num) + " ("+num+")</h1>";

        ArrayList<PsalthrionModel> kathisma = dbHelper.getKathismaPsalthrioy(num);
        s += formatPsalmosList(kathisma);
        s += "<br>";
        return s;
    }

    /**
     * In this file it is only called with psalm 136 and printHeader true. The model returned by
     * getPsalmosPsalthrioy is used directly, so a null for psalmosNum would throw
     * NullPointerException.
     */
    private String formatPolyeleos(int psalmosNum, boolean printHeader){
        String s = (printHeader ? ("<h1>" + dbHelper.getContext().getString(R.string.PSALT_POLYELEOS) + "</h1>") : "");

        PsalthrionModel psalmos = dbHelper.getPsalmosPsalthrioy(psalmosNum);
        s += psalmos.formatPsalmosInHTML();
        s += "<br>";

        return s;
    }

    /**
     * Returns one HTML string for date. It starts from the localized no_reading text, and at most
     * one offset-range block replaces it, since the ranges tested below never overlap. Offsets 0
     * to 5, -3, -2 and 38 end up returning exactly the no_reading text.
     */
    public String getPsalthriaForDate(DateTime date, boolean monasthriako) {
        // An unset preference counts as true, so monastic feast ranks apply by default whenever
        // the caller passes monasthriako true.
        boolean prefUseMonasthriako = PreferenceManager.getDefaultSharedPreferences(dbHelper.getContext()).getBoolean("pref_use_monastic_calendar",true);
        String ret = dbHelper.getContext().getString(R.string.no_reading);

        // Both the caller's flag and the stored preference must be true for feast ranks to affect
        // the output; easterDays, dayInt and the feast lookup below still use the raw monasthriako
        // argument.
        boolean isMonasthriako = (prefUseMonasthriako && monasthriako);
        int easterDays = Eortologion.calculateNumDaysFromEaster(date, false, monasthriako);
        int dayInt = TimeUtils.getDayOfWeek(date, monasthriako);

        ArrayList<EortiModel> eortes = eortologion.getEortesForDate(date, monasthriako, false);
        // True when the most important monastic feast has mMonasthriakiEorti 1 to 4 and the day is
        // not Saturday. For example, rank 3 on a Wednesday gives true, which drops the vespers
        // section and the Sunday kathisma 17, while rank 3 on a Saturday gives false.
        boolean hasMegaliEorti = (monasthriako && isMonasthriako && !eortes.isEmpty() && eortologion.getMostImportantMonasthriakhEorth(eortes).mMonasthriakiEorti > 0 && eortologion.getMostImportantMonasthriakhEorth(eortes).mMonasthriakiEorti <= 4) && dayInt != TimeUtils.SATURDAY;
        // Uses the wider rank range 1 to 6 and has no Saturday exception, so rank 5 sets this flag
        // but not hasMegaliEorti.
        boolean hasMegaliPolyeleos = (monasthriako && isMonasthriako && !eortes.isEmpty() && eortologion.getMostImportantMonasthriakhEorth(eortes).mMonasthriakiEorti > 0 && eortologion.getMostImportantMonasthriakhEorth(eortes).mMonasthriakiEorti <= 6);
        // This heading is appended on its own with no psalm text, unlike formatPolyeleos, which
        // also fetches the psalm.
        String polyeleosHeaderTxt = "<h1>" + dbHelper.getContext().getString(R.string.PSALT_POLYELEOS) + "</h1><br>";

        // The device's default time zone is used to build the 25 March reference date.
        DateTimeZone timeZone = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
        DateTime now = DateTime.now(timeZone);
        // The 17:00 time has no effect, because only getDayOfYear of this value is compared; both
        // sides fall in date's year, so leap years shift them equally.
        AbstractDateTime twentyFifthOfMarch = TimeUtils.newDateTimeObject(date.getYear(), 3, 25,17,0,0,0, timeZone);
        // whether the day 17 days before Easter falls on 25 March
        boolean isGreatTuesday = Eortologion.getEasterForYear(date.getYear(), monasthriako).minusDays(17).getDayOfYear() == twentyFifthOfMarch.getDayOfYear();

        // Handles every offset outside -48..5, and it is the only block that appends to the
        // no_reading text instead of replacing it.
        if(easterDays < -48 || easterDays >= 6){
            // Offsets 6 and 38 skip the PSALT_ORTHROS section; at 38 the vespers part below is
            // skipped too, so that date keeps the default text.
            if(easterDays != 6 && easterDays != 38){
                // Assigning here discards the initial no_reading text before the sections are
                // appended.
                ret = buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ORTHROS) + "</h1>";
                if(dayInt == TimeUtils.SUNDAY){
                    ret += formatKathisma(2);
                    ret += formatKathisma(3);
                    // At offsets -56 and -49, psalm 136 with its heading takes the place of
                    // kathisma 17; on other Sundays kathisma 17 is added only when there is no
                    // rank 1 to 4 feast.
                    if(easterDays == -56 || easterDays == -49){
                        ret += formatPolyeleos(136, true);
                    } else if(!hasMegaliEorti) {
                        ret += formatKathisma(17);
                    }
                } else if(dayInt == TimeUtils.MONDAY) {
                    ret += formatKathisma(4);
                    ret += formatKathisma(5);
                } else if(dayInt == TimeUtils.TUESDAY) {
                    ret += formatKathisma(7);
                    ret += formatKathisma(8);

                } else if(dayInt == TimeUtils.WEDNESDAY) {
                    ret += formatKathisma(10);
                    ret += formatKathisma(11);

                } else if(dayInt == TimeUtils.THURSDAY) {
                    ret += formatKathisma(13);
                    ret += formatKathisma(14);
                } else if(dayInt == TimeUtils.FRIDAY) {
                    ret += formatKathisma(19);
                    ret += formatKathisma(20);
                } else if(dayInt == TimeUtils.SATURDAY) {
                    ret += formatKathisma(16);
                    ret += formatKathisma(17);
                }

                // Only the heading is added, on any weekday including Saturday, whenever the feast
                // rank is 1 to 6.
                if(hasMegaliPolyeleos) {
                    ret += polyeleosHeaderTxt;
                }
            }

            // Appended after whatever ret holds, so at offset 6 it follows the no_reading text. It
            // is skipped on Sundays, on rank 1 to 4 feast days and at offsets 37 and 38. For
            // example, a Monday with no major feast adds kathisma 6.
            if(!hasMegaliEorti && dayInt != TimeUtils.SUNDAY && !(easterDays == 37 || easterDays == 38)) {
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ESPERINOS) + "</h1>";
                if(dayInt == TimeUtils.MONDAY) {
                    ret += formatKathisma(6);
                } else if(dayInt == TimeUtils.TUESDAY) {
                    ret += formatKathisma(9);
                } else if(dayInt == TimeUtils.WEDNESDAY) {
                    ret += formatKathisma(12);
                } else if(dayInt == TimeUtils.THURSDAY) {
                    ret += formatKathisma(15);
                } else if(dayInt == TimeUtils.FRIDAY) {
                    ret += formatKathisma(18);
                } else if(dayInt == TimeUtils.SATURDAY) {
                    ret += formatKathisma(1);
                }
            }
        }


        // Offsets 0 to 5 match none of the ranges below, so this returns the untouched no_reading
        // text early.
        if(easterDays >= 0 && easterDays <= 5) {
            return ret;

        }

        // The pattern of this block is shared by offsets -48 to -21 and -13 to -7. It replaces
        // ret, and it gives most weekdays three kathismata in the PSALT_ORTHROS section, followed
        // by separate banner-led sections.
        if((easterDays >= -48 && easterDays <= -21) || (easterDays >= -13 && easterDays <= -7)) {
            ret = buildKosmosBanner();
            ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ORTHROS) + "</h1>";

            if(dayInt == TimeUtils.SUNDAY){
                ret += formatKathisma(2);
                ret += formatKathisma(3);
                // At offset -7 the Sunday ends with the bare polyeleos heading instead of kathisma
                // 17; here the feast flags are not checked.
                ret += easterDays != -7 ? formatKathisma(17) : polyeleosHeaderTxt;
            } else if(dayInt == TimeUtils.MONDAY) {
                ret += formatKathisma(4);
                ret += formatKathisma(5);
                ret += formatKathisma(6);
            } else if(dayInt == TimeUtils.TUESDAY) {
                ret += formatKathisma(10);
                ret += formatKathisma(11);
                ret += formatKathisma(12);

            } else if(dayInt == TimeUtils.WEDNESDAY) {
                ret += formatKathisma(19);
                ret += formatKathisma(20);
                ret += formatKathisma(1);
            } else if(dayInt == TimeUtils.THURSDAY) {
                ret += formatKathisma(6);
                ret += formatKathisma(7);
                ret += formatKathisma(8);
            } else if(dayInt == TimeUtils.FRIDAY) {
                ret += formatKathisma(13);
                ret += formatKathisma(14);
                ret += formatKathisma(15);
            } else if(dayInt == TimeUtils.SATURDAY) {
                ret += formatKathisma(16);
                ret += formatKathisma(17);
            }

            // The PSALT_A_WRA section appears only on Tuesday, Wednesday and Thursday; other days
            // go straight to the next section.
            if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_A_WRA) + "</h1>";
                ret += formatKathisma(13);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_A_WRA) + "</h1>";
                ret += formatKathisma(2);
            } else if(dayInt == TimeUtils.THURSDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_A_WRA) + "</h1>";
                ret += formatKathisma(9);
            }

            // The PSALT_C_WRA section covers Monday to Friday, each day with a single kathisma.
            if(dayInt == TimeUtils.MONDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(7);
            } else if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(14);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(3);
            } else if(dayInt == TimeUtils.THURSDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(10);
            } else if(dayInt == TimeUtils.FRIDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(19);
            }

            // The PSALT_ST_WRA section also covers Monday to Friday.
            if(dayInt == TimeUtils.MONDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(8);
            } else if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(15);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(4);
            } else if(dayInt == TimeUtils.THURSDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(11);
            } else if(dayInt == TimeUtils.FRIDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(20);
            }

            // The PSALT_TH_WRA section stops at Thursday, so Friday has no section here.
            if(dayInt == TimeUtils.MONDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_TH_WRA) + "</h1>";
                ret += formatKathisma(9);
            } else if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_TH_WRA) + "</h1>";
                ret += formatKathisma(16);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_TH_WRA) + "</h1>";
                ret += formatKathisma(5);
            } else if(dayInt == TimeUtils.THURSDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_TH_WRA) + "</h1>";
                ret += formatKathisma(12);
            }

            // Every weekday from Monday to Friday gets kathisma 18 and Saturday gets kathisma 1;
            // the section is omitted on Sundays and on rank 1 to 4 feast days.
            if(!hasMegaliEorti && dayInt != TimeUtils.SUNDAY) {
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ESPERINOS) + "</h1>";
                // The weekday list is spelled out so that any other dayInt value adds the heading
                // with no kathisma.
                if (dayInt == TimeUtils.MONDAY || dayInt == TimeUtils.TUESDAY || dayInt == TimeUtils.WEDNESDAY || dayInt == TimeUtils.THURSDAY || dayInt == TimeUtils.FRIDAY) {
                    ret += formatKathisma(18);
                } else if (dayInt == TimeUtils.SATURDAY) {
                    ret += formatKathisma(1);
                }
            }
        }

        // Offsets -20 to -14 in a year where the isGreatTuesday test is false; the next block
        // handles the same offsets when it is true. Both replace ret, so only one of them takes
        // effect.
        if((easterDays >= -20 && easterDays <= -14) && !isGreatTuesday){
            ret = buildKosmosBanner();
            ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ORTHROS) + "</h1>";

            if(dayInt == TimeUtils.SUNDAY){
                ret += formatKathisma(2);
                ret += formatKathisma(3);
                ret += formatKathisma(17);
            } else if(dayInt == TimeUtils.MONDAY) {
                ret += formatKathisma(4);
                ret += formatKathisma(5);
                ret += formatKathisma(6);
            } else if(dayInt == TimeUtils.TUESDAY) {
                ret += formatKathisma(11);
                ret += formatKathisma(12);
                ret += formatKathisma(13);

            } else if(dayInt == TimeUtils.WEDNESDAY) {
                ret += formatKathisma(20);
                ret += formatKathisma(1);
                ret += formatKathisma(2);
            } else if(dayInt == TimeUtils.THURSDAY) {
                // Thursday in this block has only kathisma 8 in the PSALT_ORTHROS section.
                ret += formatKathisma(8);
            } else if(dayInt == TimeUtils.FRIDAY) {
                ret += formatKathisma(13);
                ret += formatKathisma(14);
                ret += formatKathisma(15);
            } else if(dayInt == TimeUtils.SATURDAY) {
                ret += formatKathisma(16);
                ret += formatKathisma(17);
            }

            // Only Tuesday and Wednesday get a PSALT_A_WRA section in this block.
            if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_A_WRA) + "</h1>";
                ret += formatKathisma(14);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_A_WRA) + "</h1>";
                ret += formatKathisma(3);
            }

            if(dayInt == TimeUtils.MONDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(7);
            } else if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(15);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(4);
            } else if(dayInt == TimeUtils.THURSDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(9);
            } else if(dayInt == TimeUtils.FRIDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(19);
            }

            if(dayInt == TimeUtils.MONDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(8);
            } else if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(16);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(5);
            } else if(dayInt == TimeUtils.THURSDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(10);
            } else if(dayInt == TimeUtils.FRIDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(20);
            }

            if(dayInt == TimeUtils.MONDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_TH_WRA) + "</h1>";
                ret += formatKathisma(9);
            } else if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_TH_WRA) + "</h1>";
                ret += formatKathisma(18);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_TH_WRA) + "</h1>";
                ret += formatKathisma(6);
            } else if(dayInt == TimeUtils.THURSDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_TH_WRA) + "</h1>";
                ret += formatKathisma(11);
            }

            // Unlike the -48 to -21 block, the vespers kathisma here changes with the weekday,
            // from 10 on Monday to 12 on Thursday, then 18 on Friday and 1 on Saturday.
            if(!hasMegaliEorti && dayInt != TimeUtils.SUNDAY)  {
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ESPERINOS) + "</h1>";
                if (dayInt == TimeUtils.MONDAY) {
                    ret += formatKathisma(10);
                } else if (dayInt == TimeUtils.TUESDAY) {
                    ret += formatKathisma(19);
                } else if (dayInt == TimeUtils.WEDNESDAY) {
                    ret += formatKathisma(7);
                } else if (dayInt == TimeUtils.THURSDAY) {
                    ret += formatKathisma(12);
                } else if (dayInt == TimeUtils.FRIDAY) {
                    ret += formatKathisma(18);
                } else if (dayInt == TimeUtils.SATURDAY) {
                    ret += formatKathisma(1);
                }
            }
        }

        // The same offset range as above, chosen when Easter minus 17 days shares a day of year
        // with 25 March; the Tuesday PSALT_ORTHROS section shrinks to kathisma 12 alone.
        if((easterDays >= -20 && easterDays <= -14) && isGreatTuesday){
            ret = buildKosmosBanner();
            ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ORTHROS) + "</h1>";

            if(dayInt == TimeUtils.SUNDAY){
                ret += formatKathisma(2);
                ret += formatKathisma(3);
                ret += formatKathisma(17);
            } else if(dayInt == TimeUtils.MONDAY) {
                ret += formatKathisma(4);
                ret += formatKathisma(5);
                ret += formatKathisma(6);
            } else if(dayInt == TimeUtils.TUESDAY) {
                ret += formatKathisma(12);

            } else if(dayInt == TimeUtils.WEDNESDAY) {
                ret += formatKathisma(19);
                ret += formatKathisma(20);
                ret += formatKathisma(1);
            } else if(dayInt == TimeUtils.THURSDAY) {
                ret += formatKathisma(6);
                ret += formatKathisma(7);
                ret += formatKathisma(8);
            } else if(dayInt == TimeUtils.FRIDAY) {
                ret += formatKathisma(13);
                ret += formatKathisma(14);
                ret += formatKathisma(15);
            } else if(dayInt == TimeUtils.SATURDAY) {
                ret += formatKathisma(16);
                ret += formatKathisma(17);
            }

            // In this variant Monday also gets a PSALT_A_WRA section, while Tuesday does not.
            if(dayInt == TimeUtils.MONDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_A_WRA) + "</h1>";
                ret += formatKathisma(7);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_A_WRA) + "</h1>";
                ret += formatKathisma(2);
            } else if(dayInt == TimeUtils.THURSDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_A_WRA) + "</h1>";
                ret += formatKathisma(9);
            }

            if(dayInt == TimeUtils.MONDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(8);
            } else if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(13);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(3);
            } else if(dayInt == TimeUtils.THURSDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(10);
            } else if(dayInt == TimeUtils.FRIDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(19);
            }

            if(dayInt == TimeUtils.MONDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(9);
            } else if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(14);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(4);
            } else if(dayInt == TimeUtils.THURSDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(11);
            } else if(dayInt == TimeUtils.FRIDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(20);
            }

            // The PSALT_TH_WRA numbers here run one later than in the other variant on Monday and
            // earlier on Tuesday (10 and 15 against 9 and 18).
            if(dayInt == TimeUtils.MONDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_TH_WRA) + "</h1>";
                ret += formatKathisma(10);
            } else if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_TH_WRA) + "</h1>";
                ret += formatKathisma(15);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_TH_WRA) + "</h1>";
                ret += formatKathisma(5);
            } else if(dayInt == TimeUtils.THURSDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_TH_WRA) + "</h1>";
                ret += formatKathisma(12);
            }

            // Wednesday is excluded as well as Sunday. Thursday passes the test but has no branch,
            // so it gets the banner and heading with no kathisma.
            if(!hasMegaliEorti && dayInt != TimeUtils.SUNDAY && dayInt != TimeUtils.WEDNESDAY) {
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ESPERINOS) + "</h1>";
                if (dayInt == TimeUtils.MONDAY) {
                    ret += formatKathisma(11);
                } else if (dayInt == TimeUtils.TUESDAY) {
                    ret += formatKathisma(16);
                } else if (dayInt == TimeUtils.FRIDAY) {
                    ret += formatKathisma(18);
                } else if (dayInt == TimeUtils.SATURDAY) {
                    ret += formatKathisma(1);
                }
            }
        }

        // Covers offsets -6 to -4 and -1 and replaces ret. Only Monday, Tuesday and Wednesday get
        // PSALT_ORTHROS kathismata besides Saturday's 17; any other dayInt gets just the banner
        // and heading.
        if((easterDays >= -6 && easterDays <= -4) || easterDays == -1 ) {
            ret = buildKosmosBanner();
            ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ORTHROS) + "</h1>";

            // Sunday, Thursday and Friday have no branch, so the PSALT_ORTHROS section stays empty
            // for them.
            if (dayInt == TimeUtils.MONDAY) {
                ret += formatKathisma(4);
                ret += formatKathisma(5);
                ret += formatKathisma(6);
            } else if (dayInt == TimeUtils.TUESDAY) {
                ret += formatKathisma(9);
                ret += formatKathisma(10);
                ret += formatKathisma(11);

            } else if (dayInt == TimeUtils.WEDNESDAY) {
                ret += formatKathisma(14);
                ret += formatKathisma(15);
                ret += formatKathisma(16);
            } else if (dayInt == TimeUtils.SATURDAY) {
                ret += formatKathisma(17);
            }

            // This block has no PSALT_A_WRA or PSALT_TH_WRA section, only PSALT_C_WRA and
            // PSALT_ST_WRA on Monday to Wednesday.
            if(dayInt == TimeUtils.MONDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(6);
            } else if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(11);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_C_WRA) + "</h1>";
                ret += formatKathisma(16);
            }

            if(dayInt == TimeUtils.MONDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(8);
            } else if(dayInt == TimeUtils.TUESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(13);
            } else if(dayInt == TimeUtils.WEDNESDAY){
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ST_WRA) + "</h1>";
                ret += formatKathisma(20);
            }

            // Kathisma 18 is added only for Monday to Wednesday without a rank 1 to 4 feast; a
            // Saturday at offset -1 ends after its PSALT_ORTHROS section.
            if(!hasMegaliEorti && (dayInt == TimeUtils.MONDAY || dayInt == TimeUtils.TUESDAY || dayInt == TimeUtils.WEDNESDAY) ) {
                ret += buildKosmosBanner();
                ret += "<h1>" + dbHelper.getContext().getString(R.string.PSALT_ESPERINOS) + "</h1>";
                ret += formatKathisma(18);
            }
        }

        // Reached by every offset except 0 to 5, carrying either the block built above or the
        // no_reading text.
        return ret;
    }
}
