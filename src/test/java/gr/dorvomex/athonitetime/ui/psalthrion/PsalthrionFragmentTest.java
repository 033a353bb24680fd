/*
 * Opens the psalter from drawer item 16 once decryption reports ready, taps the first kathisma
 * row, and checks the shown text. The checks cover the kathisma heading, the headings and
 * epigraphs of each psalm, the verse numbering inside a psalm, the closing doxology after the
 * third psalm, and that no later psalm is appended.
 */
package gr.dorvomex.athonitetime.ui.psalthrion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class PsalthrionFragmentTest {

    @Test
    public void aTappedKathismaShowsItsPsalms() throws Exception {
        MainActivity main = (MainActivity) Launcher.launch();
        // The app decrypts its texts in the background; wait for it as a user would.
        for (int i = 0; i < 300 && !MyApplication.getMyCryptography().getDecryptorStatus(); i++) {
            Launcher.idle(100);
        }
        Launcher.openDrawerItem(main, 16);
        RecyclerView list = main.findViewById(R.id.psalthrion_recycler_view);
        // Row 0 is the header, row 1 the first kathisma.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Launcher.idle(1000);

        String shown = ((TextView) main.findViewById(R.id.html_text_view)).getText().toString();
        // The message argument prints the whole shown text when a check fails.
        assertTrue(shown, shown.contains("Κάθισμα Α (1)\n\nΨαλμός Α' (1)\nΕπιγραφή ψαλμού 1\n\nΣτίχος α΄ του ψαλμού 1. 2 Στίχος β΄. 3 Στίχος γ΄."));
        assertTrue(shown, shown.contains("Ψαλμός Β' (2)\nΕπιγραφή ψαλμού 2"));
        assertTrue(shown, shown.contains("Ψαλμός Γ' (3)\nΕπιγραφή ψαλμού 3\n\nΣτίχος α΄ του ψαλμού 3. 2 Στίχος β΄. 3 Στίχος γ΄.\n\nΔόξα. Καὶ νῦν. Ἀλληλούϊα."));
        // The first kathisma ends before psalm 9.
        assertFalse(shown, shown.contains("ψαλμού 9"));
    }
}
