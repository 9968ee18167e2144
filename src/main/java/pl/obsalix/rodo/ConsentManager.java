/*
 * Decides whether the consent screen (RodoActivity) has to be shown, based on the chosen consent
 * type and the three stored consent flags, and starts it either for a result or as a settings
 * view. The first call to getInstance creates a single shared instance. Callers set its public
 * listener and consentType fields directly. showIfRequired and getConsentType fall back to
 * INT_PARTNERS_ANALYTICS while consentType is null. The flags are read through the RodoPreferences
 * singleton, so both classes share one preferences file.
 */
package pl.obsalix.rodo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ConsentManager {

    private static volatile ConsentManager instance;

    /**
     * Double-checked locking on a volatile field, so other threads never see a half-built
     * instance. The application context of the first call is kept for good, and later contexts are
     * ignored.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConsentManager.class) {
                if (instance == null) {
                    instance = new ConsentManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when it launched the screen. INT_PARTNERS_ANALYTICS needs all three flags
     * set, while ANALYTICS and POCZTA_INT need only the third. With fresh preferences, the second
     * flag defaults to false, so under the default type the screen opens and true is returned.
     */
    public static boolean showIfRequired(Activity activity, int colorRes) {
        if (getInstance(activity).getConsentType() == ConsentType.INT_PARTNERS_ANALYTICS) {
            RodoPreferences prefs = RodoPreferences.getInstance(activity);
            boolean thirdProviderAllowed = prefs.isThirdChecked();
            boolean firstProviderAllowed = prefs.isFirstChecked();
            boolean intAnalyticsAllowed = prefs.isSecondChecked();

            if (!(thirdProviderAllowed && firstProviderAllowed && intAnalyticsAllowed)) {
                startForResult(activity, colorRes);
                return true;
            }
        } else if (getInstance(activity).getConsentType() == ConsentType.ANALYTICS || getInstance(activity).getConsentType() == ConsentType.POCZTA_INT) {
            RodoPreferences prefs = RodoPreferences.getInstance(activity);
            boolean thirdProviderAllowed = prefs.isThirdChecked();

            if (!thirdProviderAllowed) {
                startForResult(activity, colorRes);
                return true;
            }
        }

        return false;
    }

    /**
     * The extras tell RodoActivity to open without the settings view, to use the given color
     * resource, and that a result is expected. The caller's onActivityResult receives request code
     * 9999.
     */
    private static void startForResult(Activity activity, int colorRes) {
        Intent intent = new Intent(activity, RodoActivity.class);
        intent.putExtra("show_settings_key", false);
        intent.putExtra("view_color_key", colorRes);
        intent.putExtra("is_started_for_result", true);
        activity.startActivityForResult(intent, 9999);
    }

    /**
     * Uses the same extras with the settings view on and uses plain startActivity, so the caller
     * gets no result back.
     */
    public static void openSettings(Activity activity, int colorRes) {
        Intent intent = new Intent(activity, RodoActivity.class);
        intent.putExtra("show_settings_key", true);
        intent.putExtra("view_color_key", colorRes);
        intent.putExtra("is_started_for_result", false);
        activity.startActivity(intent);
    }

    /**
     * Always the application context taken in the constructor, never the Activity passed in.
     */
    Context context;
    public RodoCallback listener;
    /**
     * Public and mutable. Null is allowed and is read as INT_PARTNERS_ANALYTICS.
     */
    public ConsentType consentType;

    private ConsentManager(Context context) {
        // Keeping the application context means the static instance does not hold on to the first
        // Activity after it is destroyed.
        this.context = context.getApplicationContext();
    }

    public final boolean isThirdChecked() {
        return RodoPreferences.getInstance(context).isThirdChecked();
    }

    public final String getRegulationUrl() {
        return new RodoLinkBuilder(context).buildUrl();
    }

    final ConsentType getConsentType() {
        return consentType == null ? ConsentType.INT_PARTNERS_ANALYTICS : consentType;
    }

    public enum ConsentType {
        INT_PARTNERS_ANALYTICS(1), ANALYTICS(2), POCZTA_INT(3);

        int code;

        ConsentType(int code) {
            this.code = code;
        }
    }
}
