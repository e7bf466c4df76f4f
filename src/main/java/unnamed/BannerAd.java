package unnamed;

import android.content.Context;

import com.google.android.gms.ads.query.QueryInfo;

/**
 * A banner for one placement. A load always succeeds.
 */
public class BannerAd {
    public final BannerLoadCallback callback;

    public BannerAd(Context context, QueryInfo queryInfo, AdRequestParams params, AdLoaderConfig handler, BannerLoadCallback callback) {
        this.callback = callback;
    }

    /** Tells the loader, then the caller's callback, that the ad loaded. */
    public void load(AdLoadedListener listener) {
        listener.onAdLoaded();
        callback.onAdLoaded();
    }
}
