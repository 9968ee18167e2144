/*
 * Seven constants. They travel by name, so renaming one changes what the collector receives.
 */
package pl.obsalix.iwamobilesdk.traffic.message;

/**
 * Message types, sent and read by name as "Msg_Type".
 */
public enum MessageType {
    LOAD,
    PAGE_VIEW,
    END_PAGE_VIEW,
    EVENT,
    ALIVE,
    ACK_LOAD,
    ACK_PAGE_VIEW
}
