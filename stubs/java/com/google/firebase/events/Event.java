// Stand-in for Firebase's event: a payload and its class.
package com.google.firebase.events;

public class Event<T> {
    private final Class<T> type;
    private final T payload;

    public Event(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    /** The event's class; handlers subscribe to it. */
    public Class<T> getType() {
        return type;
    }

    public T getPayload() {
        return payload;
    }
}
