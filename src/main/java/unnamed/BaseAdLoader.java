/*
 * Subclasses load banner and full-screen ads for a placement and report through the given
 * callbacks. They keep each loaded ad under its placement id in a shared map.
 */
package unnamed;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads ads by placement id and keeps each loaded one under its id.
 */
public abstract class BaseAdLoader {
    public final AdLoaderConfig adEventHandler;
    public AdQueryAdapter queryAdapter;
    /**
     * This is a ConcurrentHashMap, so loads on several threads can store into it; it rejects null
     * keys and values.
     */
    public final Map<String, Object> loadedAds = new ConcurrentHashMap<>();

    public BaseAdLoader(AdLoaderConfig config) {
        this.adEventHandler = config;
    }

    public abstract void loadBanner(Context activityContext, AdRequestParams params, BannerLoadCallback bannerLoadCallback);

    public abstract void loadFullScreen(Context activityContext, AdRequestParams params, FullScreenLoadCallback fullScreenLoadCallback);
}
