package pl.obsalix.iwamobilesdk.tracker;

/**
 * In WebSocketTransport this is called on the socket's thread, not the main thread.
 */
public interface MessageListener {

    /**
     * Handles message received from Collector.
     *
     * @param msg string message from Collector
     */
    void onMessage(String msg);
}
