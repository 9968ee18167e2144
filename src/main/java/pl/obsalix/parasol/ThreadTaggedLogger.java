package pl.obsalix.parasol;

import timber.log.Timber;

/**
 * Prefixes every message with the thread name, for example "[main] text".
 */
final class ThreadTaggedLogger extends Timber.Tree {
    @Override protected final void log(final int priority, final String tag, final String message, final Throwable t) {
        com.a.a.a_2.a(tag, "[" + Thread.currentThread().getName() + "] "+message);
    }
}
