/*
 * Drives the prayer book screen of the main activity in Robolectric the way a user would. Each
 * test launches the app, waits for background decryption, opens drawer item 13, and taps list rows
 * by their visible title. The first test covers showing a prayer, reading it aloud through a faked
 * Greek speech engine, resizing the text and theming it. The second covers the recent-readings
 * dialog, which reopens prayers and closes entries. Every helper reads the shared `main` field, so
 * openPrayerBook must run first. Each click is followed by Launcher.idle so that posted work
 * finishes before the next assertion.
 */
package gr.dorvomex.athonitetime.ui.proseyxhtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class ProseyxhtarioFragmentTest {

    /**
     * Text expected inside the shown prayer. It is checked in the view and in the spoken text, and
     * it locates the coloured span.
     */
    private static final String DAY_TEXT = "Σύντομο δείγμα κειμένου για την ενότητα «Προσευχές της ημέρας».";

    /**
     * Set by openPrayerBook; it is null until then.
     */
    private MainActivity main;

    @Test
    public void aTappedPrayerShowsItsTextSizedReadAloudAndThemed() throws Exception {
        openPrayerBook();
        // A Greek speech engine on the device.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "org.example.tts";
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        engine.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("el"));
        // Completes initialisation with SUCCESS on the most recently created TextToSpeech, after
        // Greek has been made available, so the read-aloud button finds a ready engine.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        tapRow("Προσευχή για τους οδοιπόρους");
        TextView text = main.findViewById(R.id.html_text_view);
        assertTrue(text.getText().toString().contains(DAY_TEXT));

        main.findViewById(R.id.toolbar_menu_tts).performClick();
        // The spoken text is read back from the shadow of the newest TextToSpeech instance.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().contains(DAY_TEXT));

        float size = text.getTextSize();
        MaterialDialog dialog = openDialog(R.id.toolbar_menu_readings_font_size);
        ((SeekBar) dialog.getCustomView().findViewById(R.id.prefSeekBar)).setProgress(4);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.idle(300);
        // Progress 4 is expected to scale the earlier size by 25/19, for example 19 px to 25 px;
        // the 0.5 tolerance absorbs pixel rounding.
        assertEquals(size * 25 / 19, text.getTextSize(), 0.5);

        // The dark theme, chosen in its dialog, colours the prayer opened next.
        dialog = openDialog(R.id.toolbar_menu_readings_theme);
        // Picks the third theme card, which the settings test shows is stored as 2.
        dialog.getCustomView().findViewById(R.id.readings_theme_cv3).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Goes back to the list and waits, so that the theme applies when the prayer is opened
        // again.
        main.onBackPressed();
        Launcher.idle(500);
        tapRow("Προσευχή για τους οδοιπόρους");
        assertEquals(main.getColor(R.color.readingsThemeBackground3),
                ((ColorDrawable) main.findViewById(R.id.nestedScrollView).getBackground()).getColor());
        Spanned shown = (Spanned) ((TextView) main.findViewById(R.id.html_text_view)).getText();
        // Takes the first foreground span that starts at or after the prayer text; on the dark
        // theme it must be opaque white.
        ForegroundColorSpan color = shown.getSpans(shown.toString().indexOf(DAY_TEXT), shown.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xffffffff, color.getForegroundColor());
    }

    @Test
    @Config(qualifiers = "w360dp-h300dp")
    public void recentReadingsReopenAPrayerWhereItWasLeftAndCloseEntries() throws Exception {
        openPrayerBook();
        tapRow("Σύντομη δοξολογία");
        View scroll = main.findViewById(R.id.nestedScrollView);
        // Scrolls to 100 before leaving; reopening from the dialog later must restore this within
        // 2 px.
        scroll.scrollTo(0, 100);
        main.onBackPressed();
        Launcher.idle(500);
        tapRow("Προσευχή του πρωινού");

        MaterialDialog dialog = openRecentReadings();
        // The entries are listed in the order they were opened, followed by the dialog's close
        // button text.
        assertEquals("[Σύντομη δοξολογία, Προσευχή του πρωινού, Κλείσιμο]",
                Launcher.shownTexts(dialog.getWindow().getDecorView()).toString());
        // The positive button only dismisses the dialog, so the prayer opened last stays shown.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.idle(1000);
        assertTrue(shownPrayer().startsWith("Προσευχή του πρωινού"));

        // Row 0 is the prayer that was opened first.
        tapRowIn(openRecentReadings(), 0);
        assertTrue(shownPrayer().startsWith("Σύντομη δοξολογία"));
        assertEquals(100, main.findViewById(R.id.nestedScrollView).getScrollY(), 2);

        // Closing the other entry and leaving the dialog keeps the prayer on screen.
        dialog = openRecentReadings();
        // Closes the entry for the prayer not currently shown.
        rowIn(dialog, 1).findViewById(R.id.item_recent_readings_close_icon).performClick();
        Launcher.idle(300);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.idle(1000);
        assertTrue(shownPrayer().startsWith("Σύντομη δοξολογία"));
        dialog = openRecentReadings();
        assertEquals("[Σύντομη δοξολογία, Κλείσιμο]", Launcher.shownTexts(dialog.getWindow().getDecorView()).toString());

        // Closing the last entry leaves the prayer view for the list.
        rowIn(dialog, 0).findViewById(R.id.item_recent_readings_close_icon).performClick();
        Launcher.idle(1000);
        assertNull(main.findViewById(R.id.html_text_view));
        // With no entries left, the fragment also holds no current reading.
        assertNull(main.getProseyxhtarionFragment().getCurrentReading());
    }

    private String shownPrayer() {
        // Removes U+FFFC, the object replacement character that embedded objects leave in text,
        // and trims, so a title check with startsWith works.
        return ((TextView) main.findViewById(R.id.html_text_view)).getText().toString().replace("\uFFFC", "").trim();
    }

    private void openPrayerBook() throws Exception {
        main = (MainActivity) Launcher.launch();
        // The app decrypts its texts in the background; wait for it as a user would.
        for (int i = 0; i < 300 && !MyApplication.getMyCryptography().getDecryptorStatus(); i++) {
            Launcher.idle(100);
        }
        Launcher.openDrawerItem(main, 13);
    }

    /**
     * Clicks an options-menu item through the activity's shadow, then returns the newest dialog
     * cast to MaterialDialog.
     */
    private MaterialDialog openDialog(int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        Launcher.idle(300);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private MaterialDialog openRecentReadings() {
        main.findViewById(R.id.toolbar_menu_recent_readings).performClick();
        Launcher.idle(500);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static View rowIn(MaterialDialog dialog, int position) {
        RecyclerView list = dialog.getCustomView().findViewById(R.id.recent_readings_recycler_view);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
        // on-screen positions can be used.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapRowIn(MaterialDialog dialog, int position) {
        rowIn(dialog, position).performClick();
        Launcher.idle(1000);
    }

    /** Taps the list row that shows the text, as a user would. */
    private void tapRow(String title) {
        View view = Launcher.findByText(main.getWindow().getDecorView(), title);
        // Climbs from the matched text view to the direct child of the RecyclerView, the row view
        // that receives the click.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        Launcher.idle(1000);
    }
}
