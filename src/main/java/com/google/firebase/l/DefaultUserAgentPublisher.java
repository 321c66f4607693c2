package com.google.firebase.l;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final String versionsUserAgent;
    private final GlobalLibraryVersionRegistrar registrar;

    /**
     * The joined string is built once here, so later changes to versions are not reflected in
     * getUserAgent().
     */
    DefaultUserAgentPublisher(Set<LibraryVersion> versions, GlobalLibraryVersionRegistrar registrar) {
        this.versionsUserAgent = toUserAgent(versions);
        this.registrar = registrar;
    }

    // Joins the entries as "a/b", separated by single spaces.
    private static String toUserAgent(Set<LibraryVersion> versions) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> iterator = versions.iterator();

        while (iterator.hasNext()) {
            LibraryVersion version = iterator.next();
            builder.append(version.getLibraryName());
            builder.append('/');
            builder.append(version.getVersion());
            // No trailing space. An empty set gives an empty string, and the order follows the
            // set's iterator.
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }

        return builder.toString();
    }

    public static Component<UserAgentPublisher> component() {
        Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(DefaultUserAgentPublisherFactory.getInstance());
        return builder.build();
    }

    @Override
    public String getUserAgent() {
        // The second part is rebuilt on every call and added after one space. It is left out when
        // empty, so no trailing space appears.
        return this.registrar.getRegisteredVersions().isEmpty() ? this.versionsUserAgent
                : this.versionsUserAgent + " " + toUserAgent(this.registrar.getRegisteredVersions());
    }
}
