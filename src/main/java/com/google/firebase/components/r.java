package com.google.firebase.components;

import java.util.Map;

final class r implements Runnable {
    private final Map.Entry a;
    private final com.google.firebase.a.a_2 b;

    private r(Map.Entry entry, com.google.firebase.a.a_2 event) {
        this.a = entry;
        this.b = event;
    }

    public static Runnable a(Map.Entry entry, com.google.firebase.a.a_2 event) {
        return new r(entry, event);
    }

    @Override
    public final void run() {
        ((com.google.firebase.a.b_2)this.a.getKey()).a(this.b);
    }
}
