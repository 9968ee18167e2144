/*
 * Combines a WebView and an accept button into the consent screen. The host sets listener, calls
 * setMode to shape the button and log a display event, then calls loadPage. The page calls back
 * through the MobileAppConnector JavaScript bridge into close, remindMeLater and changeCheckbox.
 * Each path writes consent flags or click markers to RodoPreferences, sends a traffic event when
 * ConsentManager's listener is set, and ends by calling onAccepted or onDismissed on this view's
 * listener.
 */
package pl.obsalix.rodo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

class RodoView extends RelativeLayout implements View.OnClickListener {

  private WebView webView;
  Button acceptButton;

  private Context context;
  private RodoPreferences prefs;
  /**
   * Holds one of the RodoActivity.Mode constants; it decides what the button and the page's close
   * call do.
   */
  private int mode;
  /**
   * This is read once in initViews, so a later change to ConsentManager's consent type reaches
   * only views created afterwards.
   */
  private ConsentManager.ConsentType userType;
  RodoListener listener;
  String url;

  public RodoView(Context context) {
    super(context);
    this.context = context;
    initViews();
  }

  public RodoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initViews();
  }

  public RodoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initViews();
  }

  private void initViews() {
    prefs = RodoPreferences.getInstance(context);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.pl_obsalix_rodosdk_rodo_view, this);
    acceptButton = findViewById(R.id.acceptButton);
    webView = findViewById(R.id.contentWebView);
    acceptButton.setOnClickListener(this);
    userType = ConsentManager.getInstance(context).getConsentType();
  }

  /**
   * A value other than the three Mode constants is stored but leaves the button as inflated.
   */
  public final void setMode(int newMode) {
    mode = newMode;

    if (mode == RodoActivity.Mode.SPLASH) {
      showAcceptState();
    } else
    if (mode == RodoActivity.Mode.SETTINGS) {
      showSettingsState();
    } else
    if (mode == RodoActivity.Mode.CHECKBOX_CHANGED) {
      showTurnOnState();
    }
  }

  private void showAcceptState() {
    acceptButton.setVisibility(View.VISIBLE);
    acceptButton.setText(R.string.pl_obsalix_rodosdk_rodo_accept_regulations);

    prefs.setFirstTimeDisplay();

    if (ConsentManager.getInstance(context).listener != null) {
      ConsentManager.getInstance(context).listener.onTrafficAction(
        "rodo",
        "wyswietlenie",
        "plansza_po_splashu"
      );
    }
  }

  private void showSettingsState() {
    acceptButton.setVisibility(View.GONE);
    if (ConsentManager.getInstance(context).listener != null) {
      ConsentManager.getInstance(context).listener.onTrafficAction(
        "rodo",
        "wyswietlenie",
        "ustawienia_prywatnosci"
      );
    }
  }

  private void showTurnOnState() {
    acceptButton.setVisibility(View.VISIBLE);
    acceptButton.setText(R.string.pl_obsalix_rodosdk_rodo_turn_on_regulations);

    // The event label depends on the consent type, through prefs.getBoardKey.
    if (ConsentManager.getInstance(context).listener != null) {
      ConsentManager.getInstance(context).listener.onTrafficAction(
        "rodo",
        "wyswietlenie",
        prefs.getBoardKey(userType)
      );
    }
  }

  /**
   * Each call stores the address for a retry, enables JavaScript, registers the bridge again and
   * installs a new WebViewClient before loading.
   */
  public final void loadPage(String urlAddr) {
    url = urlAddr;
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(this, "MobileAppConnector");
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
        return true;
      }

      @Override
      public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // This also fires for failed subresources; only the page itself brings up the error dialog.
        if (request.isForMainFrame()) {
          listener.onLoadFailed();
        }
      }

      @Override
      public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (request.isForMainFrame()) {
          listener.onLoadFailed();
        }
      }

      @Override
      public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base WebViewClient cancels the load on an SSL error, and the failure is reported for
        // any frame, unlike the two handlers above.
        super.onReceivedSslError(view, handler, error);
        listener.onLoadFailed();
      }
    });

    webView.loadUrl(urlAddr);
  }

  @Override
  public void onClick(View v) {
    if (v == acceptButton) {
      // Only SPLASH and CHECKBOX_CHANGED treat a button press as acceptance.
      if (mode == RodoActivity.Mode.SPLASH || mode == RodoActivity.Mode.CHECKBOX_CHANGED) {
        handleAccept(true);
      }
    }
  }

  /**
   * clicked is false when the page's close triggers acceptance, so no click event is logged on top
   * of the x_akceptacja event that close has already sent.
   */
  private void handleAccept(boolean clicked) {
    if (ConsentManager.getInstance(context).listener != null && clicked) {
      if (mode == RodoActivity.Mode.SPLASH) {
        ConsentManager.getInstance(context).listener.onTrafficAction(
          "rodo",
          "klik",
          "zaakceptuj"
        );
      } else {
        ConsentManager.getInstance(context).listener.onTrafficAction(
          "rodo",
          "klik",
          prefs.getEnableKey(userType)
        );
      }
    }

    // SPLASH records an accept click; CHECKBOX_CHANGED, the only other mode that reaches here,
    // records a remind-later click.
    if (mode == RodoActivity.Mode.SPLASH) {
      prefs.setAcceptClicked();
    } else {
      prefs.setRemindLaterClicked();
    }

    // INT_PARTNERS_ANALYTICS turns all three consent flags on; any other type turns on only the
    // third.
    if (userType == ConsentManager.ConsentType.INT_PARTNERS_ANALYTICS) {
      prefs.setThirdChecked(true);
      prefs.setFirstChecked(true);
      prefs.setSecondChecked(true);
    } else {
      prefs.setThirdChecked(true);
    }

    listener.onAccepted();
  }

  @JavascriptInterface
  public void close() {
    if (ConsentManager.getInstance(context).listener != null || mode == RodoActivity.Mode.SPLASH) {
      // With no ConsentManager listener no click is logged: splash mode still records the
      // acceptance, and every other mode dismisses.
      switch (mode) {
        case RodoActivity.Mode.SETTINGS:
          ConsentManager.getInstance(context).listener.onTrafficAction(
            "rodo",
            "klik",
            "x-polityka_prywatnosci"
          );
          break;

        case RodoActivity.Mode.CHECKBOX_CHANGED:
          ConsentManager.getInstance(context).listener.onTrafficAction(
            "rodo",
            "klik",
            "x-plansza_po_wyl"
          );
          break;

        case RodoActivity.Mode.SPLASH:
          if (ConsentManager.getInstance(context).listener != null) {
            ConsentManager.getInstance(context).listener.onTrafficAction(
              "rodo",
              "klik",
              "x_akceptacja"
            );
          }

          handleAccept(false);
          return;

        default:
          return;
      }
    }

    listener.onDismissed();
  }

  @JavascriptInterface
  public void remindMeLater() {
    // Stores the remind-later marker directly under its raw key, then dismisses.
    prefs.prefs.edit().putBoolean("remind_later_clicked", true).apply();

    if (ConsentManager.getInstance(context).listener != null) {
      ConsentManager.getInstance(context).listener.onTrafficAction(
        "rodo",
        "klik",
        "na_pozniej"
      );
    }

    listener.onDismissed();
  }

  @JavascriptInterface
  public void changeCheckbox(int checkbox, boolean newValue) {
    prefs.prefs.edit().putBoolean("is_checkbox_changed", true).apply();

    if (checkbox == 0) {
      if (ConsentManager.getInstance(context).listener != null) {
        ConsentManager.getInstance(context).listener.onTrafficAction(
          "rodo",
          "klik",
          "obsalix"
        );
      }
      prefs.setFirstChecked(newValue);
    } else if (checkbox == 1) {
      if (ConsentManager.getInstance(context).listener != null) {
        ConsentManager.getInstance(context).listener.onTrafficAction(
          "rodo",
          "klik",
          "partner"
        );
      }
      prefs.setSecondChecked(newValue);
    } else if (checkbox == 2) {
      if (ConsentManager.getInstance(context).listener != null) {
        ConsentManager.getInstance(context).listener.onTrafficAction(
          "rodo",
          "klik",
          "dane_analityczne"
        );
      }
      prefs.setThirdChecked(newValue);
    }
  }

  /**
   * goBack relies on this check, so it does nothing when there is no history.
   */
  public final boolean canGoBack() {
    return webView != null && webView.canGoBack();
  }

  public final void goBack() {
    if (canGoBack()) {
      webView.goBack();
    }
  }
}
