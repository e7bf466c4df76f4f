/*
 * Reacts to the end of a rewarded ad show. A show that finishes as COMPLETED clears the player's
 * pending-reward flag and starts downloading the video URL held by the originating AdLoadListener.
 * Start, click and failure events are ignored.
 */
package com.evrozo.app.home;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class AdShowListener implements IUnityAdsShowListener {
    public final AdLoadListener loadListener;
    public AdShowListener(AdLoadListener loadListener) {
        this.loadListener = loadListener;
    }
    @Override
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
        // Any other completion state, such as a skipped ad, leaves the reward pending and starts
        // no download.
        if(unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED))
        {
            EpisodePlayerActivity.setRewardPending(loadListener.activity, false);
            loadListener.activity.startDownload(loadListener.videoUrl);
        }
    }

    @Override
    public void onUnityAdsShowStart(String placementId) {}

    @Override
    public void onUnityAdsShowClick(String placementId) {}

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {

    }
}
