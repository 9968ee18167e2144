// Stand-in for the Crashlytics core kit (not served).
package com.crashlytics.android.core;

public class CrashlyticsCore {
    /** True when crash reporting is switched off. */
    public final boolean disabled;

    public CrashlyticsCore() {
        this(false);
    }

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {
        /**
         * A public field here; the real builder sets this through disabled(boolean).
         */
        public boolean disabled;

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
