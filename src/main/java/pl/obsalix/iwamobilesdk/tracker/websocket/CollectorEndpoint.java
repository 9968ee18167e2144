package pl.obsalix.iwamobilesdk.tracker.websocket;

import pl.obsalix.iwamobilesdk.tracker.EndpointUrl;

/**
 * Implementation of Collector endpoint config.
 *
 */
final class CollectorEndpoint extends EndpointUrl {
    CollectorEndpoint() {
        super(
                "wss",                  // Scheme
                "collector.tracking.example",  //Host
                "8443",                   //Port
                "collector"             //Path
        );
    }
}
