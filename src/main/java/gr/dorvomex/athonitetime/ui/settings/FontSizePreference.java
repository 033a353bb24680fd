/*
 * Stores a font size choice as an index into the pref_font_size_values string array under the key
 * "pref_general_font_size", and turns that index back into a size. onClick opens a dialog with a
 * five-step seek bar and a sample line drawn in a bundled bold font, so the user can pick the
 * index; OK writes it through saveFontSize. getFontSize is a static read path that needs no
 * preference instance, and getSummary shows the same value in points.
 */
package gr.dorvomex.athonitetime.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;

public class FontSizePreference extends DialogPreference {
    private MaterialDialog dialog = null;
    /**
     * Index into fontSizeValues, kept in step with the seek bar by the change listener; it is the
     * value saveFontSize writes.
     */
    private int fontSizeIndex = 0;

    /**
     * Loaded in the show listener, so it stays null until the dialog has been shown once.
     */
    private String[] fontSizeValues = null;
    private Context context = null;

    public FontSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Not persistent, because the index is written by hand under a fixed key.
        setPersistent(false);
    }

    public static int getFontSize(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String[] sizes = context.getResources().getStringArray(R.array.pref_font_size_values);
        // The default index 1 picks the second array entry; that entry's text must parse as an
        // int, or a NumberFormatException is thrown.
        return Integer.parseInt(sizes[prefs.getInt("pref_general_font_size", 1)]);

    }

    private void saveFontSize() {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("pref_general_font_size", fontSizeIndex);
        editor.commit();
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String[] sizes = getContext().getResources().getStringArray(R.array.pref_font_size_values);
        setSummary(getContext().getResources().getString(R.string.pref_font_size_key_description) + " (" + Integer.parseInt(sizes[prefs.getInt("pref_general_font_size", 1)]) + "pt.)");
        return super.getSummary();
    }

    @Override
    protected void onClick() {
        dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.pref_font_size_key)
                .customView(R.layout.pref_dialog_font_size, true)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .autoDismiss(false)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        final MaterialDialog dialog = (MaterialDialog) dialogInterface;

                        SeekBar seekBar = (SeekBar) dialog.getCustomView().findViewById(R.id.prefSeekBar);
                        fontSizeValues = getContext().getResources().getStringArray(R.array.pref_font_size_values);
                        // A max of 4 gives progress values 0 to 4, so every index stays valid only
                        // if the array has at least five entries.
                        seekBar.setMax(4);
                        final TextView sampleText = (TextView) dialog.getCustomView().findViewById(R.id.textViewSample);
                        // The sample line uses the bundled font, so the preview matches how the
                        // size looks in that typeface.
                        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/GenesisBold.otf");
                        sampleText.setTypeface(font);
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                fontSizeIndex = i;
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The sample resizes only when dragging stops, and it is drawn 5
                                // above the chosen entry; an entry of 14, for example, shows at
                                // 19.
                                sampleText.setTextSize(Float.parseFloat(fontSizeValues[fontSizeIndex]) + 5);
                            }
                        });

                        SharedPreferences prefs = getSharedPreferences();


                        // Read before setProgress, so the listener's update and the initial sample
                        // size both start from the stored index.
                        fontSizeIndex = prefs.getInt("pref_general_font_size", 1);
                        seekBar.setProgress(fontSizeIndex);
                        sampleText.setTextSize(Float.parseFloat(fontSizeValues[fontSizeIndex]) + 5);


                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        final SeekBar seekBar = (SeekBar) dialog.getCustomView().findViewById(R.id.prefSeekBar);

                        // Reads the seek bar directly instead of relying on the listener's copy of
                        // the index.
                        fontSizeIndex = seekBar.getProgress();
                        saveFontSize();
                        FontSizePreference.this.dialog.dismiss();
                    }
                })
                .build();
        dialog.show();
        Utilities.resizeDialog((Activity) getContext(), dialog);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            saveFontSize();
        }
    }
}
