/*
 * Robolectric test of the readings pages opened from the date information screen on 7 June 2026.
 * It registers a system text-to-speech engine with Greek available and completes its start-up by
 * hand. It then opens the readings and checks the text of each page. Next it raises the font size
 * and picks a theme through the toolbar dialogs. Last, it has the text read aloud.
 */
package gr.dorvomex.athonitetime.ui.dateInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;

@RunWith(AppTestRunner.class)
public class ReadingsHtmlTextViewTabFragmentTest {

    /** A Greek text-to-speech engine installed on the device, which reports itself ready. */
    private static void installGreekSpeechEngine() {
        // The engine is a ResolveInfo returned for the TTS service intent and flagged as a system
        // app; addLanguageAvailability makes Greek available for it.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.example.tts";
        engine.serviceInfo.name = "com.example.tts.Engine";
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        engine.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("el"));
    }

    @Test
    public void readingsShowDecryptedTextsFollowFontSizeAndThemeAndAreReadAloud() {
        installGreekSpeechEngine();
        MainActivity activity = (MainActivity) Launcher.launch();
        // onInit(SUCCESS) is delivered by hand to the last TextToSpeech instance, the one created
        // during the launch, so speech counts as ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        activity.showDateInfoFragment(DateInfoFragment.newInstance(new DateTime(2026, 6, 7, 12, 0).getMillis(), false));
        Launcher.idle(500);

        activity.findViewById(R.id.fam_btn_readings).performClick();
        Launcher.idle(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReadingsHtmlTextViewTabFragment);
        // The texts of every page the pager has laid out are joined, so the sample gospel, epistle
        // and psalm texts may sit on any of them.
        ViewGroup pages = activity.findViewById(R.id.pager2);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < pages.getChildCount(); i++) {
            texts.append(((TextView) pages.getChildAt(i).findViewById(R.id.html_text_view)).getText());
        }
        assertTrue(texts.toString(), texts.indexOf("Δείγμα εωθινού 1.") >= 0
                && texts.indexOf("Δείγμα αποστόλου, περίοδος 2.") >= 0 && texts.indexOf("Ψαλμός Θ' (9)") >= 0);

        // findViewById returns the first html_text_view in the activity; its size before the font
        // dialog is the baseline.
        TextView gospel = activity.findViewById(R.id.html_text_view);
        float size = gospel.getTextSize();
        shadowOf(activity).clickMenuItem(R.id.toolbar_menu_readings_font_size);
        Launcher.idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.prefSeekBar)).setProgress(4);
        // Setting the dialog's seek bar to 4 and confirming must enlarge the text.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.idle(300);
        assertTrue(gospel.getTextSize() > size);

        shadowOf(activity).clickMenuItem(R.id.toolbar_menu_readings_theme);
        Launcher.idle(300);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choosing the card with id readings_theme_cv3 and confirming stores 2 in
        // pref_general_readings_theme.
        dialog.findViewById(R.id.readings_theme_cv3).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_general_readings_theme", 0));

        // The speech menu item must speak text that includes Δείγμα εωθινού 1.
        shadowOf(activity).clickMenuItem(R.id.toolbar_menu_tts);
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        assertTrue(spoken, spoken.contains("Δείγμα εωθινού 1."));
    }
}
