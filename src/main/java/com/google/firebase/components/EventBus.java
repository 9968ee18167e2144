/*
 * Routes each published event to the handlers registered for its exact class (the getType() key),
 * each handler running on the executor it was registered with. subscribe fills handlerMap under
 * this object's lock. publish either appends to pendingEvents or, once
 * enablePublishingAndFlushPending has nulled that queue, looks up the handlers and gives each
 * executor an EventDelivery. Both handlerMap and pendingEvents are guarded by the lock, but
 * handlers are scheduled outside it. A queued event reaches the handlers that are subscribed when
 * it is replayed, not those present when it was published.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Delivers events to handlers keyed by the event's class. Until enablePublishingAndFlushPending()
 * runs, events are queued instead of delivered.
 */
class EventBus implements Subscriber, Publisher {
    /**
     * The outer map is a plain HashMap, so every access to it holds this object's lock. The
     * per-class maps are concurrent, so their entry sets can still be iterated after the lock is
     * released.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap();
    /**
     * Non-null means publishing is not yet enabled. The shown code only ever sets it to null, so
     * once delivery starts it stays on.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque();
    private final Executor defaultExecutor;

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    @Override
    public final void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized(this) {
            // While the queue exists, delivery is deferred. enablePublishingAndFlushPending() later
            // replays these events in arrival order.
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }

         // The lock is released before handlers are scheduled, so a handler that publishes again
         // cannot deadlock here.
         for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // execute is called once per handler on the publishing thread. With a direct executor
            // such as Runnable::run, the handler has run before publish returns. Iteration follows
            // the concurrent map's order, not the order of registration.
            entry.getValue().execute(EventDelivery.create(entry, event));
        }

    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers = this.handlerMap.get(event.getType());
        // An unregistered class yields an empty set, so its events are dropped. The live
        // ConcurrentHashMap entry set is returned, so concurrent registrations may or may not be
        // seen.
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override
    public final synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // Registering the same handler again replaces its executor rather than adding a second
        // entry.
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap());
        }

        ((ConcurrentHashMap)this.handlerMap.get(type)).put(handler, executor);
    }

    @Override
    public final <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        // Uses the executor given at construction.
        this.subscribe(type, this.defaultExecutor, handler);
    }

    /**
     * Nulls the queue under the lock, then replays outside it, so replayed events go straight to
     * handlers. A second call does nothing.
     */
    final void enablePublishingAndFlushPending() {
        // Only one caller can take the queue, because the swap happens under the lock. A publish
        // from another thread after the swap delivers directly, so it may reach handlers before
        // older queued events are replayed.
        Queue<Event<?>> pending = null;
        synchronized(this) {
            if (this.pendingEvents != null) {
                pending = this.pendingEvents;
                this.pendingEvents = null;
            }
        }

        if (pending != null) {
            // Replaying through publish means each queued event is matched against the handlers
            // registered now; events whose class has no handler are dropped at this point.
            for (Event<?> event : pending) {
                this.publish(event);
            }
        }

    }
}
