package com.google.firebase.d;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

public final class b_2 implements g {
    private final String a;
    private final d b;

    b_2(Set<e> userAgents, d provider) {
        // The constructor set is formatted once. Only the provider's entries are re-read on each
        // call.
        this.a = a(userAgents);
        this.b = provider;
    }

    @Override
    public final String a() {
        if (b.a().isEmpty()) {
            return a;
        } else {
            return a + " " + a(b.a());
        }
    }

    /**
     * Joins a()/b() pairs with single spaces and no trailing space. Two entries give "p/1 q/2".
     */
    private static String a(Set<e> entries) {
        StringBuilder string = new StringBuilder();
        Iterator iterator = entries.iterator();

        while(iterator.hasNext()) {
            e entry = (e)iterator.next();
            string.append(entry.a());
            string.append('/');
            string.append(entry.b());
            if (iterator.hasNext()) {
                string.append(' ');
            }
        }

        return string.toString();
    }

    public static com.google.firebase.components.b_2<g> b() {
        return com.google.firebase.components.b_2.a(g.class).a(new n(e.class, 2)).a(c.a()).a();
    }
}
