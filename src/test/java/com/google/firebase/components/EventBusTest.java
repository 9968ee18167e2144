package com.google.firebase.components;

import com.google.firebase.a.a_2;
import com.google.firebase.a.b_2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventBusTest {

    private final List<String> got = new ArrayList<>();
    private final b_2<String> handler = event -> got.add(event.b);

    @Test
    public void queuesUntilStartedThenDeliversByClass() {
        q bus = new q(Runnable::run);
        bus.a(String.class, handler);
        bus.a(new a_2<>(String.class, "first"));
        bus.a(new a_2<>(Integer.class, 7));
        bus.a(new a_2<>(String.class, "second"));
        assertTrue(got.isEmpty());

        bus.a();
        assertEquals(List.of("first", "second"), got);
        bus.a(new a_2<>(String.class, "third"));
        assertEquals(List.of("first", "second", "third"), got);
        bus.a();
        assertEquals(3, got.size());
    }

    @Test
    public void subscribingAgainReplacesTheExecutor() {
        q bus = new q(Runnable::run);
        bus.a();
        List<Runnable> held = new ArrayList<>();
        bus.a(String.class, handler);
        bus.a(String.class, held::add, handler);
        bus.a(new a_2<>(String.class, "later"));
        assertTrue(got.isEmpty());
        assertEquals(1, held.size());
        held.get(0).run();
        assertEquals(List.of("later"), got);
    }
}
