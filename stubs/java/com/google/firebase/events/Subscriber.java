// Stand-in for Firebase's subscriber interface.
package com.google.firebase.events;

import java.util.concurrent.Executor;

/**
 * Firebase's interface also has unsubscribe; this stub does not.
 */
public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
