// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader (native ads).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private String adUnitId;
    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;

    public void loadAd(AdRequest request) {
        // When loads fail, nothing is called, since this stub takes no AdListener; the library
        // reports failures to one.
        MobileAds.answerLoad(() -> { if (nativeAdLoadedListener != null) nativeAdLoadedListener.onNativeAdLoaded(new NativeAd("Ad: " + adUnitId)); }, null);
    }

    public static class Builder {
        private final AdLoader adLoader = new AdLoader();

        public Builder(Context context, String adUnitId) {
            adLoader.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            adLoader.nativeAdLoadedListener = listener;
            return this;
        }

        public AdLoader build() {
            return adLoader;
        }
    }
}
