/*
 * Builds comma-separated parameter fragments and the regulations URL. Only the language fragment
 * is added to the URL.
 */
package pl.obsalix.rodo;

import android.content.Context;

import java.util.Locale;

final class RodoLinkBuilder {

    private Context context;
    String colorCode = "2599b9";

    public RodoLinkBuilder(Context context) {
        this.context = context;
    }

    /**
     * Example: (true, false, true) gives ",checked,101".
     */
    static String buildCheckedParam(boolean first, boolean second, boolean third) {
        return ",checked," + (first? 1 : 0) + (second? 1 : 0) + (third? 1: 0);
    }

    final String buildColorParam() {
        return ",color," + colorCode;
    }

    final String buildLangParam() {
        // Returns ",lang,en" only when the stored flag is on and the device language is not
        // Polish, for example German.
        if (RodoPreferences.getInstance(context).shouldAdjustLang() && !Locale.getDefault().getLanguage().equals("pl")) {
            return ",lang,en";
        } else {
            return "";
        }
    }

    final String buildUrl() {
        return "https://terms.example/regulamin-aplikacje" + buildLangParam();
    }
}
