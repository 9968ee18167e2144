/*
 * getInstance builds one instance from the application context on the first call and returns it
 * afterwards. sendFirebaseEvent spreads a three-string array into a Bundle. sendGemiusEvent builds
 * and sends a new audience event on every call and shares no state with the rest.
 */
package pl.obsalix.parasol.analytics;

import android.content.Context;
import android.os.Bundle;

import com.gemius.sdk.audience.BaseEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's events to Firebase Analytics and its page views to Gemius. An event is
 * {category, action, label}; the options events carry their state label at index 1.
 */
public class TrafficAnalytics {

  public static final String[] appOpenEvent = {"aplikacja", "otwarcie", "start"};
  public static final String[] optionsNotifyRain = {"opcje", "wlacz", "powiadamiaj_o_deszczu"};
  public static final String[] optionsReminder8h = {"opcje", "wlacz", "przypomnij_po_8h"};
  public static final String[] optionsReminder12h = {"opcje", "wlacz", "przypomnij_po_12h"};
  public static final String[] optionsWeekday = {"opcje", "wlacz", "dzien_tygodnia"};

  private static TrafficAnalytics instance;
  private final FirebaseAnalytics firebaseAnalytics;

  /**
   * synchronized, so two simultaneous first calls cannot build two instances. The application
   * context is used so the static field holds no activity.
   */
  public static synchronized TrafficAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new TrafficAnalytics(context.getApplicationContext());
    }
    return instance;
  }

  private TrafficAnalytics(Context context) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  /**
   * The array needs at least three elements, or an ArrayIndexOutOfBoundsException is thrown. The
   * category is also used as the event name, so appOpenEvent is logged under the name aplikacja.
   */
  public void sendFirebaseEvent(String[] event) {
    Bundle params = new Bundle();
    params.putString("category", event[0]);
    params.putString("action", event[1]);
    params.putString("label", event[2]);
    firebaseAnalytics.logEvent(event[0], params);
  }

  public void sendGemiusEvent(Context context, String scriptIdentifier, BaseEvent.EventType eventType) {
    new BaseEvent(context, scriptIdentifier, eventType).sendEvent();
  }
}
