package com.google.firebase.d;

final class c implements com.google.firebase.components.g {
    /**
     * Holds no state, so one shared instance serves every request.
     */
    private static final c a = new c();

    private c() {
    }

    public static com.google.firebase.components.g a() {
        return a;
    }

    /**
     * Builds a new b_2 on each call from all registered e entries.
     */
    @Override
    public final Object a(com.google.firebase.components.e container) {
        return new b_2(container.b(e.class), d.b());
    }
}
