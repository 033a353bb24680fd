/*
 * Reads feasts, readings, prayers and web pages through EortologionDBHelper and compares their
 * text columns with reference texts in tools/samples.txt. It also checks that every day of the
 * leap year 2028 has at least one fixed feast.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import gr.dorvomex.athonitetime.AppTestRunner;

@RunWith(AppTestRunner.class)
public class EortologionDBHelperTest {

    @Test
    public void protectedColumnsReadBackAsTheSampleTexts() throws Exception {
        // Each line of samples.txt is split at its first tab into a key and a text. Lines starting
        // with '#' and lines without a tab are skipped, and a repeated key keeps its last text.
        Map<String, String> samples = new HashMap<>();
        // The path is relative, so it resolves against the working directory the tests run in.
        for (String line : Files.readAllLines(Paths.get("tools/samples.txt"), StandardCharsets.UTF_8)) {
            if (line.contains("\t") && !line.startsWith("#")) {
                samples.put(line.substring(0, line.indexOf('\t')), line.substring(line.indexOf('\t') + 1));
            }
        }
        // MyApplication has started: its libfoo key opens the shipped database's protected columns.
        EortologionDBHelper db = EortologionDBHelper.getInstance(RuntimeEnvironment.getApplication());

        // The first fixed feast returned for 6 December 2026 at noon UTC.
        EortiModel feast = db.getSta8eresEortesForDate(new DateTime(2026, 12, 6, 12, 0, DateTimeZone.UTC), false, true, false).get(0);
        assertEquals("Άγιος Νικόλαος Αρχιεπίσκοπος Μύρων", feast.mName);
        // A key missing from the samples gives null, which passes only if the column is null as
        // well.
        assertEquals(samples.get("tbl_eorti.troparia.12061"), feast.mTroparia);
        assertEquals(samples.get("tbl_eorti.bios.12061"), feast.mBios);

        // Readings are looked up by month 12 and day 6, with the other arguments set to zero or
        // null.
        ApostolosModel apostolos = db.getApostolos(0, 0, 12, 6, null, 0, 0).get(0);
        assertEquals(samples.get("tbl_apostolos.keimeno.202"), apostolos.mKeimeno);
        assertEquals(samples.get("tbl_apostolos.stixos.202"), apostolos.mStixos);
        assertEquals(samples.get("tbl_eyaggelion.keimeno.202"), db.getEyaggelion(0, 0, 12, 6, null, 0, 0).get(0).mKeimeno);

        assertEquals(samples.get("tbl_prayer.content.3"), db.getPrayerWithName("Σύντομη δοξολογία").mContent);
        assertEquals(samples.get("tbl_webinfo.content.5"), db.getWebInfo("boats.html").mContent);
    }

    @Test
    public void everyDayOfALeapYearHasAFixedFeastWithItsLife() {
        EortologionDBHelper db = EortologionDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Stepping one day at a time from noon UTC covers all 366 days of 2028, 29 February
        // included, and stops when the year changes.
        for (DateTime day = new DateTime(2028, 1, 1, 12, 0, DateTimeZone.UTC); day.getYear() == 2028; day = day.plusDays(1)) {
            // The date string is the failure message, so a failure names the day that has no
            // feast.
            assertFalse(day.toString(), db.getSta8eresEortesForDate(day, false, true, true).isEmpty());
        }
    }
}
