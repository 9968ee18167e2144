/*
 * Builds a page-view message that records the page name, title, both referrers, the first-visit
 * time, optional coordinates and a seconds timestamp that also serves as the current-visit time.
 * When the app was just launched, the message also sets Continue and the inherited tracked flag.
 * getType reports PAGE_VIEW and isSessionEvent returns true.
 */
package pl.obsalix.iwamobilesdk.traffic.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.obsalix.iwamobilesdk.traffic.message.Message;
import pl.obsalix.iwamobilesdk.traffic.message.MessageType;

public final class PageViewMessage extends BaseEvent implements Message {

    @Expose
    @SerializedName("Msg_Type")
    private final String messageType;

    @Expose
    @SerializedName("Timestamp")
    private final long timestamp;

    @Expose
    @SerializedName("App_Visit_Curr_Timestamp")
    private long currentVisitTimestamp;

    @Expose
    @SerializedName("App_Visit_First_Timestamp")
    private long firstVisitTimestamp;

    @Expose
    @SerializedName("Page_Name")
    private String pageName;

    @Expose
    @SerializedName("Title")
    private String title;

    @Expose
    @SerializedName("Refferer")
    private String referrer;

    @Expose
    @SerializedName("App_Visit_Referer")
    private String visitReferer;

    @Expose
    @SerializedName("Continue")
    private Integer continueFlag;

    @Expose
    @SerializedName("Longitude")
    private final Integer longitude;

    @Expose
    @SerializedName("Latitude")
    private final Integer latitude;

    @Expose
    @SerializedName("PageView")
    private boolean pageViewFlag;

    public PageViewMessage(long firstVisitTimestamp, String pageName, String title, String referrer, String visitReferer, boolean appWasJustLaunched, Double longitude, Double latitude) {
        super();
        messageType = MessageType.PAGE_VIEW.name();
        timestamp = System.currentTimeMillis() / 1000;
        // Copied from timestamp, so the two fields always hold the same second.
        currentVisitTimestamp = timestamp;
        this.firstVisitTimestamp = firstVisitTimestamp;
        this.pageName = pageName;
        this.title = title;
        this.referrer = referrer;
        this.visitReferer = visitReferer;
        // Continue is 1 only on a just-launched page view and is null otherwise, and only that
        // case sets tracked.
        this.continueFlag = (appWasJustLaunched ? 1 : null);
        if (appWasJustLaunched) tracked = true;
        // coordinates are sent as integers scaled by 10^6
        this.longitude = longitude==null ? null : (int)(longitude*Math.pow(10, 6));
        // A null coordinate stays null. Otherwise the int cast truncates toward zero, so 52.5
        // becomes 52,500,000, and the extreme of 180 degrees gives 180,000,000, which still fits
        // in an int.
        this.latitude = latitude==null ? null : (int)(latitude*Math.pow(10, 6));
        // PageView is true on every instance.
        this.pageViewFlag = true;
    }

    @Override
    public MessageType getType() {
        return MessageType.PAGE_VIEW;
    }

    @Override
    public boolean isSessionEvent() {
        return true;
    }
}
