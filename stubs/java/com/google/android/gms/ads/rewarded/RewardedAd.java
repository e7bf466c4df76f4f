// Stand-in for Google Mobile Ads' com.google.android.gms.ads.rewarded.RewardedAd.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.answerLoad(() -> callback.onAdLoaded(new RewardedAd()), callback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** The ad is watched to the end, so the reward is earned. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The RewardItem given has no getAmount() or getType(), unlike the library's.
        MobileAds.answerShow(fullScreenContentCallback, () -> listener.onUserEarnedReward(new RewardItem() {}));
    }
}
