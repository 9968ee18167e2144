// Stand-in for betterpickers' radial time picker (served only for the pre-androidx support library),
// under the names the app calls: an androidx DialogFragment that shows a time picker with the given
// texts and theme and hands the picked hour and minute to its listener.
package com.codetroopers.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class e extends DialogFragment {

    /** Receives the picked time. */
    public interface c {
        void a(int hourOfDay, int minute);
    }

    /** af listener, aj hour, ak minute, am forced 24-hour mode, ah ok text, ai cancel text, al theme. */
    public c af;
    public int aj;
    public int ak;
    public boolean am;
    public String ah;
    public String ai;
    public int al;

    /** Shows the dialog. */
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean is24Hour = am || DateFormat.is24HourFormat(getActivity());
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), al,
                (view, hourOfDay, minute) -> af.a(hourOfDay, minute), aj, ak, is24Hour);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ah, dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ai, dialog);
        return dialog;
    }
}
