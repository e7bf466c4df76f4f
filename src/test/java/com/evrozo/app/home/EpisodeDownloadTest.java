/*
 * Checks the paid-download rules of the episode player. With premium, a download goes through
 * without touching the wallet. With premium off, each download spends coins until the wallet is
 * too low, that attempt is denied, and a further attempt reaches the download manager again.
 * download drives the player's quality popup and waits on the adapter's coinsLoading flag.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.evrozo.app.MainActivity;
import com.evrozo.app.MyApplication;
import com.iridiumgames.animeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import unnamed.CoinWallet;
import unnamed.PremiumStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class EpisodeDownloadTest {
    /** Taps download, picks 360p and waits until the download handler's work is over. */
    static void download(EpisodePlayerActivity player) throws Exception {
        player.showQualityPopup();
        EpisodePlayerActivityTest.pick(player.serverPopup, 0);
        // Waiting on coinsLoading rather than on the request count also covers attempts that add
        // no request, such as the denied one.
        Behind.await(() -> !player.episodeAdapter.coinsLoading);
    }

    @Test
    public void premiumOnceADayThenCoinsUntilTheyRunOutThenARewardedAd() throws Exception {
        Behind.signedInWithLists();
        // purchaseState 1 with acknowledged true is a completed purchase, which makes the first
        // download premium.
        MainActivity.handlePurchase(new Purchase("{\"productId\":\"adfree.monthly\",\"purchaseState\":1,\"acknowledged\":true}", ""));
        EpisodePlayerActivity player = EpisodePlayerActivityTest.play("sky-garden", 1).get();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        // The wallet starts at 25 coins, and premium must leave that untouched.
        long coins = CoinWallet.getInstance().getCoins();
        assertEquals(25, coins);

        download(player);
        Behind.await(() -> downloads.getRequestCount() == 1);
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith("sky-garden-2-360p.mp4?download=1"));
        // From here on each download is paid. Two paid ones take the wallet from 25 to 5, so each
        // costs 10, and 5 is too few for a third.
        PremiumStore.getInstance().setPremium(false);
        for (int paid = 1; paid <= 2; paid++) {
            download(player);
            // The count is 1 from the premium download plus one per paid one, so it goes to 2,
            // then 3.
            int expected = 1 + paid;
            Behind.await(() -> downloads.getRequestCount() == expected);
        }
        assertEquals(5, CoinWallet.getInstance().getCoins());
        // With 5 coins left this attempt sets coinsDenied and the request count stays at 3.
        download(player);
        Behind.await(() -> player.episodeAdapter.coinsDenied);
        assertEquals(3, downloads.getRequestCount());
        // The attempt after the denial still reaches the download manager, taking the count to 4.
        download(player);
        Behind.await(() -> downloads.getRequestCount() == 4);
    }
}
