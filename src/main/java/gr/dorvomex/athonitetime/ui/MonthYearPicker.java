/*
 * Builds both wheels every time but adds only the requested ones to the layout, so the getters
 * still work for a hidden wheel. build must run before show and before either getter, since it
 * creates the wheels and the dialog they use. The wheels live on this object, so the caller's
 * button callback reads the picked values through the same instance.
 */
package gr.dorvomex.athonitetime.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.Calendar;

/**
 * A dialog with a month and/or a year wheel, both starting at the current month and year. The
 * month is zero-based (0 is January). The years are limited to those the feast calculations
 * support (1583 to 4099).
 *
 * Usage: build(callback), then show(); the callback reads getSelectedMonth/getSelectedYear and
 * dismisses the dialog itself.
 */
public class MonthYearPicker {

    private static final int MIN_YEAR = 1583;
    private static final int MAX_YEAR = 4099;

    private final MainActivity activity;
    private final boolean showMonth;
    private final boolean showYear;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;
    private MaterialDialog dialog = null;

    public MonthYearPicker(MainActivity activity, boolean showMonth, boolean showYear) {
        this.activity = activity;
        this.showMonth = showMonth;
        this.showYear = showYear;
    }

    public MaterialDialog build(MaterialDialog.ButtonCallback callback) {
        Calendar now = Calendar.getInstance();

        monthPicker = new NumberPicker(activity);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // NumberPicker needs at least twelve month names here, one for each value from 0 to 11.
        monthPicker.setDisplayedValues(TimeUtils.getMonthsArr(activity));
        monthPicker.setValue(now.get(Calendar.MONTH));
        // Keeps the keyboard from opening on the wheels' text fields.
        monthPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        yearPicker = new NumberPicker(activity);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        // Without wrapping, scrolling stops at 1583 or 4099 instead of jumping to the other end.
        yearPicker.setWrapSelectorWheel(false);
        // With wrapping off, NumberPicker clamps a current year outside 1583 to 4099 to the
        // nearest limit.
        yearPicker.setValue(now.get(Calendar.YEAR));
        yearPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        params.setMargins(16, 0, 16, 0);
        if (showMonth) {
            layout.addView(monthPicker, params);
        }
        if (showYear) {
            layout.addView(yearPicker, params);
        }

        // The month title is used whenever the month wheel is shown, even when the year wheel is
        // shown with it.
        dialog = new MaterialDialog.Builder(activity)
                .title(showMonth ? R.string.pick_month : R.string.pick_year)
                .customView(layout, false)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .autoDismiss(false)
                .callback(callback)
                .build();
        return dialog;
    }

    /**
     * When the month wheel is hidden, this still returns the current month that build set.
     */
    public int getSelectedMonth() {
        return monthPicker.getValue();
    }

    public int getSelectedYear() {
        return yearPicker.getValue();
    }

    /**
     * Only valid after build, which creates the dialog; the resize runs once the dialog is
     * showing.
     */
    public void show() {
        dialog.show();
        Utilities.resizeDialog(activity, dialog);
    }
}
