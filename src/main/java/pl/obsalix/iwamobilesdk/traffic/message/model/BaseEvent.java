/*
 * Gson model base for tracked events. pageViewId is marked @Expose and is written under the key
 * PageView_ID. tracked stays off the wire and only marks state on this side.
 */
package pl.obsalix.iwamobilesdk.traffic.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base for tracked events. pageViewId is left for callers to set.
 */
public abstract class BaseEvent {

    @Expose
    @SerializedName("PageView_ID")
    public String pageViewId;

    /**
     * Transient, so it is never serialized. False by default, and subclasses set it to true when
     * needed.
     */
    public transient boolean tracked;

    public BaseEvent() {
        super();
        tracked = false;
    }
}
