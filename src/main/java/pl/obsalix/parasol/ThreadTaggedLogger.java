package pl.obsalix.parasol;

/**
 * Prefixes every message with the thread name, for example "[main] text".
 */
final class ThreadTaggedLogger extends b.a.a_2.a_3 {
    @Override public final void a(final String tag, final String message) {
        com.a.a.a_2.a(tag, "[" + Thread.currentThread().getName() + "] "+message);
    }
}
