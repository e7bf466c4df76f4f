package unnamed;

import android.content.Context;

import com.google.android.gms.ads.query.QueryInfo;

/**
 * A full-screen ad for one placement: a load always succeeds.
 */
public class FullScreenAd {
    public final FullScreenLoadCallback callback;

    public FullScreenAd(Context context, QueryInfo queryInfo, AdRequestParams params, AdLoaderConfig handler, FullScreenLoadCallback callback) {
        this.callback = callback;
    }

    /** Tells the loader, then the caller's callback, that the ad loaded. */
    public void load(AdLoadedListener listener) {
        listener.onAdLoaded();
        callback.onAdLoaded();
    }
}
