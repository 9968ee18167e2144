// Stand-in for the Crashlytics Answers kit (not served); it holds no state.
package com.crashlytics.android.answers;

/**
 * Has no methods at all, unlike the real kit, which logs events.
 */
public class Answers {
}
