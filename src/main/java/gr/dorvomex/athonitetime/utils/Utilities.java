package gr.dorvomex.athonitetime.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import gr.dorvomex.athonitetime.BuildConfig;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.AlarmService;

import java.lang.reflect.Field;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared across the app: Greek text handling, random artwork, dialogs and
 * text-to-speech.
 */
public class Utilities {

    private static final String[] GREEK_UNITS = {"", "Α", "Β", "Γ", "Δ", "Ε", "ΣΤ", "Ζ", "Η", "Θ"};
    private static final String[] GREEK_TENS = {"", "Ι", "Κ", "Λ", "Μ", "Ν", "Ξ", "Ο", "Π", "Ϟ"};
    private static final String[] GREEK_HUNDREDS = {"", "Ρ", "Σ", "Τ", "Υ", "Φ", "Χ", "Ψ", "Ω", "Ϡ"};

    /**
     * Greek capitals (unaccented) and their Latin letters; digraphs are handled in toGreeklish.
     */
    private static final String GREEK_LETTERS = "ΑΒΓΔΕΖΗΘΙΚΛΜΝΞΟΠΡΣΤΥΦΧΨΩ";
    private static final String[] LATIN_LETTERS = {"A", "V", "G", "D", "E", "Z", "I", "TH", "I", "K",
            "L", "M", "N", "X", "O", "P", "R", "S", "T", "Y", "F", "CH", "PS", "O"};

    private static final String GREEK_VOWELS = "αεηιουωΑΕΗΙΟΥΩ";
    private static final char TONOS = '\u0301';
    private static final char DIALYTIKA = '\u0308';

    private static final String[] HXOS_ORDINALS = {"πρώτος", "δεύτερος", "τρίτος", "τέταρτος"};
    private static final String[] HXOS_PLAGAL_ORDINALS = {"πρώτου", "δευτέρου", "τρίτου", "τετάρτου"};
    private static final Pattern HXOS_PATTERN =
            Pattern.compile("([Ηη\\u0389\\u03AE\\u1F20-\\u1F2F\\u1F74\\u1F75\\u1FC2-\\u1FC7\\u1FCA\\u1FCB]χος)\\s+(πλ\\.\\s*)?([αβγδΑΒΓΔ])['ʹ΄’]");
    private static final Pattern BLOCK_END_PATTERN =
            Pattern.compile("(?i)(<br\\s*/?>|</p>|</h[1-6]>|</div>|</li>)");
    private static final Pattern CAPITALS_WORD_PATTERN =
            Pattern.compile("[\\p{InGreek}\\p{InGreekExtended}&&[\\p{Lu}\\p{Lt}]]{2,}");

    private static final Random RANDOM = new Random();

    /**
     * Greek alphabetic numeral without the keraia, which callers append themselves: 6 gives
     * "ΣΤ", 17 "ΙΖ", 90 "Ϟ", 119 "ΡΙΘ". Thousands get the lower-left keraia. Zero and negative
     * numbers give "".
     */
    public static String toGreekNumeral(int number) {
        if (number <= 0) return "";
        String result = "";
        if (number >= 1000) {
            result = "͵" + toGreekNumeral(number / 1000);
            number %= 1000;
        }
        return result + GREEK_HUNDREDS[number / 100] + GREEK_TENS[(number / 10) % 10] + GREEK_UNITS[number % 10];
    }

    /**
     * Strips every diacritic (monotonic or polytonic accents, breathings, diaeresis, iota
     * subscript) and upper-cases: "Γεώργιος" gives "ΓΕΩΡΓΙΟΣ" and "Ἀθανάσιος" "ΑΘΑΝΑΣΙΟΣ", the form
     * of the uname and onomata columns.
     */
    public static String unaccentToUpper(String text) {
        if (text == null) return null;
        String stripped = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return stripped.toUpperCase(Locale.ROOT);
    }

