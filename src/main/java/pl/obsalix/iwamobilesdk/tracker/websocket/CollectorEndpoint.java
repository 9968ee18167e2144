/*
 * Builds the collector address from the iwa.collector.scheme, host and port system properties,
 * falling back to wss, the default host and 8443, with the path fixed as collector.
 */
package pl.obsalix.iwamobilesdk.tracker.websocket;

import pl.obsalix.iwamobilesdk.tracker.EndpointUrl;

/**
 * Implementation of Collector endpoint config.
 *
 */
final class CollectorEndpoint extends EndpointUrl {
    CollectorEndpoint() {
        super(
                System.getProperty("iwa.collector.scheme", "wss"),                  // Scheme
                System.getProperty("iwa.collector.host", "collector.tracking.example"),  //Host
                System.getProperty("iwa.collector.port", "8443"),                   //Port
                "collector"             //Path
        );
    }
}
