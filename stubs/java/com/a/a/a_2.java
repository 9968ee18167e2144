// Stand-in for the Crashlytics kit (Crashlytics/Fabric is not served), under the names the app calls.
// Crash reporting is not rebuilt: log lines go to Logcat.
package com.a.a;

import android.util.Log;

public class a_2 extends a.a.a.a.i {
    public final com.a.a.a.a_2 answers;
    public final com.a.a.b.c beta;
    public final com.a.a.c.i core;

    public a_2(com.a.a.a.a_2 answers, com.a.a.b.c beta, com.a.a.c.i core) {
        this.answers = answers;
        this.beta = beta;
        this.core = core;
    }

    /** Crash log line. */
    public static void a(String tag, String message) {
        Log.d(tag, message);
    }

    /** Kit builder: a answers, b beta, c core, d the deprecated core builder. */
    public static class a_3 {
        public com.a.a.a.a_2 a;
        public com.a.a.b.c b;
        public com.a.a.c.i c;
        public com.a.a.c.i.a_2 d;
    }
}
