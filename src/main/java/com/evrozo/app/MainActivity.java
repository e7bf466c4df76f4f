/*
 * Drives the app's startup sequence. onCreate restores saved settings from preferences and asks
 * the consent SDK for consent status, and the consent outcome starts ads and billing together, or
 * billing alone. Billing queries the existing subscriptions and then calls loadManifest; a
 * ten-second main-thread timer also calls it, and the isLoading flag lets only one of these calls
 * run. The manifest load configures the secondary Firebase app and the server configuration and
 * checks account status. A version check then picks the account screen, an update or maintenance
 * dialog, or the anime, trending and recent list downloads, which run in that fixed order before
 * the home screen opens.
 */
package com.evrozo.app;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iridiumgames.animeapp.R;
import com.evrozo.app.home.HomeActivity;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.ThemeApplier;
import unnamed.BillingSetupListener;
import unnamed.ServerApi;
import unnamed.BillingResult;
import unnamed.ProductQueryParams;
import unnamed.PurchaseQueryParams;
import unnamed.ServerConfig;
import unnamed.PremiumStore;
import unnamed.PreferenceStore;
import unnamed.AppDataCleaner;
import unnamed.AppState;
import unnamed.AnimeList;
import unnamed.VersionChecker;
import unnamed.AdRequests;
import unnamed.PurchasesResponseListener;
import unnamed.ServerActivityReporter;
import unnamed.PurchasesUpdateListener;
import unnamed.ProductDetails;
import unnamed.ProductDetailsListener;
import unnamed.AcknowledgeParams;
import unnamed.AcknowledgeListener;
import unnamed.BillingClientBuilder;

