// Stand-in for the Crashlytics kit (Crashlytics/Fabric is not served).
// Crash reporting is not rebuilt: log lines go to Logcat.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public final Answers answers;
    public final Beta beta;
    public final CrashlyticsCore core;

    public Crashlytics(Answers answers, Beta beta, CrashlyticsCore core) {
        this.answers = answers;
        this.beta = beta;
        this.core = core;
    }

    /** Crash log line. */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** Kit builder; coreBuilder is the deprecated way to give the core. */
    public static class Builder {
        /**
         * Unlike the real builder, this one has only public fields and no build method.
         */
        public Answers answers;
        public Beta beta;
        public CrashlyticsCore core;
        public CrashlyticsCore.Builder coreBuilder;
    }
}
