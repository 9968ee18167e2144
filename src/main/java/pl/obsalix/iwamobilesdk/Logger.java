/*
 * Debug logging through Timber, enabled only when the "debug.iwa" property reads true at class
 * load.
 */
package pl.obsalix.iwamobilesdk;

import pl.obsalix.iwamobilesdk.appinfo.PropertyReader;
import timber.log.Timber;

public final class Logger {
    private static boolean debugEnabled = PropertyReader.getBoolean("debug.iwa");

    public static void log(String format, Object... args) {
        if (!debugEnabled) return;

        Timber.d(format, args);
    }
}
