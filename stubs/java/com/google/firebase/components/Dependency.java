// Stand-in for Firebase's component dependency: a set of every instance of a class.
package com.google.firebase.components;

public final class Dependency {
    private final Class<?> anInterface;

    private Dependency(Class<?> anInterface) {
        this.anInterface = anInterface;
    }

    /**
     * The only factory here; the real class also makes required and optional dependencies.
     */
    public static Dependency setOf(Class<?> anInterface) {
        return new Dependency(anInterface);
    }

    public Class<?> getInterface() {
        return anInterface;
    }
}
