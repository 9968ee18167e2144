// Stand-in for the Crashlytics Answers kit (not served); it holds no state.
package com.a.a.a;

public class a_2 {
}
