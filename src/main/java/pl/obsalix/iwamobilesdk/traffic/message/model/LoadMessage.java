/*
 * Describes an application load. The app id, name, version, app list and timestamp are set in the
 * constructor, while device and user details are held as objects and only flattened into the
 * Device_Info and User_Info strings when attachSession runs. Until then those two exposed fields
 * stay null, so attachSession has to be called before the message is serialized. getType reports
 * LOAD and isSessionEvent returns true.
 */
package pl.obsalix.iwamobilesdk.traffic.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.obsalix.iwamobilesdk.traffic.message.Message;
import pl.obsalix.iwamobilesdk.traffic.message.MessageType;

public final class LoadMessage extends BaseMessageData implements Message {

    @Expose
    @SerializedName("Msg_Type")
    private final String messageType;

    @Expose
    @SerializedName("App_ID")
    private final String appId;

    @Expose
    @SerializedName("App_Name")
    private final String appName;

    @Expose
    @SerializedName("App_Type")
    private final int appType;

    @Expose
    @SerializedName("App_Version")
    private final String appVersion;

    @Expose
    @SerializedName("App_List")
    private final String appList;

    @Expose
    @SerializedName("Device_Info")
    private String deviceInfoParams;

    @Expose
    @SerializedName("User_Info")
    private String userInfoParams;

    @Expose
    @SerializedName("Timestamp")
    private final long timestamp;

    /**
     * Kept out of serialization; its data travels only as the flattened deviceInfoParams string.
     */
    private transient DeviceInfo deviceInfo;

    private transient UserInfo userInfo;

    public LoadMessage(String appId, String appName, String appVersion, String appList, UserInfo userInfo, DeviceInfo deviceInfo) {
        super();
        messageType = MessageType.LOAD.name();
        this.appId = appId;
        this.appName = appName;
        // App_Type is the constant 3 for every load message and is not taken from the caller.
        this.appType = 3;
        this.appVersion = appVersion;
        this.appList = appList;
        this.deviceInfo = deviceInfo;
        this.userInfo = userInfo;
        timestamp = System.currentTimeMillis() / 1000;
    }

    @Override
    public void attachSession(SessionInfo sessionInfo) {
        super.attachSession(sessionInfo);
        deviceInfo.attachSession(sessionInfo);
        // Joins the device fields into key=value pairs separated by &, and floats are printed by
        // string concatenation, e.g. 420.0.
        deviceInfoParams = "System_Language=" + deviceInfo.language + "&System_Name=" + deviceInfo.systemName
                + "&System_Version=" + deviceInfo.systemVersion + "&System_Producer=" + deviceInfo.deviceModel
                + "&Device_Model=" + deviceInfo.producer + "&Device_Display_Xdpi=" + deviceInfo.xdpi
                + "&Device_Display_Ydpi=" + deviceInfo.ydpi + "&Device_Display_Px_Width=" + deviceInfo.pxWidth
                + "&Device_Display_Px_Height=" + deviceInfo.pxHeight;
        // The session has to be attached to userInfo before buildQuery runs, because buildQuery
        // reads the session's fields; reversing these two lines would dereference a null session.
        userInfo.attachSession(sessionInfo);
        userInfoParams = userInfo.buildQuery();
    }

    @Override
    public MessageType getType() {
        return MessageType.LOAD;
    }

    @Override
    public boolean isSessionEvent() {
        return true;
    }
}
