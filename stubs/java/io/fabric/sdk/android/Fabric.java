// Stand-in for Fabric's entry point (not served): it keeps the kits the app starts with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Fabric {
    public static volatile List<Kit> kits = Collections.emptyList();

    public static void with(Context context, Kit... startKits) {
        // Only stores the kits; the real with initializes them and returns Fabric.
        kits = Collections.unmodifiableList(Arrays.asList(startKits));
    }
}
