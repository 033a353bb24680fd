/*
 * Shows the platform TimePickerDialog, not betterpickers' own radial clock view.
 */
package com.doomonafireball.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Stand-in for betterpickers' RadialTimePickerDialog: an androidx DialogFragment around the
 * platform TimePickerDialog, in 24-hour or AM/PM form; the listener receives the time picked.
 */
public class RadialTimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute);
    }

    private OnTimeSetListener mListener;

    public static RadialTimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
                                                     boolean is24HourMode) {
        RadialTimePickerDialog dialog = new RadialTimePickerDialog();
        dialog.mListener = listener;
        Bundle args = new Bundle();
        args.putIntArray("time", new int[]{hourOfDay, minute});
        args.putBoolean("is24HourMode", is24HourMode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] time = requireArguments().getIntArray("time");
        return new TimePickerDialog(requireContext(), (view, hourOfDay, minute) -> {
            if (mListener != null) {
                mListener.onTimeSet(this, hourOfDay, minute);
            }
        }, time[0], time[1], requireArguments().getBoolean("is24HourMode"));
    }
}
