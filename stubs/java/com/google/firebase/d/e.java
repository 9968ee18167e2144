// Stand-in for Firebase's library version (not served): a() is the name, b() the version.
package com.google.firebase.d;

public final class e {
    private final String name;
    private final String version;

    public e(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String a() {
        return name;
    }

    public String b() {
        return version;
    }
}
