/*
 * Hosts the consent screen. onCreate reads intent extras and stored consent flags, picks one of
 * three Mode values for RodoView, and builds the page URL by appending the checked flags, button
 * colour and language parameters. RodoView reports back through RodoListener, and accept, dismiss
 * and the error dialog's close button each end in closeRodo. Resume and pause are passed on to
 * ConsentManager's listener, keyed by this instance's hash code.
 */
package pl.obsalix.rodo;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class RodoActivity extends AppCompatActivity implements RodoListener {

  private boolean showSettings = false;
  private RodoView rodoView;
  private AlertDialog errorDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_pl_obsalix_rodosdk_rodo);
    rodoView = findViewById(R.id.pl_obsalix_rodosdk_rodoContentView);
    // This is assigned before any loadPage call, because RodoView calls the listener without a
    // null check when a page fails or a button is used.
    rodoView.listener = this;

    ConsentManager.getInstance(this).listener.onAccepted();

    RodoLinkBuilder urlManager = new RodoLinkBuilder(this);

    int colorResId = R.color.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor;
    boolean startedForResult = false;

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // When extras are present, the settings screen is the default; with no extras at all,
      // showSettings stays false.
      showSettings = extras.getBoolean("show_settings_key", true);
      colorResId = extras.getInt("view_color_key", R.color.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor);
      startedForResult = extras.getBoolean("is_started_for_result", false);
    }

    // A bad resource id is logged and the default colour is used, so the screen still opens.
    try {
      rodoView.acceptButton.setBackgroundResource(colorResId);
    } catch (Resources.NotFoundException e) {
      Log.e("RODO_SDK_ERROR", "Invalid format of color. Please use R.color.name");
      colorResId = R.color.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor;
      rodoView.acceptButton.setBackgroundResource(colorResId);
    }

    // The colour resource is read as text for the URL: e.g. "#ff3366cc" loses the "#" to become
    // "ff3366cc", then loses its first two characters to give "3366cc"; a six-digit colour is used
    // as it is.
    String colorString = getResources().getString(colorResId);
    if (colorString.startsWith("#")) {
      colorString = colorString.substring(1, colorString.length());
    }
    // drop the alpha part of an AARRGGBB color
    if (colorString.length() == 8) {
      urlManager.colorCode = colorString.substring(2, colorString.length());
    } else {
      urlManager.colorCode = colorString;
    }
    Log.d("RODO_URL_MANAGER", "setColor: " + urlManager.colorCode);

    RodoPreferences preferences = RodoPreferences.getInstance(this);

    // The result is set before any user action, so a caller that asked for a result gets RESULT_OK
    // however the screen is closed.
    if (startedForResult) {
      setResult(RESULT_OK);
    }

    if (showSettings) {
      rodoView.setMode(Mode.SETTINGS);

      boolean firstChecked = preferences.isFirstChecked();
      boolean secondChecked = preferences.isSecondChecked();
      boolean thirdChecked = preferences.isThirdChecked();

      ConsentManager.ConsentType userType = ConsentManager.getInstance(this).getConsentType();

      String checkedParam = RodoLinkBuilder.buildCheckedParam(firstChecked, secondChecked, thirdChecked);
      String colorParam = urlManager.buildColorParam();
      String typeParam = ",type," + userType.code;

      String url = "https://privacy.example/app/cookies/privacy-policy" + checkedParam + ",app,android" + colorParam + typeParam;

      String langParam = urlManager.buildLangParam();
      url = url + langParam;

      rodoView.loadPage(url);

    } else if (preferences.prefs.getBoolean("is_checkbox_changed", false)) {
      rodoView.setMode(Mode.CHECKBOX_CHANGED);

      String checkedParam;

      boolean firstChecked = preferences.isFirstChecked();
      boolean secondChecked = preferences.isSecondChecked();
      boolean thirdChecked = preferences.isThirdChecked();

      ConsentManager.ConsentType userType = ConsentManager.getInstance(this).getConsentType();

      // Only this consent type sends all three stored flags; for any other type the first two are
      // sent as true and only the third comes from storage.
      if (userType == ConsentManager.ConsentType.INT_PARTNERS_ANALYTICS) {
        checkedParam =
          RodoLinkBuilder.buildCheckedParam(firstChecked, secondChecked, thirdChecked);
      } else {
        checkedParam =
          RodoLinkBuilder.buildCheckedParam(true, true, thirdChecked);
      }

      String url = "https://privacy.example/app/cookies/privacy-policy-action" + checkedParam;

      url = url + ",app,android"
        + urlManager.buildColorParam()
        + urlManager.buildLangParam();

      rodoView.loadPage(url);
    } else {
      rodoView.setMode(Mode.SPLASH);

      String url =
        "https://privacy.example/app/cookies/splash2,app,android" +
        urlManager.buildColorParam() +
        urlManager.buildLangParam();

      rodoView.loadPage(url);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // hashCode identifies this activity instance, so the listener can match each shown event with
    // its closed event.
    ConsentManager.getInstance(this).listener.onViewShown(hashCode());
  }

  @Override
  public void onPause() {
    super.onPause();
    ConsentManager.getInstance(this).listener.onViewClosed(hashCode());
  }

  @Override
  public void onBackPressed() {
    // In settings mode, back walks the web history and closes the screen when no history is left;
    // in the other modes, back only walks the history and never closes the screen.
    if (showSettings) {
      if (rodoView != null) {
        if (rodoView.canGoBack()) {
          rodoView.goBack();
        } else {
          closeRodo();
        }
      } else {
          closeRodo();
      }
    } else if (rodoView != null) {
      rodoView.goBack();
    }
  }

  @Override
  public final void onAccepted() {
    closeRodo();
  }

  @Override
  public final void onDismissed() {
    closeRodo();
  }

  @Override
  public final void onLoadFailed() {
    if (isFinishing()) return;

    // The dialog is built once and reused, so repeated failures show the same dialog again rather
    // than stacking new ones.
    if (errorDialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setTitle(R.string.pl_obsalix_rodosdk_rodo_oops);
      builder.setMessage(R.string.pl_obsalix_rodosdk_rodo_alterDialogContentText);

      DialogInterface.OnClickListener posClick = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
          if (rodoView != null) {
            dialog.dismiss();
            // Retry reloads the address that RodoView.loadPage stored in url.
            rodoView.loadPage(rodoView.url);
          } else {
            closeRodo();
          }
        }
      };

      builder.setPositiveButton(R.string.pl_obsalix_rodosdk_rodo_tryAgain, posClick);

      DialogInterface.OnClickListener negClick = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
          closeRodo();
        }
      };

      builder.setNegativeButton(R.string.pl_obsalix_rodosdk_rodo_close, negClick);

      errorDialog = builder.create();
      errorDialog.show();
    } else {
      if (!errorDialog.isShowing()) errorDialog.show();
    }
  }

  /**
   * Both accept and dismiss end here, so ConsentManager's listener receives onDismissed before
   * finish in either case.
   */
  final void closeRodo() {
    ConsentManager.getInstance(this).listener.onDismissed();
    finish();
  }

  /**
   * Int constants used in place of an enum and compared directly by RodoView.setMode, onClick and
   * close; values() returns a copy, so callers cannot change ENUM_VALUES.
   */
  static final class Mode {

    protected Mode() {}

    public static final int SPLASH           = 1;
    public static final int SETTINGS         = 2;
    public static final int CHECKBOX_CHANGED = 3;

    private static final int[] ENUM_VALUES = {
      SPLASH,
      SETTINGS,
      CHECKBOX_CHANGED
    };

    public static int[] values() {
      return ENUM_VALUES.clone();
    }
  }
}
