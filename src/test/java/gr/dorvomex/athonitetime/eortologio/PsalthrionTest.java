/*
 * Builds Psalthrion on the app's database and a 2004 new-calendar Eortologion. It checks that the
 * HTML for one day contains a heading for each kathisma from 4 to 11.
 */
package gr.dorvomex.athonitetime.eortologio;

import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;

@RunWith(AppTestRunner.class)
public class PsalthrionTest {

    @Test
    public void mondayOfTheWeekBeforeAnAnnunciationOnGreatTuesdayReadsKathismataFourToEleven() {
        EortologionDBHelper db = EortologionDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Pascha 11 April 2004, so 25 March is Easter minus 17 days; 22 March is Easter minus 20
        String html = new Psalthrion(db, new Eortologion(2004, false, db)).getPsalthriaForDate(new DateTime(2004, 3, 22, 12, 0), false);
        // Each kathisma number must appear in a heading that ends " (n)</h1>"; the message names
        // the kathisma that is missing.
        for (int kathisma = 4; kathisma <= 11; kathisma++) {
            assertTrue("kathisma " + kathisma, html.contains(" (" + kathisma + ")</h1>"));
        }
    }
}
