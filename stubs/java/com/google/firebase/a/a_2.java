// Stand-in for Firebase's event (the library's siblings are not served): a payload and its class.
package com.google.firebase.a;

public class a_2<T> {
    /** The event's class; handlers subscribe to it. */
    public final Class<T> a;
    public final T b;

    public a_2(Class<T> type, T payload) {
        this.a = type;
        this.b = payload;
    }
}
