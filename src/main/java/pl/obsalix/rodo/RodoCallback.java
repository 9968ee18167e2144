package pl.obsalix.rodo;

/**
 * Receives consent changes and view events; view events carry the consent screen's id.
 */
public interface RodoCallback {
    void onTrafficAction(String category, String action, String label);
    void onAccepted();
    void onDismissed();
    void onViewShown(int viewId);
    void onViewClosed(int viewId);
}
