// Stand-in for a Play services measurement class (not served under this name); the code only
// holds instances of it.
package com.google.android.gms.c.f;

public class mb {
}
