/*
 * Loads banner and full-screen ads for a placement using QueryInfo held in a shared
 * QueryInfoProvider. The constructor hands that same provider to the AdQueryAdapter it creates.
 * Each load method looks up the placement's QueryInfo, builds the ad object on the calling thread
 * and starts its load through UiExecutor. Once the ad reports it has loaded, it is stored in the
 * inherited loadedAds under its placement id.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.query.QueryInfo;

public class QueryInfoAdLoader extends BaseAdLoader {

    public QueryInfoProvider queryHelper;

    public QueryInfoAdLoader(AdLoaderConfig config) {
        super(config);
        this.queryHelper = new QueryInfoProvider();
        this.queryAdapter = new AdQueryAdapter(queryHelper);
    }

    @Override
    public void loadBanner(Context activityContext, AdRequestParams params, BannerLoadCallback bannerLoadCallback) {
        // The provider's value is untyped, so this cast assumes a QueryInfo was stored under the
        // placement id.
        QueryInfo queryInfo = (QueryInfo) queryHelper.get(params.getPlacementId());

        BannerAd bannerAd = new BannerAd(activityContext, queryInfo, params, adEventHandler, bannerLoadCallback);

        // Only the load call is posted, so the ad object is already built when the Runnable runs.
        UiExecutor.execute(new Runnable() {
            @Override
            public void run() {
                bannerAd.load(new AdLoadedListener() {
                    @Override
                    public void onAdLoaded() {
                        // This runs only inside the loaded listener, so loadedAds is not touched
                        // before the ad reports completion.
                        QueryInfoAdLoader.this.loadedAds.put(params.getPlacementId(), bannerAd);
                    }
                });
            }
        });
    }

    @Override
    public void loadFullScreen(Context activityContext, AdRequestParams params, FullScreenLoadCallback fullScreenLoadCallback) {
        QueryInfo queryInfo = (QueryInfo) queryHelper.get(params.getPlacementId());

        FullScreenAd fullScreenAd = new FullScreenAd(activityContext, queryInfo, params, adEventHandler, fullScreenLoadCallback);

        UiExecutor.execute(new Runnable() {
            @Override
            public void run() {
                fullScreenAd.load(new AdLoadedListener() {
                    @Override
                    public void onAdLoaded() {
                        QueryInfoAdLoader.this.loadedAds.put(params.getPlacementId(), fullScreenAd);
                    }
                });
            }
        });
    }
}
