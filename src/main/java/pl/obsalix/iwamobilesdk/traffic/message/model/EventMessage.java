/*
 * Builds a custom event message from a category plus action, label and value strings, which are
 * serialized as ec0 to ec3 with a seconds timestamp. Session_ID and Event_Data are public and are
 * not set in the constructor. getType reports EVENT and isSessionEvent returns false.
 */
package pl.obsalix.iwamobilesdk.traffic.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.obsalix.iwamobilesdk.traffic.message.Message;
import pl.obsalix.iwamobilesdk.traffic.message.MessageType;

public final class EventMessage extends BaseEvent implements Message {

    @Expose
    @SerializedName("Msg_Type")
    private final String messageType;

    @Expose
    @SerializedName("Timestamp")
    private final long timestamp;

    @Expose
    @SerializedName("ec0")
    private final String eventCategory;

    @Expose
    @SerializedName("ec1")
    private String eventAction;

    @Expose
    @SerializedName("ec2")
    private String eventLabel;

    @Expose
    @SerializedName("ec3")
    private String eventValue;

    @Expose
    @SerializedName("Session_ID")
    public String sessionId;

    @Expose
    @SerializedName("Event_Data")
    public String eventData;

    public EventMessage(String eventCategory, String... eventData) {
        super();
        messageType = MessageType.EVENT.name();
        timestamp = System.currentTimeMillis() / 1000;
        this.eventCategory = eventCategory;
        // The varargs must hold at least three entries: fewer throws
        // ArrayIndexOutOfBoundsException, a null array throws NullPointerException, and any
        // entries past the third are ignored.
        this.eventAction = eventData[0];
        this.eventLabel = eventData[1];
        this.eventValue = eventData[2];

        tracked = true;
    }

    @Override
    public MessageType getType() {
        return MessageType.EVENT;
    }

    @Override
    public boolean isSessionEvent() {
        return false;
    }
}
