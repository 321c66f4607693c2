package com.google.firebase.l;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements h_2 {
    private final String a;
    private final d_2 b;

    /**
     * The joined string is built once here, so later changes to versions are not reflected in a().
     */
    c_2(Set<f_2> versions, d_2 registrar) {
        this.a = a(versions);
        this.b = registrar;
    }

    // Joins the entries as "a/b", separated by single spaces.
    private static String a(Set<f_2> versions) {
        StringBuilder builder = new StringBuilder();
        Iterator<f_2> iterator = versions.iterator();

        while (iterator.hasNext()) {
            f_2 version = iterator.next();
            builder.append(version.a());
            builder.append('/');
            builder.append(version.b());
            // No trailing space. An empty set gives an empty string, and the order follows the
            // set's iterator.
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }

        return builder.toString();
    }

    public static Component<h_2> b() {
        Component.Builder<h_2> builder = Component.builder(h_2.class);
        builder.add(Dependency.setOf(f_2.class));
        builder.factory(b_2.a());
        return builder.build();
    }

    @Override
    public String a() {
        // The second part is rebuilt on every call and added after one space. It is left out when
        // empty, so no trailing space appears.
        return this.b.a().isEmpty() ? this.a : this.a + " " + a(this.b.a());
    }
}
