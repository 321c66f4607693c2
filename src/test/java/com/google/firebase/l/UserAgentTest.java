package com.google.firebase.l;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/** The user-agent publisher as firebase-components builds it from c_2.b(): its own versions, then the registrar's. */
public class UserAgentTest {

    @Test
    public void joinsRegisteredVersionsWithSingleSpaces() {
        h_2 publisher = new ComponentRuntime(Runnable::run, Collections.emptyList(), c_2.b(),
                Component.intoSet(new f_2("fire-core", "19.3.0"), f_2.class),
                Component.intoSet(new f_2("fire-android", "35"), f_2.class)).get(h_2.class);

        String own = publisher.a();
        assertEquals(new HashSet<>(Arrays.asList("fire-core/19.3.0", "fire-android/35")), new HashSet<>(Arrays.asList(own.split(" ", -1))));

        d_2.b().a("kotlin", e_2.a());
        assertEquals(own + " kotlin/" + kotlin.KotlinVersion.CURRENT, publisher.a());
    }
}
