package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Delivers events to handlers keyed by the event's class. Until a() runs, events are queued
 * instead of delivered.
 */
class q implements com.google.firebase.a.c, com.google.firebase.a.d {
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor>> a = new HashMap();
    private Queue<com.google.firebase.a.a_2<?>> b = new ArrayDeque();
    private final Executor c;

    q(Executor executor) {
        this.c = executor;
    }

    @Override
    public final void a(com.google.firebase.a.a_2<?> event) {
        com.google.android.gms.common.internal.o.a(event);
        synchronized(this) {
            // While the queue exists, delivery is deferred. a() later replays these events in
            // arrival order.
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }

         // The lock is released before handlers are scheduled, so a handler that publishes again
         // cannot deadlock here.
         for (Map.Entry<com.google.firebase.a.b_2<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(r.a(entry, event));
        }

    }

    private synchronized Set<Map.Entry<com.google.firebase.a.b_2<Object>, Executor>> b(com.google.firebase.a.a_2<?> event) {
        Map<com.google.firebase.a.b_2<Object>, Executor> handlers = this.a.get(event.a);
        // An unregistered class yields an empty set, so its events are dropped. The live
        // ConcurrentHashMap entry set is returned, so concurrent registrations may or may not be
        // seen.
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override
    public final synchronized <T> void a(Class<T> type, Executor executor, com.google.firebase.a.b_2<? super T> handler) {
        com.google.android.gms.common.internal.o.a(type);
        com.google.android.gms.common.internal.o.a(handler);
        com.google.android.gms.common.internal.o.a(executor);
        // Registering the same handler again replaces its executor rather than adding a second
        // entry.
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap());
        }

        ((ConcurrentHashMap)this.a.get(type)).put(handler, executor);
    }

    @Override
    public final <T> void a(Class<T> type, com.google.firebase.a.b_2<? super T> handler) {
        // Uses the executor given at construction.
        this.a(type, this.c, handler);
    }

    /**
     * Nulls the queue under the lock, then replays outside it, so replayed events go straight to
     * handlers. A second call does nothing.
     */
    final void a() {
        Queue pending = null;
        synchronized(this) {
            if (this.b != null) {
                pending = this.b;
                this.b = null;
            }
        }

        if (pending != null) {
            for (com.google.firebase.a.a_2<?> event : (Queue<com.google.firebase.a.a_2<?>>) pending) {
                this.a(event);
            }
        }

    }
}
