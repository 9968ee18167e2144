package pl.obsalix.iwamobilesdk.traffic;

/**
 * Type of video stream
 *
 */
public enum StreamType {
    /**
     * Content type, is like regular video
     */
    CONTENT("content"),

    /**
     * Advertisement type
     */
    ADVERT("advert");

    /**
     * Lowercase wire value; send getType(), not name().
     */
    final String type;
    StreamType(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }
}
