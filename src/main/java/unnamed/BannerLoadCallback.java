/*
 * Adds no methods; it only names AdLoadedListener for banner loads.
 */
package unnamed;

public interface BannerLoadCallback extends AdLoadedListener {
}
