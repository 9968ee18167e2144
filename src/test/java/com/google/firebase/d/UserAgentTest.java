package com.google.firebase.d;

import org.junit.Test;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class UserAgentTest {

    @Test
    public void publisherJoinsLibraryVersionsThenTheRegistrars() {
        com.google.firebase.components.b_2<g> component = b_2.b();
        assertEquals(g.class, component.a);
        assertEquals(e.class, component.b.iterator().next().a);

        com.google.firebase.components.e container = new com.google.firebase.components.e() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Set<T> b(Class<T> type) {
                return (Set<T>) new LinkedHashSet<>(List.of(new e("fire-core", "19.3.0"), new e("fire-iid", "20.1.5")));
            }
        };
        g publisher = component.c.a(container);
        assertEquals("fire-core/19.3.0 fire-iid/20.1.5", publisher.a());
        d.b().a("kotlin", "1.9.22");
        assertEquals("fire-core/19.3.0 fire-iid/20.1.5 kotlin/1.9.22", publisher.a());
    }
}
