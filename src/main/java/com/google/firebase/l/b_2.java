package com.google.firebase.l;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Stateless; a() always hands out the same instance, and each create call builds a new c_2 from
 * every registered f_2.
 */
final class b_2 implements ComponentFactory {
    private static final b_2 a = new b_2();

    private b_2() {
    }

    public static ComponentFactory a() {
        return a;
    }

    @Override
    public Object create(ComponentContainer container) {
        return new c_2(container.setOf(f_2.class), d_2.b());
    }
}
