/*
 * Contract for collector messages: each one reports its MessageType and whether it is a session
 * event.
 */
package pl.obsalix.iwamobilesdk.traffic.message;

/**
 * A message sent to the collector. A session event makes TrafficManager hold back what follows
 * until the collector replies.
 */
public interface Message {
    MessageType getType();

    boolean isSessionEvent();
}
