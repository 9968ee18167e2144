/*
 * Base for message parts that hold a SessionInfo, set through attachSession and marked transient
 * so serialization skips it.
 */
package pl.obsalix.iwamobilesdk.traffic.message.model;

public abstract class BaseMessageData {

    transient SessionInfo sessionInfo;

    public BaseMessageData() {
        super();
    }

    public void attachSession(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }
}
