/*
 * Gson model for the collector's ACK_LOAD reply. SerializedName maps each JSON key to a field, and
 * toString joins the fields for logging. The Expose marks only matter to a Gson configured to
 * require them.
 */
package pl.obsalix.iwamobilesdk.traffic.ack;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AckLoadData {

    //Timestamp
    @SerializedName("Timestamp")
    @Expose
    private long timestamp;

    //Msg_Type
    @SerializedName("Msg_Type")
    @Expose
    private String msgType;

    //Global_UID
    @SerializedName("Global_UID")
    @Expose
    private String globalUid;

    //Reload
    @SerializedName("Reload")
    @Expose
    private String reload;


    @Override
    public String toString() {
        return "msgType: " + msgType + ", timestamp: " + timestamp + ", reload: " + reload
            + ", globalUID: " + globalUid;
    }
}