    /**
     * Polytonic to monotonic: acute, grave and circumflex become the tonos, breathings and iota
     * subscripts are dropped, the diaeresis stays, and words of one syllable lose their accent
     * except "ή", "πού" and "πώς".
     */
    public static String poly2mono(String text) {
        if (text == null) return null;
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            char c = decomposed.charAt(i);
            switch (c) {
                case '\u0300':
                case '\u0301':
                case '\u0342':
                    sb.append(TONOS);
                    break;
                case '\u0313':
                case '\u0314':
                case '\u0345':
                case '\u0304':
                case '\u0306':
                    break;
                default:
                    sb.append(c);
            }
        }

        // Words are runs of letters and marks; each one gets the monosyllable rule.
        StringBuilder out = new StringBuilder(sb.length());
        Matcher m = Pattern.compile("[\\p{L}\\p{M}]+").matcher(sb);
        int last = 0;
        while (m.find()) {
            out.append(sb, last, m.start()).append(dropMonosyllableTonos(m.group()));
            last = m.end();
        }
        out.append(sb, last, sb.length());
        return Normalizer.normalize(out, Normalizer.Form.NFC);
    }

    /**
     * The word is in decomposed form. Vowel pairs αι, ει, οι, υι, ου, αυ, ευ, ηυ count as one
     * syllable unless the first vowel is accented or the second has a diaeresis.
     */
    private static String dropMonosyllableTonos(String word) {
        if (word.indexOf(TONOS) < 0) return word;
        String plain = word.replace(String.valueOf(TONOS), "").toLowerCase(Locale.ROOT);
        if (plain.equals("η") || plain.equals("που") || plain.equals("πως")) return word;

        int syllables = 0;
        char previousVowel = 0;
        boolean previousAccented = false;
        for (int i = 0; i < word.length(); i++) {
            char c = Character.toLowerCase(word.charAt(i));
            if (GREEK_VOWELS.indexOf(c) < 0) {
                if (c != TONOS && c != DIALYTIKA) previousVowel = 0;
                continue;
            }
            boolean hasDialytika = i + 1 < word.length() && word.charAt(i + 1) == DIALYTIKA
                    || i + 2 < word.length() && word.charAt(i + 2) == DIALYTIKA;
            boolean diphthong = previousVowel != 0 && !previousAccented && !hasDialytika
                    && (("αεου".indexOf(previousVowel) >= 0 && c == 'ι')
                    || ("αεηο".indexOf(previousVowel) >= 0 && c == 'υ'));
            if (!diphthong) syllables++;
            previousVowel = diphthong ? 0 : c;
            previousAccented = i + 1 < word.length() && word.charAt(i + 1) == TONOS;
        }
        return syllables <= 1 ? word.replace(String.valueOf(TONOS), "") : word;
    }

    /**
     * Upper-case Latin transliteration of a Greek name (ELOT 743 style), e.g. "Ευστάθιος" gives
     * "EFSTATHIOS" and "Ευάγγελος" "EVANGELOS". Latin letters and digits pass through.
     */
    public static String toGreeklish(String text) {
        if (text == null) return null;
        String s = unaccentToUpper(text);
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            char next = i + 1 < s.length() ? s.charAt(i + 1) : 0;
            if (c == 'Ο' && next == 'Υ') {
                sb.append("OU");
                i++;
            } else if ((c == 'Α' || c == 'Ε' || c == 'Η') && next == 'Υ') {
                char after = i + 2 < s.length() ? s.charAt(i + 2) : 0;
                boolean voiceless = after == 0 || "ΘΚΞΠΣΤΦΧΨ".indexOf(after) >= 0 || !Character.isLetter(after);
                sb.append(LATIN_LETTERS[GREEK_LETTERS.indexOf(c)]).append(voiceless ? "F" : "V");
                i++;
            } else if (c == 'Γ' && (next == 'Γ' || next == 'Ξ' || next == 'Χ')) {
                sb.append("N");
            } else if (c == 'Μ' && next == 'Π' && (i == 0 || !Character.isLetter(s.charAt(i - 1)))) {
                sb.append("B");
                i++;
            } else {
                int index = GREEK_LETTERS.indexOf(c);
                sb.append(index >= 0 ? LATIN_LETTERS[index] : String.valueOf(c));
            }
        }
        return sb.toString();
    }

    /**
     * Plain text of an HTML fragment: tags dropped, entities decoded, image placeholders removed.
     * Null gives "".
     */
    public static String stripHtml(String html) {
        if (html == null) return "";
        return Html.fromHtml(html).toString().replace("\uFFFC", "").trim();
    }

    /**
     * Remainder that is never negative for a positive divisor: modulo(-1, 7) is 6.
     */
    public static int modulo(int dividend, int divisor) {
        return ((dividend % divisor) + divisor) % divisor;
    }

    public static int dpToPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Drops trailing whitespace and empty lines. Spans of styled text are kept.
     */
    public static CharSequence noTrailingwhiteLines(CharSequence text) {
        if (text == null) return "";
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }

    public static int randromlyPickDrawableResource(Context context, String prefix) {
        return randromlyPickDrawableResource(context, prefix, 0);
    }

    /**
     * Random drawable whose name starts with prefix, other than excludeResId when another one
     * exists. 0 when the app has none.
     */
    public static int randromlyPickDrawableResource(Context context, String prefix, int excludeResId) {
        List<Integer> ids = new ArrayList<>();
        for (String name : drawableNames(prefix)) {
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0 && id != excludeResId) ids.add(id);
        }
        if (ids.isEmpty()) return excludeResId;
        return ids.get(RANDOM.nextInt(ids.size()));
    }

    /**
     * Name of a random drawable starting with prefix, for use as an <img src>; "" when none.
     */
    public static String randromlyPickDrawableResourceName(String prefix) {
        List<String> names = drawableNames(prefix);
        return names.isEmpty() ? "" : names.get(RANDOM.nextInt(names.size()));
    }

    private static List<String> drawableNames(String prefix) {
        List<String> names = new ArrayList<>();
        for (Field field : R.drawable.class.getFields()) {
            if (field.getType() == int.class && field.getName().startsWith(prefix)) {
                names.add(field.getName());
            }
        }
        return names;
    }

    /**
     * Widens the dialog to 90% of the screen width in portrait and 60% in landscape.
     */
    public static void resizeDialog(Activity activity, MaterialDialog dialog) {
        if (activity == null || dialog == null || dialog.getWindow() == null) return;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        boolean landscape = metrics.widthPixels > metrics.heightPixels;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = (int) (metrics.widthPixels * (landscape ? 0.6 : 0.9));
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Long snackbar on the activity's content view. Activities whose theme the Material snackbar
     * does not accept (the framework settings screen) get a toast instead.
     */
    public static void showSnackBar(String message, Activity activity) {
        if (activity == null || message == null) return;
        View content = activity.findViewById(android.R.id.content);
        try {
            Snackbar.make(content, message, Snackbar.LENGTH_LONG).show();
        } catch (RuntimeException e) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showAbout(Activity activity) {
        showMessage(activity, activity.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME,
                activity.getString(R.string.utils_about_content));
    }

    public static void showChangelog(Activity activity) {
        showMessage(activity, activity.getString(R.string.utils_changelog_title) + " " + BuildConfig.VERSION_NAME,
                activity.getString(R.string.utils_changelog_content));
    }

    /**
     * Tells about the alarm icon in the status bar and the setting that hides it. The caller has
     * already stored pref_alarm_icon_user_notified.
     */
    public static void showAlarmIconNotification(Activity activity) {
        showMessage(activity, activity.getString(R.string.app_name),
                activity.getString(R.string.utils_alarm_icon_notification));
    }

    /**
     * Explains MIUI's "display pop-up windows while running in the background" permission, needed
     * for the alarm screen, and offers its settings page. The notice is shown once: the
     * preference AlarmListFragment checks is stored here.
     */
    public static void showXiaomiBackgroundNotification(final Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("pref_miui_display_popup_while_running_in_the_background_user_notified", true)
                .commit();
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.app_name)
                .content(R.string.utils_xiaomi_background_notification)
                .positiveText(R.string.utils_btn_open_settings)
                .negativeText(R.string.btn_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        miuiIntent.putExtra("extra_pkgname", activity.getPackageName());
                        try {
                            activity.startActivity(miuiIntent);
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)));
                        }
                    }
                })
                .show();
        resizeDialog(activity, dialog);
    }

    /**
     * Asks whether the alarms and the widget may run as a foreground service (Android 8+). Yes
     * stores pref_widget_alarm_foreground_service and starts AlarmService at once; no stores
     * false, leaving the periodic worker in charge.
     */
    public static void showAlarmForegroundServiceQuestion(final Activity activity) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.app_name)
                .content(R.string.utils_alarm_foreground_service_question)
                .positiveText(R.string.btn_yes)
                .negativeText(R.string.btn_no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putBoolean("pref_widget_alarm_foreground_service", true).commit();
                        ContextCompat.startForegroundService(activity.getApplicationContext(),
                                new Intent(activity.getApplicationContext(), AlarmService.class));
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putBoolean("pref_widget_alarm_foreground_service", false).commit();
                    }
                })
                .show();
        resizeDialog(activity, dialog);
    }

    private static void showMessage(Activity activity, String title, String content) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText(R.string.btn_ok)
                .show();
        resizeDialog(activity, dialog);
    }

    /**
     * Speaks the text, replacing anything being spoken. Text longer than the engine accepts in
     * one call is queued in pieces cut at line, sentence or word ends.
     */
    public static void speakText(String text, TextToSpeech tts) {
        if (text == null || tts == null) return;
        int maxLength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? TextToSpeech.getMaxSpeechInputLength() - 1 : 3999;
        int queueMode = TextToSpeech.QUEUE_FLUSH;
        int part = 0;
        String rest = text.trim();
        while (!rest.isEmpty()) {
            int cut = rest.length();
            if (cut > maxLength) {
                cut = lastBreak(rest, maxLength, "\n");
                if (cut <= 0) cut = lastBreak(rest, maxLength, ".;·!");
                if (cut <= 0) cut = lastBreak(rest, maxLength, ", ");
                if (cut <= 0) cut = maxLength;
            }
            String utteranceId = "athonitetime_tts_" + (part++);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(rest.substring(0, cut), queueMode, null, utteranceId);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                tts.speak(rest.substring(0, cut), queueMode, params);
            }
            queueMode = TextToSpeech.QUEUE_ADD;
            rest = rest.substring(cut).trim();
        }
    }

    /**
     * Position just after the last of the given characters within the first limit characters, or
     * 0 when there is none.
     */
    private static int lastBreak(String text, int limit, String breakChars) {
        for (int i = Math.min(limit, text.length()) - 1; i > 0; i--) {
            if (breakChars.indexOf(text.charAt(i)) >= 0) return i + 1;
        }
        return 0;
    }

    /**
     * Prepares liturgical HTML for speech, before its tags are stripped: line and paragraph ends
     * become sentence pauses and the mode of a hymn is written out ("Ἦχος πλ. δ'" is read "Ἦχος
     * πλάγιος του τετάρτου"). Google's engine spells out words set in capitals letter by letter,
     * so for it they are turned into ordinary words.
     */
    public static String formatEkklhsiastikoKeimenoForTTS(String html, String ttsEngineName) {
        if (html == null) return "";
        String text = BLOCK_END_PATTERN.matcher(html).replaceAll(". $1");
        text = text.replace("Στίχ.", "Στίχος").replace("στίχ.", "στίχος");

        Matcher hxos = HXOS_PATTERN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (hxos.find()) {
            int index = "αβγδ".indexOf(Character.toLowerCase(hxos.group(3).charAt(0)));
            String mode = hxos.group(2) != null ? "πλάγιος του " + HXOS_PLAGAL_ORDINALS[index] : HXOS_ORDINALS[index];
            hxos.appendReplacement(sb, Matcher.quoteReplacement(hxos.group(1) + " " + mode));
        }
        hxos.appendTail(sb);
        text = sb.toString();

        if (ttsEngineName != null && ttsEngineName.contains("com.google")) {
            Matcher capitals = CAPITALS_WORD_PATTERN.matcher(text);
            sb = new StringBuffer();
            while (capitals.find()) {
                String word = capitals.group();
                capitals.appendReplacement(sb, Matcher.quoteReplacement(word.charAt(0) + word.substring(1).toLowerCase(new Locale("el"))));
            }
            capitals.appendTail(sb);
            text = sb.toString();
        }
        return text;
    }
}
