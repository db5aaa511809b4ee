/*
 * Single callback invoked once an interstitial has closed, signalling completion.
 */
package club.dalsatro.app.listeners;

public interface InterstitialClosedListener {
    void completed();
}
