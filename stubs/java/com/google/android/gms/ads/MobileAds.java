// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (no ad network is reached).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

public class MobileAds {
    /** Stand-in switch, set only by tests: every ad load then fails with a no-fill error. */
    public static boolean failLoadsForTest;

    private static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** Stand-in helper: answers a load on the main looper, loaded, or failed while failLoadsForTest is set. */
    public static void answerLoad(Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        boolean fail = failLoadsForTest;
        post(() -> {
            if (!fail) onLoaded.run();
            else if (onFailed != null) onFailed.accept(new LoadAdError(3, "No ad to show: loads are switched off"));
        });
    }

    /** Stand-in helper: plays a full-screen ad that is shown, rewards (if given) and is dismissed. */
    public static void answerShow(FullScreenContentCallback callback, Runnable reward) {
        post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (reward != null) reward.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
