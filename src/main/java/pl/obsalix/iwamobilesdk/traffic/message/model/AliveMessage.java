/*
 * Builds a heartbeat-style message whose Msg_Type and Timestamp are fixed when it is created.
 * getType reports ALIVE and isSessionEvent returns false.
 */
package pl.obsalix.iwamobilesdk.traffic.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.obsalix.iwamobilesdk.traffic.message.Message;
import pl.obsalix.iwamobilesdk.traffic.message.MessageType;

public final class AliveMessage extends BaseEvent implements Message {

    @Expose
    @SerializedName("Msg_Type")
    private final String messageType;

    @Expose
    @SerializedName("Timestamp")
    private final long timestamp;

    public AliveMessage() {
        super();
        messageType = MessageType.ALIVE.name();
        // Whole seconds since the epoch: integer division drops the milliseconds, so 12,345 ms
        // becomes 12.
        timestamp = System.currentTimeMillis() / 1000;
    }

    @Override
    public MessageType getType() {
        return MessageType.ALIVE;
    }

    @Override
    public boolean isSessionEvent() {
        return false;
    }
}
