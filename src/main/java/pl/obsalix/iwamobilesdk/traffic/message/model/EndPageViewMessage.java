/*
 * Builds an end-of-page-view message that carries the time spent passed in by the caller, together
 * with a creation timestamp in seconds. getType reports END_PAGE_VIEW and isSessionEvent returns
 * false.
 */
package pl.obsalix.iwamobilesdk.traffic.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.obsalix.iwamobilesdk.traffic.message.Message;
import pl.obsalix.iwamobilesdk.traffic.message.MessageType;

public final class EndPageViewMessage extends BaseEvent implements Message {

    @Expose
    @SerializedName("Msg_Type")
    private final String messageType;

    @Expose
    @SerializedName("Timestamp")
    private final long timestamp;

    @Expose
    @SerializedName("Time_Spent")
    private long timeSpent;

    @Expose
    @SerializedName("Scroll")
    private int scroll;

    public EndPageViewMessage(long timeSpent) {
        super();
        messageType = MessageType.END_PAGE_VIEW.name();
        timestamp = System.currentTimeMillis() / 1000;
        this.timeSpent = timeSpent;
        // Every instance starts with Scroll at -100, and nothing in this class changes it
        // afterwards.
        this.scroll = -100;

        // Sets the tracked flag inherited from BaseEvent on every end-of-page-view message.
        tracked = true;
    }

    @Override
    public MessageType getType() {
        return MessageType.END_PAGE_VIEW;
    }

    @Override
    public boolean isSessionEvent() {
        return false;
    }
}
