// Stand-in for betterpickers' radial time picker (served only for the pre-androidx support library):
// an androidx DialogFragment that shows a time picker with the given texts and theme and hands the
// picked hour and minute to its listener.
package com.codetroopers.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

public class RadialTimePickerDialogFragment extends DialogFragment {

    /** Receives the picked time. */
    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    public OnTimeSetListener onTimeSetListener;
    public int hourOfDay;
    public int minute;
    public boolean forced24hFormat;
    public String doneText;
    public String cancelText;
    public int styleResId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean is24Hour = forced24hFormat || DateFormat.is24HourFormat(getActivity());
        // This uses the platform TimePickerDialog, not the library's radial dial; both buttons are
        // handled by that dialog, so Done reports the picked time.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), styleResId,
                (view, hourOfDay, minute) -> onTimeSetListener.onTimeSet(hourOfDay, minute),
                this.hourOfDay, this.minute, is24Hour);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, doneText, dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, dialog);
        return dialog;
    }
}
