/*
 * Opens the year info fragment for 2027 and checks the text of its four sections: year statistics,
 * movable feasts, equinoxes and solstices, and clock changes. It checks the old-calendar dates
 * first, then the same sections again after the readings button switches them to the new calendar.
 * assertContains only checks substrings, and on failure it reports the missing part together with
 * the full text.
 */
package gr.dorvomex.athonitetime.ui.yearinfo;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;

@RunWith(AppTestRunner.class)
public class YearInfoFragmentTest {
    @Rule
    public final Launcher.AthensTime athens = new Launcher.AthensTime();

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertContains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in " + text, text.contains(part));
        }
    }

    @Test
    public void yearShowsMovableFeastsSolsticesAndClockChangesInBothCalendars() {
        MainActivity activity = (MainActivity) Launcher.launch();
        // What a tap on 2027 in the Easter tables opens: Pascha 19 April (old) / 2 May 2027 (new)
        activity.showYearInfoFragment(YearInfoFragment.newInstance(new DateTime(2027, 4, 19, 9, 0).getMillis(), true));
        Launcher.idle(500);
        assertContains(text(activity, R.id.year_info_stats), "7535ο έτος από κτίσεως κόσμου", "5η Ινδικτιώνα");
        assertContains(text(activity, R.id.year_info_kinites_eortes), "Καθαρά Δευτέρα: Δευτέρα, 2 Μαρτίου 2027",
                "ΤΟ ΑΓΙΟΝ ΠΑΣΧΑ (Αγρυπνία): Κυριακή, 19 Απριλίου 2027", "Η Πεντηκοστή (Αγρυπνία): Κυριακή, 7 Ιουνίου 2027",
                "Δευτέρα, 15 Ιουνίου 2027 (διάρκεια 14 ημέρες)");
        // Dates in these sections carry "π.ημ.", the old-calendar mark, until the switch below.
        assertContains(text(activity, R.id.year_info_sun_stats), "Εαρινή ισημερία: Σάβ, 7 Μαρ 2027 (π.ημ.), 10:24 μ.μ.",
                "Χειμερινό ηλιοστάσιο: Τετ, 9 Δεκ 2027 (π.ημ.)");
        assertContains(text(activity, R.id.year_info_dst_stats), "Κυρ, 15 Μαρ 2027, π.ημ. (στις 3:00 π.μ. πηγαίνουμε τα ρολόγια 60 λεπτά μπροστά)",
                "Κυρ, 18 Οκτ 2027, π.ημ. (στις 4:00 π.μ. πηγαίνουμε τα ρολόγια 60 λεπτά πίσω)");

        // After the tap, the same dates move 13 days forward, for example 7 March (old) to 20
        // March (new), and 19 April to 2 May.
        activity.findViewById(R.id.fam_btn_readings).performClick();
        assertContains(text(activity, R.id.year_info_kinites_eortes), "ΤΟ ΑΓΙΟΝ ΠΑΣΧΑ: Κυριακή, 2 Μαΐου 2027",
                "Δευτέρα, 28 Ιουνίου 2027 (διάρκεια 1 ημέρες)");
        assertContains(text(activity, R.id.year_info_sun_stats), "Εαρινή ισημερία: Σάβ, 20 Μαρτίου 2027 (ν.ημ.)");
        assertContains(text(activity, R.id.year_info_dst_stats), "Κυρ, 28 Μαρτίου 2027, ν.ημ.", "Κυρ, 31 Οκτωβρίου 2027, ν.ημ.");
    }
}
