/*
 * Wraps one private SharedPreferences file that holds the consent flags and a few marker flags.
 * All access goes through a lazily created singleton. Each setter writes one key with apply(), so
 * the disk write happens in the background while later reads in this process already see the new
 * value. getBoardKey and getEnableKey map the consent type and the three flags to string keys.
 */
package pl.obsalix.rodo;

import android.content.Context;
import android.content.SharedPreferences;

class RodoPreferences {

    private static volatile RodoPreferences instance;

    /**
     * Uses the same double-checked locking as ConsentManager. The preferences file is opened with
     * the first context passed in, and later contexts are ignored.
     */
    public static RodoPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (RodoPreferences.class) {
                if (instance == null) {
                    instance = new RodoPreferences(context);
                }
            }
        }
        return instance;
    }

    SharedPreferences prefs;

    private RodoPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        prefs = context.getSharedPreferences("rodo_preferences", Context.MODE_PRIVATE);
    }

    public final void setAcceptClicked() {
        prefs.edit().putBoolean("accept_clicked", true).apply();
    }

    public final boolean isFirstChecked() {
        // The defaults differ: first and third read as true until written, and second reads as
        // false. This default state is what showIfRequired treats as incomplete under
        // INT_PARTNERS_ANALYTICS.
        return prefs.getBoolean("first_checked", true);
    }

    public final void setFirstChecked(boolean firstChecked) {
        prefs.edit().putBoolean("first_checked", firstChecked).apply();
    }

    public final boolean isSecondChecked() {
        return prefs.getBoolean("second_checked", false);
    }

    public final void setSecondChecked(boolean secondChecked) {
        prefs.edit().putBoolean("second_checked", secondChecked).apply();
    }

    public final boolean isThirdChecked() {
        return prefs.getBoolean("third_checked", true);
    }

    public final void setThirdChecked(boolean thirdChecked) {
        prefs.edit().putBoolean("third_checked", thirdChecked).apply();
    }

    /**
     * These marker setters only ever write true, and nothing shown here reads those keys back.
     */
    public final void setRemindLaterClicked() {
        prefs.edit().putBoolean("remind_later_clicked", true).apply();
    }

    public final void setFirstTimeDisplay() {
        prefs.edit().putBoolean("first_time_display", true).apply();
    }

    final boolean shouldAdjustLang() {
        return prefs.getBoolean("should_adjust_lang", false);
    }

    /**
     * For INT_PARTNERS_ANALYTICS, each combination with at least one flag off gets its own key.
     * For example, fresh defaults (third true, first true, second false) give "plansza-brak-part".
     * Any other type always gets "plansza-brak-dane", whatever the flags are.
     */
    public final String getBoardKey(ConsentManager.ConsentType consentType) {
        if (consentType == ConsentManager.ConsentType.INT_PARTNERS_ANALYTICS) {
            if (!isThirdChecked() && !isFirstChecked() && !isSecondChecked()) {
                return "plansza-brak-int_part_dane";
            } else if (isThirdChecked() && !isFirstChecked() && !isSecondChecked()) {
                return "plansza-brak-int_part";
            } else if (!isThirdChecked() && isFirstChecked() && !isSecondChecked()) {
                return "plansza-brak-part_dane";
            } else if (!isThirdChecked() && !isFirstChecked() && isSecondChecked()) {
                return "plansza-brak-int_dane";
            } else if (isThirdChecked() && isFirstChecked() && !isSecondChecked()) {
                return "plansza-brak-part";
            } else if (isThirdChecked() && !isFirstChecked() && isSecondChecked()) {
                return "plansza-brak-int";
            } else if (!isThirdChecked() && isFirstChecked() && isSecondChecked()) {
                return "plansza-brak-dane";
            }
        } else {
            return "plansza-brak-dane";
        }
        // Reached only for INT_PARTNERS_ANALYTICS with all three flags on, since no branch above
        // matches that combination.
        return "";
    }

    /**
     * Has the same branch structure as getBoardKey, but with the "wlacz" prefix. With the fresh
     * defaults it returns "wlacz-brak-part". Changes to one mapping need matching changes in the
     * other.
     */
    public final String getEnableKey(ConsentManager.ConsentType consentType) {
        if (consentType == ConsentManager.ConsentType.INT_PARTNERS_ANALYTICS) {
            if (!isThirdChecked() && !isFirstChecked() && !isSecondChecked()) {
                return "wlacz-brak-int_part_dane";
            } else if (isThirdChecked() && !isFirstChecked() && !isSecondChecked()) {
                return "wlacz-brak-int_part";
            } else if (!isThirdChecked() && isFirstChecked() && !isSecondChecked()) {
                return "wlacz-brak-part_dane";
            } else if (!isThirdChecked() && !isFirstChecked() && isSecondChecked()) {
                return "wlacz-brak-int_dane";
            } else if (isThirdChecked() && isFirstChecked() && !isSecondChecked()) {
                return "wlacz-brak-part";
            } else if (isThirdChecked() && !isFirstChecked() && isSecondChecked()) {
                return "wlacz-brak-int";
            } else if (!isThirdChecked() && isFirstChecked() && isSecondChecked()) {
                return "wlacz-brak-dane";
            }
        } else {
            return "wlacz-brak-dane";
        }
        // Like getBoardKey, this is reached only when all three flags are on under
        // INT_PARTNERS_ANALYTICS.
        return "";
    }
}
