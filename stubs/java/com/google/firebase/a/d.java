// Stand-in for Firebase's publisher interface (not served).
package com.google.firebase.a;

public interface d {
    void a(a_2<?> event);
}
