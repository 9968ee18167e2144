/*
 * Builds a two-button AlertDialog on the hosting activity. The positive button opens the app's
 * store listing, built from its own package name, through ParasolUtils.openUrl, then puts
 * isAppRated true through pr's editor.
 */
package pl.obsalix.parasol.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import pl.obsalix.parasol.ParasolUtils;
import pl.obsalix.parasol.provider.AppPreferences;

/**
 * Asks the user to rate the app. "Rate" opens the store page and stops the dialog for good;
 * "later" only closes it.
 */
public class RateDialogFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
      .setMessage("Podoba Ci się aplikacja? Oceń ją w sklepie.")
      .setPositiveButton("Oceń", (dialog, which) -> {
        ParasolUtils.openUrl(getActivity(), "market://details?id=" + getActivity().getPackageName());
        // apply returns at once. The flag is set only on this positive path.
        AppPreferences.getInstance(getActivity()).pr.edit().putBoolean("isAppRated", true).apply();
      })
      .setNegativeButton("Później", null)
      .create();
  }
}
