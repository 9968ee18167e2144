package pl.obsalix.rodo;

/**
 * Receives consent changes and view events; view events carry the color resource.
 */
public interface RodoCallback {
    void onTrafficAction(String first, String second, String third);
    void onAccepted();
    void onDismissed();
    void onViewShown(int viewColorRes);
    void onViewClosed(int viewColorRes);
}
