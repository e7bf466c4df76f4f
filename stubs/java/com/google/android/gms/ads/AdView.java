// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a plain banner view, usable in layouts.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * No ad size or unit ID is needed here, unlike the library's AdView, which throws without
     * them.
     */
    public void loadAd(AdRequest request) {
        MobileAds.answerLoad(() -> { if (adListener != null) adListener.onAdLoaded(); },
                error -> { if (adListener != null) adListener.onAdFailedToLoad(error); });
    }
}
