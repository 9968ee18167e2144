// Stand-in for Firebase's component description (not served): the interface it provides, its
// dependencies and its factory.
package com.google.firebase.components;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class b_2<T> {
    public final Class<T> a;
    public final Set<n> b;
    public final g<T> c;

    private b_2(Class<T> type, Set<n> dependencies, g<T> factory) {
        this.a = type;
        this.b = Collections.unmodifiableSet(dependencies);
        this.c = factory;
    }

    public static <T> a_2<T> a(Class<T> type) {
        return new a_2<>(type);
    }

    /** Builder: a(n) adds a dependency, a(g) sets the factory, a() builds. */
    public static final class a_2<T> {
        private final Class<T> type;
        private final Set<n> dependencies = new LinkedHashSet<>();
        private g<T> factory;

        private a_2(Class<T> type) {
            this.type = type;
        }

        public a_2<T> a(n dependency) {
            dependencies.add(dependency);
            return this;
        }

        public a_2<T> a(g<T> componentFactory) {
            factory = componentFactory;
            return this;
        }

        public b_2<T> a() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new b_2<>(type, dependencies, factory);
        }
    }
}
