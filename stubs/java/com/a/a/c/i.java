// Stand-in for the Crashlytics core kit (not served), under the names the app calls.
package com.a.a.c;

public class i {
    /** True when crash reporting is switched off. */
    public final boolean disabled;

    public i() {
        this(false);
    }

    i(boolean disabled) {
        this.disabled = disabled;
    }

    /** Core builder: a is "disabled". */
    public static class a_2 {
        public boolean a;

        public i a() {
            return new i(a);
        }
    }
}
