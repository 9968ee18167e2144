// Stand-in for the Crashlytics Beta kit (not served); it holds no state.
package com.crashlytics.android.beta;

public class Beta {
}
