/*
 * Lists playback actions, each paired with the lowercase string that getAction returns; HEARTBEAT
 * uses the short form "hb".
 */
package pl.obsalix.iwamobilesdk.traffic;

/**
 * All possible actions during stream playback
 *
 */
public enum StreamAction {
    INIT("init"),
    READY("ready"),
    STARTED("started"),
    PLAY("play"),
    SEEK("seek"),
    PAUSE("pause"),
    ENDED("ended"),
    UNLOAD("unload"),
    HEARTBEAT("hb"),
    ;

    private final String action;

    StreamAction(String action) {
        this.action = action;
    }

    public final String getAction() {
        return action;
    }
}
