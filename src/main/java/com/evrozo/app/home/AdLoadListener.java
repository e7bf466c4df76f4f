/*
 * Handles the load result of a rewarded Unity ad tied to an episode player and a video URL. On a
 * successful load it shows the ad on AppState.currentActivity and passes itself to an
 * AdShowListener, which reads the activity and URL from it. On a failed load it clears the
 * activity's pending-reward flag and asks the activity to show its load error.
 */
package com.evrozo.app.home;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import unnamed.AppState;

public class AdLoadListener implements IUnityAdsLoadListener {
    public final EpisodePlayerActivity activity;
    public final String videoUrl;

    public AdLoadListener(EpisodePlayerActivity activity, String videoUrl) {
        this.activity = activity;
        this.videoUrl = videoUrl;
    }

    @Override
    public void onUnityAdsAdLoaded(String placementId) {
        // The ad is shown on whichever activity is current, which is not necessarily the stored
        // player activity; the ad unit still comes from the player.
        UnityAds.show(AppState.currentActivity, EpisodePlayerActivity.getRewardedAdUnit(activity), new UnityAdsShowOptions(),
                new AdShowListener(this));
    }
    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        EpisodePlayerActivity.setRewardPending(activity, false);
        EpisodePlayerActivity.showLoadErrorFor(activity);
    }
}
