/*
 * Checks that the feast list for a given day opens an entry's icon, hymns and life in the right
 * drawer. The test opens the day's info screen for a fixed date, taps its feast button and expects
 * the feast list fragment in the container. It then taps the first feast row and compares the
 * drawer's title, hymn and life texts with the row and with sample texts for that day. No clock
 * rule is used, because the date comes straight from the millis given to DateInfoFragment.
 */
package gr.dorvomex.athonitetime.ui.eortologio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.dateInfo.DateInfoFragment;

@RunWith(AppTestRunner.class)
public class EortologioFragmentTest {

    private static String text(MainActivity activity, int id) {
        // Trimmed, because the drawer texts may carry surrounding white space that the equality
        // and endsWith checks would trip on.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void feastOfTheDayOpensItsIconHymnsAndLifeInTheRightDrawer() {
        MainActivity activity = (MainActivity) Launcher.launch();
        // 6 December of the old calendar: Saint Nicholas
        activity.showDateInfoFragment(DateInfoFragment.newInstance(new DateTime(2026, 12, 6, 12, 0).getMillis(), true));
        Launcher.idle(500);
        activity.findViewById(R.id.fam_btn_eortologio).performClick();
        Launcher.idle(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EortologioFragment);

        RecyclerView list = activity.findViewById(R.id.eortologio_recycler_view);
        // Position 1 is taken as the day's first feast, and its name is read so the drawer title
        // can be compared with it.
        View entry = list.findViewHolderForAdapterPosition(1).itemView;
        String name = ((TextView) entry.findViewById(R.id.eortologioentry_eorth)).getText().toString();
        assertTrue(name, name.contains("Νικόλαος"));
        entry.performClick();
        // A short wait lets the click's drawer update run before its views are read.
        Launcher.idle(300);

        assertEquals(name, text(activity, R.id.eortologio_right_drawer_title));
        // Only the ending is checked, so any text placed before the sample hymn does not matter.
        assertTrue(text(activity, R.id.eortologio_right_drawer_troparia).endsWith("Δείγμα απολυτικίου για τις 6 Δεκεμβρίου."));
        assertTrue(text(activity, R.id.eortologio_right_drawer_bios).endsWith("Δείγμα βίου για τις 6 Δεκεμβρίου."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.eortologio_right_drawer_image).getVisibility());
    }
}
