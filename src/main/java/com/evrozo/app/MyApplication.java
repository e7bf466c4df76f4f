package com.evrozo.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import unnamed.AdBlockCheck;
import unnamed.AppContext;
import unnamed.AppState;

/** Application class that initializes, loads and show ads when activities change states. */
public class MyApplication extends Application
        implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /** Inner class that loads and shows app open ads. */
    public class AppOpenAdManager {
        /** Keep track of the app open ad. */
        public AppOpenAd appOpenAd = null;

        /** Whether an app open ad is currently showing. */
        public boolean isShowing = false;

        /** Check if ad exists and can be shown. */
        public final boolean isAdAvailable() {
            // An ad counts as available only if it is loaded and was loaded less than 4 hours ago.
            return appOpenAd != null && wasLoadedWithin(4L);
        }

        /** Request an ad. */
        public final void requestAd(Context context) {
            // Prevents parallel loads, and prevents replacing a fresh ad that is still held.
            if (isLoading || isAdAvailable()) {
                return;
            }

            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context,
                    AD_UNIT_ID,
                    request,
                    1,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoading = false;
                            // This timestamp drives the 4-hour expiry in isAdAvailable.
                            loadTime = (new Date()).getTime();
                            AppState.appOpenAdLoaded = true;

                            Log.d(LOG_TAG, "onAdLoaded.");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failure only clears isLoading. The next attempt comes from the
                            // next show call.
                            isLoading = false;
                            Log.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                        }
                    });
        }

        /** Shows the ad if one isn't already showing. */
        public final void showAdIfAvailable(final Activity activity) {
            showAdIfAvailable(
                    activity,
                    new MyApplication.AdDismissListener() {
                        @Override
                        public void onComplete() {
                            // Do nothing
                        }
                    });
        }

        /** Shows the ad if one isn't already showing. */
        public final void showAdIfAvailable(
                final Activity activity, final MyApplication.AdDismissListener onDismissListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowing) {
                Log.d(LOG_TAG, "The app open ad is already showing.");
                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                Log.d(LOG_TAG, "The app open ad is not ready yet.");
                // The caller is released right away rather than waiting for an ad that is not
                // there. A load then starts for next time.
                onDismissListener.onComplete();
                requestAd(activity);
                return;
            }

            Log.d(LOG_TAG, "Will show ad.");
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        /** Called when full screen content is dismissed. */
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowing = false;

                            Log.d(LOG_TAG, "onAdDismissedFullScreenContent.");
                            onDismissListener.onComplete();
                            // Preloads the next ad as soon as this one is dismissed.
                            requestAd(activity);
                        }

                        /** Called when fullscreen content failed to show. */
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isShowing = false;

                            Log.d(
                                    LOG_TAG,
                                    "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            onDismissListener.onComplete();
                            // Same cleanup as dismissal, so a failed show does not leave isShowing
                            // stuck at true.
                            requestAd(activity);
                        }

                        /** Called when fullscreen content is shown. */
                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(LOG_TAG, "onAdShowedFullScreenContent.");
                        }
                    });
            // Set before show, so onActivityStarted ignores the ad's own activity and foreground
            // events cannot show a second ad.
            isShowing = true;
            appOpenAd.show(activity);
        }

        /** Constructor. */
        public AppOpenAdManager() {}
        /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
        public long loadTime = 0;


        /** Utility method to check if ad was loaded more than n hours ago. */
        public final boolean wasLoadedWithin(long numHours) {
            // For 4 hours the limit is 4 × 3,600,000 = 14,400,000 ms. An ad loaded 3h59m ago
            // passes, while one loaded 4h ago fails. With loadTime still 0 the difference is huge,
            // so the result is false.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return dateDifference < (numMilliSecondsPerHour * numHours);
        }


        public boolean isLoading = false;
    }

    // Update your application class and specify an ad unit ID.
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    private static final String LOG_TAG = "AppOpenAdManager";
    private Activity currentActivity;
    private AppOpenAdManager appOpenAdManager;

    /** Interface definition for a callback to be invoked when an app open ad is complete. */
    public interface AdDismissListener {
        void onComplete();
    }

    private static final String TAG = "MyApplication";

    /**
     * Replaces the default socket factory for every HttpsURLConnection in the process. If this
     * fails, the error is only logged and the previous factory stays.
     */
    private void installDefaultSslContext() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null trust managers keep the platform's default certificate checks.
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered first, so onActivityStarted tracks currentActivity from the first activity
        // onward.
        registerActivityLifecycleCallbacks(this);
        AppState.appContext = this;

        AudienceNetworkAds.initialize(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAdManager = new AppOpenAdManager();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Updating the currentActivity only when an ad is not showing.
        if (!appOpenAdManager.isShowing) {
            // Not updated while an ad is showing, so the ad's own activity never becomes the
            // target for the next ad.
            currentActivity = activity;
            AppContext.setCurrentActivity(activity);
        }
    }

    /**
     * ActivityLifecycleCallback inherited from {@link android.
     * app.Application.ActivityLifecycleCallbacks}
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    /** Shows an app open ad. */
    public void showAdIfAvailable(Activity activity, MyApplication.AdDismissListener listener) {
        // Shows only when no AdBlockCheck instance exists or the existing one is inactive.
        if ((AdBlockCheck.getInstance() == null || !AdBlockCheck.getInstance().isActive()))
            appOpenAdManager.showAdIfAvailable(activity, listener);
    }

    /**
     * Runs when the whole process comes to the foreground. It uses the no-op listener and targets
     * the last activity recorded by onActivityStarted.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        appOpenAdManager.showAdIfAvailable(currentActivity);
    }


}
