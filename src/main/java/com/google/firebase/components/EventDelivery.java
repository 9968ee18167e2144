/*
 * Runnable carrying one handler-map entry and one event. run casts the entry's key to EventHandler
 * and calls handle with the event; the entry's executor value is not used here.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

final class EventDelivery implements Runnable {
    private final Map.Entry entry;
    private final Event event;

    private EventDelivery(Map.Entry entry, Event event) {
        this.entry = entry;
        this.event = event;
    }

    public static Runnable create(Map.Entry entry, Event event) {
        return new EventDelivery(entry, event);
    }

    @Override
    public final void run() {
        ((EventHandler)this.entry.getKey()).handle(this.event);
    }
}
