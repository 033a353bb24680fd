/*
 * Lets the user pick one of three reading themes by tapping sample cards, and stores the chosen
 * index as an int under "pref_general_readings_theme". onClick builds and shows a MaterialDialog
 * whose show listener wires three cards, their check marks and their HTML samples, then marks the
 * stored choice. Card taps change only the in-memory selectedTheme. The OK button calls saveTheme,
 * which commits the index and calls notifyChanged. getSummary then rebuilds its text from the
 * stored index.
 */
package gr.dorvomex.athonitetime.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.preference.DialogPreference;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.FontCache;
import gr.dorvomex.athonitetime.utils.Utilities;

import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ReadingsThemePreference extends DialogPreference {

    /**
     * Holds the dialog built by onClick, so the OK callback can dismiss it through this field.
     */
    private MaterialDialog dialog = null;
    /**
     * Index 0 to 2 of the picked card, shared by the card listeners and saveTheme. It is reloaded
     * from storage each time the dialog shows, so a cancelled pick does not carry over.
     */
    private int selectedTheme = 0;

    /**
     * Context from the constructor, used for the font size, the check tint colors and the default
     * shared preferences.
     */
    private Context context = null;

    public ReadingsThemePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Turns off the base class's automatic persistence, so the theme is written under its
        // explicit key by saveTheme.
        setPersistent(false);
    }

    /**
     * Renders an HTML sample with images resolved from resources. It sizes the text 5 above the
     * user's font size setting (a setting of 18 gives 23) and applies the Genesis font. The link
     * movement method makes links in the sample respond to taps.
     */
    private void styleSampleText(HtmlTextView textView, String text) {
        int textSize = FontSizePreference.getFontSize(context);
        textView.setHtml(text, new HtmlResImageGetter(textView));
        textView.setTextSize(textSize + 5);
        FontCache.applyFont(getContext(), textView, "fonts/Genesis.otf");
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void saveTheme() {

        SharedPreferences.Editor editor = this.getEditor();

        editor.putInt("pref_general_readings_theme", selectedTheme);

        // commit writes synchronously, so the new index is stored before notifyChanged makes the
        // list ask for the summary again.
        editor.commit();
        notifyChanged();

    }

    @Override
    public CharSequence getSummary() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String[] titles = getContext().getResources().getStringArray(R.array.pref_readings_theme_titles);

        // Produces "<description>: <title>", using the stored index to pick from the titles array.
        // With nothing stored, index 0 picks the first title. A stored index outside the array
        // would throw here.
        String summary = getContext().getResources().getString(R.string.pref_readings_theme_key_description) + ": " + titles[sharedPref.getInt("pref_general_readings_theme", 0)];
        // The summary is set and then read back through super on every call, so it always reflects
        // the current stored value.
        this.setSummary(summary);
        return super.getSummary();
    }

    @Override
    protected void onClick() {

        // With autoDismiss off the buttons do not close the dialog themselves; each callback below
        // closes it explicitly.
        dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.pref_readings_theme_key)
                .customView(R.layout.pref_dialog_readings_theme, true)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .autoDismiss(false)

                .showListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The three arrays are aligned by position: card i, check i and sample i
                        // all belong to theme i.
                        CardView[] cards = new CardView[3];
                        final ImageView[] checks = new ImageView[3];
                        HtmlTextView[] texts = new HtmlTextView[3];

                        cards[0] = (CardView) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.readings_theme_cv1);
                        cards[1] = (CardView) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.readings_theme_cv2);
                        cards[2] = (CardView) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.readings_theme_cv3);

                        checks[0] = (ImageView) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.pref_dialog_readings_theme_check1);
                        checks[1] = (ImageView) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.pref_dialog_readings_theme_check2);
                        checks[2] = (ImageView) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.pref_dialog_readings_theme_check3);

                        // Each check mark is tinted with the text color of its own theme.
                        checks[0].setColorFilter(ContextCompat.getColor(context, R.color.readingsThemeText1), PorterDuff.Mode.SRC_ATOP);
                        checks[1].setColorFilter(ContextCompat.getColor(context, R.color.readingsThemeText2), PorterDuff.Mode.SRC_ATOP);
                        checks[2].setColorFilter(ContextCompat.getColor(context, R.color.readingsThemeText3), PorterDuff.Mode.SRC_ATOP);

                        texts[0] = (HtmlTextView) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.readings_theme_html1);
                        texts[1] = (HtmlTextView) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.readings_theme_html2);
                        texts[2] = (HtmlTextView) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.readings_theme_html3);

                        styleSampleText(texts[0], getContext().getString(R.string.readings_theme_sample_text1));
                        styleSampleText(texts[1], getContext().getString(R.string.readings_theme_sample_text2));
                        styleSampleText(texts[2], getContext().getString(R.string.readings_theme_sample_text3));

                        // Each card shows its own check, hides the other two and records its
                        // index, so exactly one check is visible after a tap.
                        cards[0].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checks[0].setVisibility(View.VISIBLE);
                                checks[1].setVisibility(View.GONE);
                                checks[2].setVisibility(View.GONE);
                                selectedTheme = 0;
                            }
                        });
                        cards[1].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checks[1].setVisibility(View.VISIBLE);
                                checks[0].setVisibility(View.GONE);
                                checks[2].setVisibility(View.GONE);
                                selectedTheme = 1;
                            }
                        });
                        cards[2].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checks[2].setVisibility(View.VISIBLE);
                                checks[0].setVisibility(View.GONE);
                                checks[1].setVisibility(View.GONE);
                                selectedTheme = 2;
                            }
                        });

                        // Marks the stored theme when the dialog opens. The stored value must be
                        // 0, 1 or 2, or the array access throws.
                        final SharedPreferences sharedPreferences = getSharedPreferences();
                        selectedTheme = sharedPreferences.getInt("pref_general_readings_theme", 0);
                        checks[selectedTheme].setVisibility(View.VISIBLE);

                    }
                })

                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancelling leaves storage untouched; the next show reloads selectedTheme
                        // from storage.
                        dialog.cancel();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Saves before dismissing, so the summary is refreshed even if dismissal
                        // triggers further callbacks.
                        saveTheme();
                        ReadingsThemePreference.this.dialog.dismiss();
                    }
                }).build();
        dialog.show();

        // Resized after show. The cast requires the preference to be created with an Activity
        // context.
        Utilities.resizeDialog((android.app.Activity) getContext(), dialog);

    }

    /**
     * Reached through the base class's own dialog path; on a positive result it stores
     * selectedTheme just as the OK button does.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // When the user selects "OK", persist the new value
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            saveTheme();
        }
    }

}
