/*
 * Turns one system property into a boolean by calling SystemProperties.get through reflection,
 * because that class is hidden from the public SDK.
 */
package pl.obsalix.iwamobilesdk.appinfo;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (as set with "adb shell setprop").
 */
public final class PropertyReader {

    /**
     * True for "true" or "1"; false when the property is unset or cannot be read.
     */
    public static boolean getBoolean(String key) {
        try {
            // If the class or method cannot be found, as off Android, the exception lands in the
            // catch and the result is false.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // The match is exact and case-sensitive, so "TRUE" or "yes" give false.
            return "true".equals(value) || "1".equals(value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }
}
