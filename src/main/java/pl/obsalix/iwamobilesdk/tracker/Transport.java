/*
 * Contract for the collector link: connect opens the link, and send hands over one Message and
 * reports whether it was accepted.
 */
package pl.obsalix.iwamobilesdk.tracker;

import pl.obsalix.iwamobilesdk.traffic.message.Message;

/**
 * Connection to the collector.
 */
public interface Transport {

    void connect();

    /**
     * @return false when the message could not be queued for sending
     */
    boolean send(Message msg);
}
