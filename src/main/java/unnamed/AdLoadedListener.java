/*
 * A callback with no arguments that reports a finished ad load.
 */
package unnamed;

public interface AdLoadedListener {
    void onAdLoaded();
}
