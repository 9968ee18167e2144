// Stand-in for the Crashlytics Beta kit (not served); it holds no state.
package com.a.a.b;

public class c {
}