/**
 * Startup activity. Handles consent, ads and billing setup, loads the manifest and remote
 * configuration, runs the version check and downloads the lists before handing off to
 * {@link HomeActivity} or AccountValidationActivity.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Compared with System.currentTimeMillis() in initViews: the banner request is made only once
     * the device clock has reached this value.
     */
    private static final long GATE_TIMESTAMP_MS = 1703961000000L;

    /**
     * Attempts 0 through 4 each build and connect a client; the call that receives 5 returns at
     * once, so at most five clients are ever built.
     */
    private static final int MAX_BILLING_RETRIES = 5;

    /**
     * Preference key that onCreate sets to true on the first launch; the code shown here only
     * writes it and checks it there.
     */
    private static final String PREF_IS_OLD = "IS_OLD";

    /**
     * Set by loadManifest before it starts its task and never cleared in this class. The manifest
     * therefore loads at most once per activity instance, whether the billing callback or the
     * ten-second timer asks first.
     */
    public boolean isLoading = false;

    /**
     * Static so progress can reach the activity without a reference to it. initViews replaces it
     * on every onCreate, so it always points at the newest instance.
     */
    public static ResultReceiver downloadReceiver;

    /**
     * Points at the bar of whichever list is downloading. Each list task reassigns it in
     * onPreExecute. It stays null until loadAnimeList starts, so progress reported before then
     * cannot be shown.
     */
    public ProgressBar currentProgress;

    /**
     * These three bars are hidden when loadManifest starts on a non-activated device and shown
     * again only if activation succeeded.
     */
    public ProgressBar recentListProgress;
    public ProgressBar animeListProgress;
    public ProgressBar trendingListProgress;
    /**
     * Handed, together with loadingText, to ServerActivityReporter.syncDeviceInfo during the
     * manifest load.
     */
    public ProgressBar newUserProgress;

    public ImageButton helpButton;

    /**
     * Ensures initAds runs its body once, although both onCreate and the consent callback may call
     * it. handleConsentResult also reads it to decide whether billing still needs to be started.
     */
    public final AtomicBoolean adsInitialized = new AtomicBoolean(false);

    public ConsentInformation consentInformation;

    /**
     * Assigned in onCreate before initViews runs. The listeners, dialogs and background tasks use
     * it as their context.
     */
    public MainActivity currentActivity;

    public TextView loadingText;

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout. It binds the views, creates the progress receiver, wires the help button, loads or
     * hides the banner, and may clear the cache.
     */
    private void initViews() {
        // The Mobile Ads SDK treats requests from the listed device as test requests. The
        // configuration is set before MobileAds.initialize runs in initAds.
        List<String> testDeviceIds = Arrays.asList("3ECB9565DF3139CD47DED622BECEC999");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        this.newUserProgress = this.findViewById(R.id.new_user_progress);
        this.recentListProgress = this.findViewById(R.id.recent_list_progress);
        this.animeListProgress = this.findViewById(R.id.anime_list_progress);
        this.trendingListProgress = this.findViewById(R.id.trending_list_progress);
        this.helpButton = findViewById(R.id.public_help_button);
        this.loadingText = findViewById(R.id.loading_text);

        // new Handler() binds to the looper of the calling thread, which is the main thread here
        // because onCreate calls this method. Progress results therefore arrive on the UI thread,
        // where touching the bars is allowed.
        downloadReceiver = new DownloadReceiver(new Handler());

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                // The private support address is used only when adStatus is at least 1 and the
                // server configuration supplies one. For example, with adStatus 0 the mail goes to
                // AppState.publicSupportMail, which onCreate may have replaced with the saved
                // preference.
                String email = AppState.adStatus >= 1 && ServerConfig.getInstance().getPrivateSupportMail() != null ? ServerConfig.getInstance().getPrivateSupportMail() : AppState.publicSupportMail;
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help regarding : ");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear Team,");
                currentActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
        });

        // The banner ad is only loaded after the gate timestamp; before that it is hidden.
        AdView bannerAd = this.findViewById(R.id.home_banner_ad);
        if (System.currentTimeMillis() >= GATE_TIMESTAMP_MS) {
            AdRequest adRequest = AdRequests.newRequest();
            bannerAd.loadAd(adRequest);
            // The listener is attached after loadAd has been called. Of its callbacks, only
            // onAdLoaded does anything beyond the superclass: it records the loaded banner in
            // AppState.bannerAdLoaded.
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppState.bannerAdLoaded = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } else {
            bannerAd.setVisibility(View.GONE);
        }

        // A stored SECONDS_TO_SKIP of zero makes every start call AppDataCleaner.clearCache; any
        // non-zero value skips the call.
        if (PreferenceStore.getLong(this, "SECONDS_TO_SKIP") == 0) {
            AppDataCleaner.clearCache(this);
        }
    }

    /**
     * Reconcile a Play Billing purchase with our local premium state.
     *
     * <p>A purchased item is acknowledged and reported to the server in the background, and the
     * local state is flipped to premium.
     */
    public static boolean handlePurchase(Purchase purchase) {
        purchase.getOrderId();
        // Only purchase state 1 (PURCHASED in Play Billing) is handled. Pending or unspecified
        // purchases return false and leave the premium state untouched.
        if (purchase.getPurchaseState() == 1) {
            // Acknowledging and reporting run off the main thread because postWithRetry does
            // network I/O. The method does not wait for them, so its return value reflects only
            // the local premium flag.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Purchases that are already acknowledged skip both the acknowledgement and
                    // the server report. Only unacknowledged purchases are sent to the server.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgeParams acknowledgeParams =
                                AcknowledgeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        AppState.billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgeListener() {
                            @Override
                            public void onAcknowledged(BillingResult billingResult) {
                                // The toast appears whatever response code the acknowledgement
                                // returns.
                                Toast.makeText(AppState.appContext, "Please close and reopen the app to activate the feature", Toast.LENGTH_LONG).show();
                            }
                        });
                        HashMap<String, String> values = new HashMap<>();
                        // The server receives the purchase's original JSON under the key raw_data.
                        // A failed post is only logged, and the acknowledgement has already been
                        // requested.
                        values.put("raw_data", purchase.getOriginalJson());
                        try {
                            ServerApi.postWithRetry(AppState.appContext, ServerConfig.getInstance().getAddPurchaseUrl(), values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }.execute();
            // Every product in the purchase, whatever its id, sets the expiry to -100 and premium
            // to true. A purchase whose product list is empty leaves the store unchanged, and the
            // method then returns the earlier premium state.
            int s = purchase.getProducts().size();
            for (int i = 0; i < s; i++) {
                String p = purchase.getProducts().get(i);
                // No per-product expiry is set.
                if (p.equalsIgnoreCase("adfree.monthly")) {
                } else if (p.equalsIgnoreCase("adfree.halfyearly")) {
                } else if (p.equalsIgnoreCase("adfree.yearly")) {
                }
                PremiumStore.getInstance().setExpiry(-100);
                PremiumStore.getInstance().setPremium(true);
            }
            return PremiumStore.getInstance().isPremium();
        } else {
            return false;
        }
    }

    /**
     * Connects the billing client, reconnecting on disconnect up to {@link #MAX_BILLING_RETRIES}
     * times, then queries the subscription products and the existing purchases.
     *
     * @param retry  number of connection attempts made so far
     */
    public final void loadBillingProducts(final int retry) {
        // retry counts the clients built so far. Only onBillingServiceDisconnected raises it.
        if (retry >= MAX_BILLING_RETRIES) {
            return;
        } else {
            // Each attempt builds a new client and overwrites AppState.billingClient. Later code
            // therefore always talks to the newest connection. This listener receives purchases
            // that complete while the client is alive.
            AppState.billingClient = BillingClientBuilder.newBuilder(currentActivity).enablePendingPurchases().setListener(new PurchasesUpdateListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    // Response code 0 is OK in Play Billing. Once one purchase makes the user
                    // premium, the remaining purchases in the same update are skipped.
                    if (billingResult.getResponseCode() == 0
                            && purchases != null) {
                        for (Purchase purchase : purchases) {
                            if (!PremiumStore.getInstance().isPremium()) {
                                MainActivity.handlePurchase(purchase);
                            }
                        }
                    } else {
                        // Other results are ignored.
                        billingResult.getResponseCode();
                    }
                }
            }).build();
            // CONNECT THE BILLING CLIENT
            AppState.billingClient.startConnection(new BillingSetupListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // With a non-zero setup code nothing further runs here. The products are not
                    // queried, and queryPurchasesAndContinue, the step that calls loadManifest and
                    // schedules its fallback timer, is not reached.
                    if (billingResult.getResponseCode() == 0) {
                        // The BillingClient is ready. You can query purchases here.
                        List<ProductQueryParams.Product> productList =
                                Arrays.asList(
                                        ProductQueryParams.Product.newBuilder()
                                                .setProductId("adfree.monthly")
                                                .setProductType("subs")
                                                .build(),
                                        ProductQueryParams.Product.newBuilder()
                                                .setProductId("adfree.halfyearly")
                                                .setProductType("subs")
                                                .build(),
                                        ProductQueryParams.Product.newBuilder()
                                                .setProductId("adfree.yearly")
                                                .setProductType("subs")
                                                .build());
                        // The query covers the three subscription ids that handlePurchase
                        // recognises, all of product type subs.
                        ProductQueryParams queryProductDetailsParams =
                                ProductQueryParams.newBuilder()
                                        .setProductList(
                                                productList)
                                        .build();
                        AppState.billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                                new ProductDetailsListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                        // Details are cached in AppState.productDetailsMap by
                                        // product id. The response code is not checked, and an id
                                        // that arrives again overwrites its earlier entry.
                                        for (ProductDetails details :
                                                productDetailsList) {
                                            AppState.productDetailsMap.put(details.getProductId(), details);
                                        }
                                    }
                                });

                        // Started right away, without waiting for the product details, so the two
                        // asynchronous queries run side by side.
                        queryPurchasesAndContinue();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Each disconnect builds a new client with the counter raised by one. After
                    // the fifth attempt, a disconnect does not reconnect.
                    loadBillingProducts(retry + 1);
                }
            });
            // Runs on every attempt that builds a client, whatever the connection result, so the
            // everyone topic is subscribed before billing is ready.
            FirebaseMessaging.getInstance().subscribeToTopic("everyone");
        }
    }

    /**
     * Loads the manifest from the given URL, falling back to the default manifest URL, sets up the
     * secondary Firebase app and the remote configuration, then runs the version check.
     */
    public final void loadManifest(final String manifestUrl) {
        // Keeps the billing callback and the ten-second timer from both starting a load. The flag
        // is set on the calling thread before any background work begins.
        if (isLoading) return;
        isLoading = true;

        // The theme is applied on the calling thread before the background task is created.
        ThemeApplier.apply(MainActivity.this);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (!AppState.isActivated) {
                    recentListProgress.setVisibility(View.GONE);
                    animeListProgress.setVisibility(View.GONE);
                    trendingListProgress.setVisibility(View.GONE);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    JSONObject object = new JSONObject();

                    // The package name and version code are stored in AppState for later use. An
                    // unknown package sends control to the outer catch.
                    final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    AppState.myPackage = packageInfo.packageName;
                    AppState.buildNumber = packageInfo.versionCode;

                    // The manifest URL is tried first with an empty form. Any exception, including
                    // a missing root_server key, falls back to the fixed manifest URL. If the
                    // fallback also fails, the outer catch marks the device as not activated.
                    try {
                        object = ServerApi.postWithRetry(MainActivity.this, manifestUrl, new HashMap<String, String>());
                        AppState.rootServer = object.getString("root_server");
                    } catch (Exception e2) {
                        object = ServerApi.fetchJson("https://www.video-portal.example/GetManifest");
                        AppState.rootServer = object.getString("root_server");
                    }

                    // All three secondary Firebase keys must be present in the manifest. A missing
                    // key throws a JSONException and skips the rest of the setup.
                    FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                            .setProjectId(object.getString("secondary_project_id"))
                            .setApplicationId(object.getString("secondary_application_id"))
                            .setApiKey(object.getString("secondary_api_key"))
                            .build();
                    // A named FirebaseApp can be initialised only once per process, so it is
                    // initialised only while AppState.secondaryApp is empty. getInstance then
                    // returns the "secondary" app in either case.
                    if (AppState.secondaryApp == null) {
                        FirebaseApp.initializeApp(MainActivity.this, firebaseOptions, "secondary");
                    }
                    AppState.secondaryApp = FirebaseApp.getInstance("secondary");

                    AppState.firestore = FirebaseFirestore.getInstance(AppState.secondaryApp);
                    AppState.functions = FirebaseFunctions.getInstance(AppState.secondaryApp);

                    Map<String, Object> configValues = new HashMap<>();
                    // The constructed object is not kept. Every later step reads the configuration
                    // through ServerConfig.getInstance(), so this call must come before them.
                    new ServerConfig(object, currentActivity);
                    try {
                        // A failed device sync is swallowed, so it cannot stop the account status
                        // check below.
                        ServerActivityReporter.syncDeviceInfo(currentActivity, newUserProgress, loadingText, 0);
                    } catch (Exception p) {

                    }
                    // The status is fetched only for non-activated devices. The request URL is the
                    // status URL followed by the URL-encoded device id. The reply is parsed as an
                    // integer and only 1 activates the device; a value such as -1 is just stored.
                    // A non-numeric reply throws, is swallowed, and leaves adStatus unchanged.
                    if (!AppState.isActivated) {
                        try {
                            String status = AppDataCleaner.fetchStatus(ServerConfig.getInstance().getAccountStatusUrl() + URLEncoder.encode(AppState.deviceId));
                            AppState.adStatus = Integer.valueOf(status);

                            if (AppState.adStatus == 1) {
                                AppState.isActivated = true;
                            }
                        } catch (Exception e99) {
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the manifest or Firebase setup resets adStatus to 0 and
                    // activation to false. onPostExecute then follows the non-activated paths.
                    e.printStackTrace();
                    AppState.adStatus = 0;
                    AppState.isActivated = false;
                    e.printStackTrace();
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The bars that were hidden in onPreExecute come back only when activation held or
                // was gained during the load.
                if (AppState.isActivated) {
                    recentListProgress.setVisibility(View.VISIBLE);
                    animeListProgress.setVisibility(View.VISIBLE);
                    trendingListProgress.setVisibility(View.VISIBLE);
                }


                try {
                    // Verify version against signature.
                    // If different or null then maintenance
                    if (new VersionChecker().check(currentActivity, ServerConfig.getInstance().getSignature())) {
                        // Update type 0 carries on normally, 1 offers an optional update, and any
                        // other value, for example 2, forces one. In cases 1 and other, an
                        // installed app under the configured new package name is launched instead
                        // of the dialog.
                        switch (ServerConfig.getInstance().getUpdateType()) {
                            case 0:
                                if (!AppState.isActivated) {
                                    openAccountScreen();
                                } else {
                                    loadAnimeList();
                                }
                                break;
                            case 1:
                                if (isDifferentPackageInstalled(ServerConfig.getInstance().getNewPackageName())) {
                                    launchPackageApp();
                                } else {
                                    showOptionalUpdateDialog();
                                }
                                loadingText.setText("NEEDS AN UPDATE");
                                break;
                            default:
                                if (isDifferentPackageInstalled(ServerConfig.getInstance().getNewPackageName())) {
                                    launchPackageApp();
                                } else {
                                    showUpdateDialog();
                                }
                                loadingText.setText("NEEDS AN UPDATE");
                        }
                    } else {
                        // Reached when the version check fails. A missing or empty signature on a
                        // non-activated device leads to the account screen; every other case shows
                        // the maintenance dialog.
                        if ((ServerConfig.getInstance() == null || ServerConfig.getInstance().getSignature() == null || ServerConfig.getInstance().getSignature().length() <= 0) && !AppState.isActivated) {
                            openAccountScreen();
                        } else {
                            showMaintenanceDialog();
                        }
                    }
                } catch (Exception e) {
                    // Any exception in this decision, such as a configuration value that is
                    // absent, falls back to the account screen.
                    e.printStackTrace();
                    openAccountScreen();
                }
            }
        }.execute();
    }

    /** Download the anime list, retrying every ten seconds until it succeeds, then chain to the
     *  trending fetch. */
    public final void loadAnimeList() {
        // Runs on the serial executor, so its background step never overlaps with another serial
        // task, such as the recent list download.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Assigned on the main thread before the download starts, so progress reports
                // during the anime download move this bar.
                currentProgress = animeListProgress;
                loadingText.setText("Updating Anime List");
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The loop repeats every ten seconds until a download succeeds. Each failure is
                // reported after the wait. Because the task ends only on success, the trending and
                // recent steps never start without an anime list.
                while (true) {
                    try {
                        // Passes the configured location, the cache key anime_list and the MD5
                        // from the server configuration. AnimeList is built from the returned
                        // JSON.
                        JSONObject object = ServerApi.downloadJsonCached(currentActivity, ServerConfig.getInstance().getAnimeListLocation(), "anime_list", ServerConfig.getInstance().getAnimeListMd5());
                        AppState.animeList = new AnimeList(object);
                        break;
                    } catch (Exception e) {
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        ServerActivityReporter.reportServerError(currentActivity, "APP_ERROR Unable to load anime list " + AppState.deviceId);
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The trending task is started before this bar is set to 100. Its onPreExecute
                // then points currentProgress at the trending bar.
                loadTrendingList();
                animeListProgress.setProgress(100);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * A failed trending download is reported once and is not retried. AppState.trendingList keeps
     * its previous value, and the chain still moves on to the recent list.
     */
    public final void loadTrendingList() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                currentProgress = trendingListProgress;
                loadingText.setText("Updating Tredning List");
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    JSONObject s = ServerApi.downloadJsonCached(currentActivity, ServerConfig.getInstance().getTrendingListLocation(), "trending_list", ServerConfig.getInstance().getTrendingListMd5());
                    AppState.trendingList = new AnimeList(s);
                } catch (Exception e) {
                    ServerActivityReporter.reportServerError(currentActivity, "APP_ERROR Unable to load trending file " + AppState.deviceId);
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs whether or not the trending download succeeded, so the recent list always
                // follows.
                loadRecentList();
            }
        }.execute();
    }

    /**
     * Updates the notification topic subscription and downloads the recent list. Non-premium
     * users are then shown an app-open ad (MyApplication.showAdIfAvailable) before the home
     * screen opens; with ad show mode 1 a non-premium user is not sent on from here.
     */
    public final void loadRecentList() {
        // The _Anime_ topic follows the ENABLE_ALL_NOTIFICATION preference, which onCreate sets to
        // true on the first launch.
        if (PreferenceStore.getBoolean(this, "ENABLE_ALL_NOTIFICATION")) {
            FirebaseMessaging.getInstance().subscribeToTopic("_Anime_");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("_Anime_");
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                currentProgress = recentListProgress;
                loadingText.setText("Updating Latest List");
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    JSONObject s = ServerApi.downloadJsonCached(currentActivity, ServerConfig.getInstance().getRecentListLocation(), "recent_list", ServerConfig.getInstance().getRecentListMd5());
                    AppState.recentUpdates = new AnimeList(s);
                } catch (Exception e) {
                    ServerActivityReporter.reportServerError(currentActivity, "APP_ERROR Unable to load recent update " + AppState.deviceId);
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Premium users go straight to the home screen. Non-premium users under
                // MyApplication are shown an ad first. Where no ad path applies, or an exception
                // is thrown, the same rule decides: home opens unless the user is non-premium and
                // AppState.adShowMode is 1, in which case this screen stays.
                Application app = getApplication();

                // If the application is of type MyApplication, then it may show an ad first.
                if (app instanceof MyApplication) {
                    try {
                        // Show the ad (if available) to non-premium users.
                        if (!PremiumStore.getInstance().isPremium()) {
                            ((MyApplication) app)
                                    .showAdIfAvailable(
                                            MainActivity.this,
                                            new MyApplication.AdDismissListener() {
                                                @Override
                                                public void onComplete() {
                                                    // Proceed to the next level.
                                                    if (PremiumStore.getInstance().isPremium() || AppState.adShowMode != 1) {
                                                        openHomeActivity();
                                                    }
                                                }
                                            });
                        } else {
                            openHomeActivity();
                        }
                    } catch (Exception e1) {
                        if (!PremiumStore.getInstance().isPremium() && AppState.adShowMode == 1) {
                            return;
                        }
                        openHomeActivity();
                    }
                } else {
                    if (PremiumStore.getInstance().isPremium() || AppState.adShowMode != 1) {
                        openHomeActivity();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * getAndSet checks and marks the flag in one atomic step, so a second call returns even if it
     * arrives from another callback. Billing starts here, on attempt 0, only together with ads.
     */
    public final void initAds() {
        if (adsInitialized.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this);
        loadBillingProducts(0);
    }

    /**
     * Returns true only when a package with the given name is installed and its name differs,
     * ignoring case, from this app's own package. A package that is not installed, or any other
     * exception, returns false. A configured name equal to this app's own package also gives
     * false, so the update dialog is shown instead.
     */
    public boolean isDifferentPackageInstalled(String pakage) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo appInfo = pm.getPackageInfo(pakage, PackageManager.GET_META_DATA);
            if (!appInfo.packageName.equalsIgnoreCase(currentActivity.getPackageName())) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Logs the consent form error code and message as a warning.
     */
    public static void logConsentError(FormError errorMessage) {
        Log.w("CONCENT", String.format("%s: %s", errorMessage.getErrorCode(), errorMessage.getMessage()));
    }

    /**
     * Used both as the consent form's dismissal listener and as the consent update's failure
     * listener, so every consent path ends here. With consent to show ads, initAds starts ads and
     * billing. Without it, only billing starts, and only if initAds has not already run.
     */
    public final void handleConsentResult(FormError errorMessage) {
        if (errorMessage != null) {
            logConsentError(errorMessage);
        }
        if (consentInformation.canRequestAds()) {
            initAds();
        } else if (!adsInitialized.get()) {
            // No ads without consent, but billing and the manifest load must still run.
            loadBillingProducts(0);
        }
    }

    /**
     * Called after a successful consent update. The form is shown only when it is required, and
     * handleConsentResult runs either way.
     */
    public final void showConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this, this::handleConsentResult);
    }

    /**
     * An adStatus of -1 or lower leads to the axbits MainActivity; 0, 1 and higher lead to
     * AccountValidationActivity. The launch extras are forwarded, and finish removes this screen
     * from the back stack.
     */
    public final void openAccountScreen() {
        if (AppState.adStatus <= -1) {
            Intent intent = new Intent(this, com.evrozo.app.axbits.MainActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            this.startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, AccountValidationActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            this.startActivity(intent);
            finish();
        }
    }

    /**
     * Forwards the extras this activity was started with and finishes, so back navigation from
     * home does not return to the startup screen.
     */
    public final void openHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        this.startActivity(intent);
        finish();
    }

    /**
     * Reached only after isDifferentPackageInstalled has returned true for the same configured
     * package name. This activity finishes once the other app is launched.
     */
    public final void launchPackageApp() {
        PackageManager manager = this.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(ServerConfig.getInstance().getNewPackageName());
        this.startActivity(intent);
        finish();
    }

    /**
     * A forced update. The dialog cannot be cancelled, and its only button opens the update URL
     * and finishes, so startup stops here.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity, AlertDialog.THEME_HOLO_DARK);
        dialogBuilder.setMessage(ServerConfig.getInstance().getUpdateMessage());
        dialogBuilder.setTitle(ServerConfig.getInstance().getUpdateTitle());
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(ServerConfig.getInstance().getUpdateUrl()));
                        currentActivity.startActivity(intent);
                        dialog.cancel();
                        finish();
                    }
                } // End of onClick(DialogInterface dialog, int id)
        ); // End of alertDialogBuilder
        final Dialog alertDialog = dialogBuilder.create();
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Yes opens the update URL and finishes. No continues exactly as update type 0 does. Because
     * the dialog is cancellable, dismissing it with back runs neither button, and no next step
     * starts.
     */
    public void showOptionalUpdateDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity, AlertDialog.THEME_HOLO_DARK);
        dialogBuilder.setMessage(ServerConfig.getInstance().getUpdateMessage());
        dialogBuilder.setTitle(ServerConfig.getInstance().getUpdateTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(ServerConfig.getInstance().getUpdateUrl()));
                        currentActivity.startActivity(intent);
                        dialog.cancel();
                        finish();
                    }
                } // End of onClick(DialogInterface dialog, int id)
        ); // End of alertDialogBuilder
        dialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        if (!AppState.isActivated) {
                            openAccountScreen();
                        } else {
                            loadAnimeList();
                        }
                    }
                } // End of onClick(DialogInterface dialog, int id)
        ); // End of alertDialogBuilder
        final Dialog alertDialog = dialogBuilder.create();
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Uses the tamper title and message from the server configuration. It cannot be cancelled, and
     * Yes opens the update URL and finishes.
     */
    public void showMaintenanceDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity, AlertDialog.THEME_HOLO_DARK);
        dialogBuilder.setMessage(ServerConfig.getInstance().getTamperMessage());
        dialogBuilder.setTitle(ServerConfig.getInstance().getTamperTitle());
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(ServerConfig.getInstance().getUpdateUrl()));
                        currentActivity.startActivity(intent);
                        dialog.cancel();
                        finish();
                    }
                } // End of onClick(DialogInterface dialog, int id)
        ); // End of alertDialogBuilder
        final Dialog alertDialog = dialogBuilder.create();
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Progress only moves forward. With the bar at 40, a report of 30 is ignored and a report of
     * 55 is applied.
     */
    public void updateProgress(int progress) {
        if (currentProgress.getProgress() < progress) {
            currentProgress.setProgress(progress);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Test devices for the Facebook Audience Network SDK are registered before any ad request
        // can be made.
        AdSettings.addTestDevice("0f649315-c03f-4a33-9dad-b11abd7f003a");
        AdSettings.addTestDevice("a660f696-3930-4c50-8aab-e402e7e197f4");
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the startup steps, which can take a long time, are running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        currentActivity = this;
        this.setContentView(R.layout.activity_main);
        initViews();
        // Unity Ads starts with test mode off. Both initialisation callbacks are empty, so its
        // result affects nothing in this class.
        UnityAds.initialize(getApplicationContext(), "UNITY_GAME_ID", false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
            }
        });

        // First-run setup: notifications are enabled once, and is_already_in stops this from
        // overriding a later choice by the user.
        if (!PreferenceStore.getBoolean(this, "is_already_in")) {
            PreferenceStore.putBoolean(this, "ENABLE_ALL_NOTIFICATION", true);
            PreferenceStore.putBoolean(this, "is_already_in", true);
        }

        // A saved value replaces the AppState default only when it is longer than six characters.
        // An empty or short value keeps the default. The same rule applies to the server error URL
        // and the support mail below.
        if (PreferenceStore.getString(this, "episode_error").length() > 6) {
            AppState.episodeErrorUrl = PreferenceStore.getString(this, "episode_error");
        }

        if (PreferenceStore.getString(this, "server_error").length() > 6) {
            AppState.serverErrorUrl = PreferenceStore.getString(this, "server_error");
        }

        if (PreferenceStore.getString(this, "public_support_mail").length() > 6) {
            AppState.publicSupportMail = PreferenceStore.getString(this, "public_support_mail");
        }

        if (!PreferenceStore.getBoolean(this, PREF_IS_OLD)) {
            PreferenceStore.putBoolean(this, PREF_IS_OLD, true);
        }

        // Set tag for under age of consent; false means users are not under age of consent.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .build();

        // The request carries the debug settings and marks users as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        // On success, the form is loaded and shown if it is required; on failure,
        // handleConsentResult receives the error. Both routes end in handleConsentResult, which
        // starts billing and, consent permitting, ads.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                this::showConsentForm,
                this::handleConsentResult);

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            initAds();
        }
    }

    /**
     * Every existing subscription is handed to handlePurchase. Any exception while handling them,
     * for example from an empty list reference, is logged. The manifest then loads either way.
     */
    public final void queryPurchasesAndContinue() {
        AppState.billingClient.queryPurchasesAsync(
                PurchaseQueryParams.newBuilder()
                        .setProductType("subs")
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        try {
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                            }
                        } catch (Exception e9) {
                            e9.printStackTrace();
                        }
                        loadManifest(AppDataCleaner.getManifestUrl());
                    }
                });

        // Load the manifest after 10 secs even if billing hasn't returned,
        // so that the user can still use the app
        final Handler handler = new Handler(Looper.getMainLooper());
        // The handler posts to the main looper, so the fallback runs loadManifest on the UI
        // thread, like the billing path. The isLoading check skips it when billing has already
        // started the load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isLoading) {
                    loadManifest(AppDataCleaner.getManifestUrl());
                }
            }
        }, 10000);
    }

    /**
     * An inner class, so onReceiveResult calls updateProgress on the activity instance that
     * created it.
     */
    public class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Only result code 567 carries progress. Other codes, and negative progress values,
            // leave the bars unchanged.
            if (resultCode == 567) {
                int progress = resultData.getInt("progress");
                if (progress >= 0) {
                    updateProgress(progress);
                }
            }
        }
    }
}
