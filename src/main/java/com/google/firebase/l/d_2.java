package com.google.firebase.l;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide registry of library versions. b() returns the single instance.
 */
public class d_2 {
    private static volatile d_2 c;
    private final Set<f_2> d = new HashSet<>();

    d_2() {
    }

    /**
     * Adds the library to the set that a() returns.
     */
    public void a(String name, String version) {
        synchronized (this.d) {
            this.d.add(new f_2(name, version));
        }
    }

    /**
     * A snapshot of the registered versions; later registrations do not change it.
     */
    public Set<f_2> a() {
        synchronized (this.d) {
            return Collections.unmodifiableSet(new HashSet<>(this.d));
        }
    }

    public static d_2 b() {
        d_2 instance = c;
        if (instance == null) {
            synchronized (d_2.class) {
                instance = c;
                if (instance == null) {
                    instance = new d_2();
                    c = instance;
                }
            }
        }
        return instance;
    }
}
