package com.google.android.gms.measurement.a;

import com.google.android.gms.c.f.mb;

/**
 * Stores the passed instance as-is; null is not checked here.
 */
public final class a_2 {
    private final mb a;

    public a_2(mb measurement) {
        this.a = measurement;
    }
}
