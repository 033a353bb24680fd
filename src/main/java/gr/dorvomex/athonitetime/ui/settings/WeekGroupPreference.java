/*
 * Chooses a count from 1 to 10 for "pref_general_month_color_sections", displayed using titles
 * from pref_month_coloring_list_titles. onClick shows a NumberPicker dialog prefilled from
 * storage. OK copies the picker value into selectedSections, and saveSections commits it and
 * notifies, so getSummary shows the description followed by the title for that count.
 */
package gr.dorvomex.athonitetime.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;

public class WeekGroupPreference extends DialogPreference {

    private MaterialDialog dialog = null;
    /**
     * Count from 1 to 10 taken from the picker on OK; it stays 0 until the first OK.
     */
    private int selectedSections = 0;

    private Context context = null;

    public WeekGroupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Automatic persistence is off; saveSections writes the explicit key.
        setPersistent(false);
    }

    private void saveSections() {

        SharedPreferences.Editor editor = this.getEditor();

        editor.putInt("pref_general_month_color_sections", selectedSections);
        // Committed synchronously so the summary, refreshed by notifyChanged, reads the new count.
        editor.commit();
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        String[] titles = getContext().getResources().getStringArray(R.array.pref_month_coloring_list_titles);

        // The stored count is 1-based and the titles array is 0-based: a stored 3 shows titles[2],
        // and the default of 1 shows the first title. Stored 0 would throw.
        String summary = getContext().getResources().getString(R.string.pref_month_coloring_key_description) + "\n" + titles[sharedPref.getInt("pref_general_month_color_sections", 1) - 1];
        this.setSummary(summary);
        return super.getSummary();
    }

    @Override
    protected void onClick() {

        dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.pref_month_coloring_key)
                .customView(R.layout.pref_dialog_week_group, true)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .autoDismiss(false)

                .showListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        final NumberPicker picker = (NumberPicker) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.pref_week_group_picker);

                        String[] sections = getContext().getResources().getStringArray(R.array.pref_month_coloring_list_titles);

                        // The range 1 to 10 spans 10 values, so the titles array needs at least 10
                        // entries; value v displays sections[v - 1], the same title the summary
                        // uses.
                        picker.setMinValue(1);
                        picker.setMaxValue(10);
                        picker.setDisplayedValues(sections);
                        // No wrapping, so 10 does not roll over to 1.
                        picker.setWrapSelectorWheel(false);

                        final SharedPreferences sharedPreferences = getSharedPreferences();
                        // Default of 1 matches the default in getSummary.
                        picker.setValue(sharedPreferences.getInt("pref_general_month_color_sections", 1));

                    }

                })
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        NumberPicker numberPicker = (NumberPicker) dialog.getCustomView().findViewById(R.id.pref_week_group_picker);
                        // Stored as the raw picker value, keeping the 1-based count.
                        selectedSections = numberPicker.getValue();
                        saveSections();
                        WeekGroupPreference.this.dialog.dismiss();
                    }
                }).build();
        dialog.show();

        // The cast requires an Activity context.
        Utilities.resizeDialog((android.app.Activity) getContext(), dialog);

    }

    /**
     * On a positive result from the base class's own dialog path, it stores the current
     * selectedSections.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // When the user selects "OK", persist the new value
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            saveSections();
        }
    }

}
