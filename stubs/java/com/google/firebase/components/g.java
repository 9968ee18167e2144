// Stand-in for Firebase's component factory (not served).
package com.google.firebase.components;

public interface g<T> {
    T a(e container);
}
