/*
 * Builds a user-agent string from library name/version pairs. The constructor formats the injected
 * LibraryVersion set once, and getUserAgent appends whatever the GlobalLibraryVersionRegistrar
 * holds at call time. component() declares the set dependency and names UserAgentPublisherFactory,
 * which supplies both constructor arguments.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public final class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final String userAgent;
    private final GlobalLibraryVersionRegistrar provider;

    DefaultUserAgentPublisher(Set<LibraryVersion> userAgents, GlobalLibraryVersionRegistrar provider) {
        // The constructor set is formatted once. Only the provider's entries are re-read on each
        // call.
        this.userAgent = toUserAgent(userAgents);
        this.provider = provider;
    }

    @Override
    public final String getUserAgent() {
        // With an empty registrar the cached string is returned unchanged. With cached "a/1" and a
        // registrar holding b/2, the two parts are joined by one space, giving "a/1 b/2".
        if (provider.getRegisteredVersions().isEmpty()) {
            return userAgent;
        } else {
            return userAgent + " " + toUserAgent(provider.getRegisteredVersions());
        }
    }

    /**
     * Joins name/version pairs with single spaces and no trailing space. Two entries give "p/1 q/2".
     */
    private static String toUserAgent(Set<LibraryVersion> entries) {
        StringBuilder string = new StringBuilder();
        Iterator<LibraryVersion> iterator = entries.iterator();

        while(iterator.hasNext()) {
            LibraryVersion entry = iterator.next();
            string.append(entry.getLibraryName());
            string.append('/');
            string.append(entry.getVersion());
            if (iterator.hasNext()) {
                string.append(' ');
            }
        }

        return string.toString();
    }

    public static Component<UserAgentPublisher> component() {
        return Component.builder(UserAgentPublisher.class).add(Dependency.setOf(LibraryVersion.class)).factory(UserAgentPublisherFactory.getInstance()).build();
    }
}
