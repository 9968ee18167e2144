/*
 * Wraps a message with its type and the epoch-millisecond time the event object was created.
 */
package pl.obsalix.iwamobilesdk;

import pl.obsalix.iwamobilesdk.traffic.message.Message;
import pl.obsalix.iwamobilesdk.traffic.message.MessageType;

public final class TrackedEvent {
    private MessageType eventType;
    public Message event;
    private long timestamp;

    public TrackedEvent(Message message) {
        event = message;
        eventType = message.getType();
        timestamp = System.currentTimeMillis();
    }
}
