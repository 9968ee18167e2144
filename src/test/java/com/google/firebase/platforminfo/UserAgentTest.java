/*
 * Builds DefaultUserAgentPublisher through its Component. It checks the declared interface and
 * dependency, then the user-agent string before and after a registrar entry is added.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;

import org.junit.Test;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class UserAgentTest {

    @Test
    public void publisherJoinsLibraryVersionsThenTheRegistrars() {
        Component<UserAgentPublisher> component = DefaultUserAgentPublisher.component();
        assertEquals(Set.of(UserAgentPublisher.class), component.getProvidedInterfaces());
        assertEquals(LibraryVersion.class, component.getDependencies().iterator().next().getInterface());

        // The container returns a LinkedHashSet, so the two versions keep insertion order in the
        // expected string. It ignores the requested type.
        ComponentContainer container = new ComponentContainer() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Set<T> setOf(Class<T> type) {
                return (Set<T>) new LinkedHashSet<>(List.of(LibraryVersion.create("fire-core", "19.3.0"), LibraryVersion.create("fire-iid", "20.1.5")));
            }
        };
        UserAgentPublisher publisher = component.getFactory().create(container);
        assertEquals("fire-core/19.3.0 fire-iid/20.1.5", publisher.getUserAgent());
        // The registrar is a process-wide singleton, so this entry remains for later tests in the
        // same JVM.
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("kotlin", "1.9.22");
        assertEquals("fire-core/19.3.0 fire-iid/20.1.5 kotlin/1.9.22", publisher.getUserAgent());
    }
}
