// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAd: its headline names the ad unit
// it was loaded for, as no ad network supplies one.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    private final String headline;

    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
