/*
 * Sets a daily drift correction: a number of seconds (0 to 300 in steps of 10) plus a direction
 * index, stored under "pref_time_offset_value" and "pref_time_offset_direction_value". onClick
 * shows a dialog with a NumberPicker and a Spinner, prefilled from storage. OK converts the picker
 * index to seconds and calls saveOffset. Besides the offset, saveOffset stores the current minute
 * as a new reference and a world reference time recalculated through ByzantineTimeManual, then
 * notifies so getSummary rebuilds its text.
 */
package gr.dorvomex.athonitetime.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.ByzantineTime;
import gr.dorvomex.athonitetime.utils.time.ByzantineTimeManual;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class StepPreference extends android.preference.DialogPreference {

    private MaterialDialog dialog = null;
    /**
     * Offset in seconds, a multiple of 10 from 0 to 300 when set from the picker.
     */
    private int offsetValue = 0;
    /**
     * Position in the pref_step_direction_entries array; the spinner and the summary share that
     * array, so positions match.
     */
    private int offsetDirection = 0;

    private Context context = null;

    public StepPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Automatic persistence is off; the values are written under explicit keys by saveOffset.
        setPersistent(false);
    }

    /**
     * Stores the offset and rebases the time references on the current moment, so later drift is
     * counted from now.
     */
    private void saveOffset() {
        SharedPreferences.Editor editor = this.getEditor();

        ByzantineTime byzantineTimeManual = new ByzantineTimeManual(getContext());
        // Current local time with seconds set to zero.
        DateTime currentDateTime = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).withSecondOfMinute(0);
        // The stored Byzantine reference is read as a UTC instant; when none is stored, the
        // current moment is used.
        DateTime referenceDateTime = new DateTime(this.getSharedPreferences().getLong("pref_byzantine_ref_time_value", currentDateTime.getMillis()), DateTimeZone.UTC);
        // Builds today's local date at the reference's UTC hour and minute (a reference at 06:30
        // UTC gives today 06:30 local time), and converts it to world time with the manual
        // Byzantine calculation.
        DateTime recalculatedWorldReferenceTime = byzantineTimeManual.getWorldTime(
                TimeUtils.newDateTimeObject(currentDateTime.getYear(), currentDateTime.getMonthOfYear(), currentDateTime.getDayOfMonth(),
                        referenceDateTime.getHourOfDay(), referenceDateTime.getMinuteOfHour(), 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())));

        editor.putInt("pref_time_offset_value", offsetValue);
        editor.putInt("pref_time_offset_direction_value", offsetDirection);

        editor.putLong("pref_current_ref_time_value", currentDateTime.getMillis());
        // The same recalculated instant is stored both as the world reference and as the
        // recalculated world reference.
        editor.putLong("pref_world_ref_time_value", recalculatedWorldReferenceTime.getMillis());
        editor.putLong("pref_recalculated_world_ref_time_value", recalculatedWorldReferenceTime.getMillis());

        // Committed synchronously so getSummary, triggered by notifyChanged, reads the new values.
        editor.commit();
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        String[] dirs = context.getResources().getStringArray(R.array.pref_step_direction_entries);

        // With 30 stored and direction 0, this reads "30 <seconds> <first direction entry>
        // <daily>". The stored direction must be a valid index into the entries array.
        String summary = PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_time_offset_value", 0) + " " +
                context.getResources().getString(R.string.seconds) + " " +
                dirs[sharedPref.getInt("pref_time_offset_direction_value", 0)] + " " + context.getResources().getString(R.string.daily);

        this.setSummary(summary);

        return super.getSummary();
    }

    @Override
    protected void onClick() {

        // Buttons do not close the dialog by themselves; each callback closes it.
        dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.pref_step_title_short)
                .customView(R.layout.pref_dialog_step, true)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .autoDismiss(false)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        NumberPicker numberPicker = (NumberPicker) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.pref_step_num_picker);
                        Spinner directionSpinner = (Spinner) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.pref_step_direction_spinner);

                        // Picker index i stands for i * 10 seconds
                        String[] nums = new String[31];
                        // The 31 labels run "0", "10" … "300", matching the 0 to 30 range set
                        // below (max − min + 1 = 31 entries).
                        for (int i = 0; i < nums.length; i++) nums[i] = new Integer(i * 10).toString();

                        numberPicker.setMinValue(0);
                        numberPicker.setMaxValue(30);
                        numberPicker.setDisplayedValues(nums);
                        // No wrapping, so scrolling past 300 does not jump back to 0.
                        numberPicker.setWrapSelectorWheel(false);

                        // The spinner uses the same entries as the summary, so its position is the
                        // stored direction index.
                        directionSpinner.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.pref_step_direction_entries, android.R.layout.simple_spinner_dropdown_item));

                        SharedPreferences sharedPreferences = getSharedPreferences();
                        // Stored seconds become a picker index by integer division: 120 gives 12,
                        // and a value such as 125 would show as 12.
                        numberPicker.setValue(sharedPreferences.getInt("pref_time_offset_value", 0) / 10);
                        directionSpinner.setSelection(sharedPreferences.getInt("pref_time_offset_direction_value", 0));


                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Views are looked up again from the dialog, since onShow keeps no
                        // references to them.
                        NumberPicker numberPicker = (NumberPicker) dialog.getCustomView().findViewById(R.id.pref_step_num_picker);
                        Spinner directionSpinner = (Spinner) dialog.getCustomView().findViewById(R.id.pref_step_direction_spinner);

                        // Index back to seconds: 12 becomes 120.
                        offsetValue = numberPicker.getValue() * 10;
                        offsetDirection = directionSpinner.getSelectedItemPosition();
                        saveOffset();
                        StepPreference.this.dialog.dismiss();
                    }
                }).build();
        dialog.show();

        // The cast requires an Activity context.
        Utilities.resizeDialog((android.app.Activity) getContext(), dialog);
    }

    /**
     * On a positive result from the base class's own dialog path, it stores the current
     * offsetValue and offsetDirection.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // When the user selects "OK", persist the new value
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            saveOffset();
        }
    }

}
