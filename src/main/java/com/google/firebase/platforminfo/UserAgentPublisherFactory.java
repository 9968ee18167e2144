/*
 * Singleton ComponentFactory that the component framework calls to build the publisher. Each call
 * passes the container's LibraryVersion set and the registrar singleton.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class UserAgentPublisherFactory implements ComponentFactory {
    /**
     * Holds no state, so one shared instance serves every request.
     */
    private static final UserAgentPublisherFactory INSTANCE = new UserAgentPublisherFactory();

    /**
     * Private, so INSTANCE, handed out by getInstance, is the only instance there is.
     */
    private UserAgentPublisherFactory() {
    }

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new DefaultUserAgentPublisher on each call from all registered library versions.
     */
    @Override
    public final Object create(ComponentContainer container) {
        return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }
}
