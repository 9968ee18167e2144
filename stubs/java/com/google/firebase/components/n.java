// Stand-in for Firebase's component dependency (not served): the class needed and its kind.
package com.google.firebase.components;

public final class n {
    public final Class<?> a;
    public final int b;

    public n(Class<?> type, int kind) {
        this.a = type;
        this.b = kind;
    }
}
