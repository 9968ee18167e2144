// Stand-in for Firebase's global library-version registrar.
package com.google.firebase.platforminfo;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GlobalLibraryVersionRegistrar {
    private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();
    private final Set<LibraryVersion> versions = new LinkedHashSet<>();

    public static GlobalLibraryVersionRegistrar getInstance() {
        return INSTANCE;
    }

    public synchronized void registerVersion(String name, String version) {
        versions.add(LibraryVersion.create(name, version));
    }

    /** A copy of the registered versions. */
    public synchronized Set<LibraryVersion> getRegisteredVersions() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(versions));
    }
}
