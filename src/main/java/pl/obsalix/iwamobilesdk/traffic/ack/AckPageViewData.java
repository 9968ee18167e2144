/*
 * Gson model for the collector's ACK_PAGE_VIEW reply. pageViewId is public because TrafficManager
 * reads it and attaches it to later tracked events, while the other fields appear only in
 * toString.
 */
package pl.obsalix.iwamobilesdk.traffic.ack;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AckPageViewData {

    //Timestamp
    @SerializedName("Timestamp")
    @Expose
    private long timestamp;

    //Msg_Type
    @SerializedName("Msg_Type")
    @Expose
    private String msgType;

    //PageView_ID
    @SerializedName("PageView_ID")
    @Expose
    public String pageViewId;

    //Global_UID
    @SerializedName("Global_UID")
    @Expose
    private String globalUid;

    @Override
    public String toString() {
        return "msgType: " + msgType + ", timestamp: " + timestamp + ", pageViewId: " + pageViewId
            + ", globalUID: " + globalUid;
    }
}
