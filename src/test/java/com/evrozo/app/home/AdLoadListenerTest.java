/*
 * Plays an episode through EpisodePlayerActivityTest.play, sets the coin balance to zero and makes
 * MobileAds loads fail. It then starts a download and waits until the shadow DownloadManager has
 * exactly one request. rewardPending must then be false. The failure switch is static, so it is
 * turned off in finally to keep later tests loading ads normally.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.evrozo.app.MyApplication;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import unnamed.CoinWallet;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AdLoadListenerTest {
    @Test
    public void aCompletedUnityRewardedAdStartsTheDownloadWhenTheAdMobOneFails() throws Exception {
        Behind.signedInWithLists();
        EpisodePlayerActivity player = EpisodePlayerActivityTest.play("iron-tide", 0).get();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        CoinWallet.getInstance().setCoins(0);
        MobileAds.failLoadsForTest = true;
        try {
            EpisodeDownloadTest.download(player);
            Behind.await(() -> downloads.getRequestCount() == 1);
            assertFalse(player.rewardPending);
        } finally {
            MobileAds.failLoadsForTest = false;
        }
    }
}
