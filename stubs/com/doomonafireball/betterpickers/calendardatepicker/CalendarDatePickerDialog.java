package com.doomonafireball.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Stand-in for betterpickers' CalendarDatePickerDialog: an androidx DialogFragment around the
 * platform DatePickerDialog. The listener receives the date picked (month from 0). The flag says
 * whether the date is in the old calendar, and the title says which calendar it is.
 */
public class CalendarDatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener mListener;

    public static CalendarDatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
                                                       int dayOfMonth, boolean oldCalendar) {
        CalendarDatePickerDialog dialog = new CalendarDatePickerDialog();
        dialog.mListener = listener;
        Bundle args = new Bundle();
        args.putIntArray("date", new int[]{year, monthOfYear, dayOfMonth});
        args.putBoolean("oldCalendar", oldCalendar);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] date = requireArguments().getIntArray("date");
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, day) -> {
            if (mListener != null) {
                mListener.onDateSet(this, year, month, day);
            }
        }, date[0], date[1], date[2]);
        dialog.setTitle(requireArguments().getBoolean("oldCalendar") ? "Παλαιό ημερολόγιο" : "Νέο ημερολόγιο");
        return dialog;
    }
}
