package unnamed;

import com.google.android.gms.ads.AdRequest;

/** Builds the AdMob request every ad load uses. */
public class AdRequests {
    public static AdRequest newRequest() {
        return new AdRequest.Builder().build();
    }
}
