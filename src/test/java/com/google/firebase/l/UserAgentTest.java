/*
 * Builds a ComponentRuntime from the default user-agent publisher and two library versions
 * contributed into a set, then checks the published user agent.
 */
package com.google.firebase.l;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/** The user-agent publisher as firebase-components builds it from DefaultUserAgentPublisher.component(): its own versions, then the registrar's. */
public class UserAgentTest {

    @Test
    public void joinsRegisteredVersionsWithSingleSpaces() {
        UserAgentPublisher publisher = new ComponentRuntime(Runnable::run, Collections.emptyList(), DefaultUserAgentPublisher.component(),
                Component.intoSet(new LibraryVersion("fire-core", "19.3.0"), LibraryVersion.class),
                Component.intoSet(new LibraryVersion("fire-android", "35"), LibraryVersion.class)).get(UserAgentPublisher.class);

        String own = publisher.getUserAgent();
        // Compared as sets, so the order of the two entries does not matter. Splitting with limit
        // -1 keeps empty pieces, so an extra or trailing space would appear as an empty entry and
        // fail.
        assertEquals(new HashSet<>(Arrays.asList("fire-core/19.3.0", "fire-android/35")), new HashSet<>(Arrays.asList(own.split(" ", -1))));

        // A version registered with the global registrar afterwards must come after the
        // components' own versions, joined by exactly one space.
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("kotlin", KotlinDetector.detectVersion());
        assertEquals(own + " kotlin/" + kotlin.KotlinVersion.CURRENT, publisher.getUserAgent());
    }
}
