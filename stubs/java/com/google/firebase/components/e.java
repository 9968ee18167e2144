// Stand-in for Firebase's component container (not served).
package com.google.firebase.components;

import java.util.Set;

public interface e {
    /** Every instance registered for the type. */
    <T> Set<T> b(Class<T> type);
}
