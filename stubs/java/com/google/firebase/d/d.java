// Stand-in for Firebase's global library-version registrar (not served).
package com.google.firebase.d;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class d {
    private static final d INSTANCE = new d();
    private final Set<e> versions = new LinkedHashSet<>();

    public static d b() {
        return INSTANCE;
    }

    public synchronized void a(String name, String version) {
        versions.add(new e(name, version));
    }

    /** A copy of the registered versions. */
    public synchronized Set<e> a() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(versions));
    }
}
