package pl.obsalix.iwamobilesdk.tracker;

/**
 * Endpoint config used to produce url.
 *
 */
public abstract class EndpointUrl {

    private String scheme;
    private String host;
    private String port;
    private String path;

    /**
     * Values are joined as given; nothing is checked or escaped.
     */
    protected EndpointUrl(String scheme, String host, String port, String path) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.path = path;
    }


    /**
     * Returns url string.
     *
     * @return url string
     */
    public final String getUrl() {
        return scheme + "://" + host + ":" + port + "/" + path;
    }
}
