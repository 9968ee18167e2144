/*
 * Forwards every Timber log line to Crashlytics under its tag, prefixed with the calling thread's
 * name in brackets.
 */
package pl.obsalix.parasol;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

final class ThreadTaggedLogger extends Timber.Tree {
    @Override protected final void log(final int priority, final String tag, final String message, final Throwable t) {
        Crashlytics.log(tag, "[" + Thread.currentThread().getName() + "] "+message);
    }
}
