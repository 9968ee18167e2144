/*
 * Holds one mb instance in a final field, set once by the constructor and kept for the object's
 * lifetime.
 */
package com.google.android.gms.measurement.api;

import com.google.android.gms.c.f.mb;

/**
 * Stores the passed instance as-is; null is not checked here.
 */
public final class AppMeasurementSdk {
    private final mb measurement;

    public AppMeasurementSdk(mb measurement) {
        this.measurement = measurement;
    }
}
