/*
 * Names the load callback a FullScreenAd is given, with AdLoadedListener's methods.
 */
package unnamed;

public interface FullScreenLoadCallback extends AdLoadedListener {
}
