/*
 * Tests EventBus with a direct executor, so delivery happens inside publish. They show that queued
 * events replay in order and by class, that a second flush does nothing, and that subscribing
 * again swaps the executor.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventBusTest {

    private final List<String> got = new ArrayList<>();
    private final EventHandler<String> handler = event -> got.add(event.getPayload());

    @Test
    public void queuesUntilStartedThenDeliversByClass() {
        EventBus bus = new EventBus(Runnable::run);
        bus.subscribe(String.class, handler);
        bus.publish(new Event<>(String.class, "first"));
        // No handler exists for Integer, so this event is queued and then dropped at replay.
        bus.publish(new Event<>(Integer.class, 7));
        bus.publish(new Event<>(String.class, "second"));
        assertTrue(got.isEmpty());

        bus.enablePublishingAndFlushPending();
        assertEquals(List.of("first", "second"), got);
        bus.publish(new Event<>(String.class, "third"));
        assertEquals(List.of("first", "second", "third"), got);
        bus.enablePublishingAndFlushPending();
        assertEquals(3, got.size());
    }

    @Test
    public void subscribingAgainReplacesTheExecutor() {
        EventBus bus = new EventBus(Runnable::run);
        // Publishing is enabled first, so the publish below delivers instead of queueing.
        bus.enablePublishingAndFlushPending();
        List<Runnable> held = new ArrayList<>();
        bus.subscribe(String.class, handler);
        // held::add stores the Runnable instead of running it, which shows that this registration
        // replaced the direct executor.
        bus.subscribe(String.class, held::add, handler);
        bus.publish(new Event<>(String.class, "later"));
        assertTrue(got.isEmpty());
        assertEquals(1, held.size());
        held.get(0).run();
        assertEquals(List.of("later"), got);
    }
}
