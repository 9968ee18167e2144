/*
 * Callbacks that RodoView sends to its host: acceptance, dismissal, or a failed page load.
 */
package pl.obsalix.rodo;

interface RodoListener {
  void onAccepted();
  void onDismissed();
  void onLoadFailed();
}
