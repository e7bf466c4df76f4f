package unnamed;

import com.google.android.gms.ads.AdRequest;

/** Builds the AdMob request for the interstitial fallbacks. */
public class AdRequestFactory2 {
    public static AdRequest build() {
        return AdRequests.newRequest();
    }

    public static AdRequest create() {
        return AdRequests.newRequest();
    }
}
