/*
 * Home screen of the app. On creation it checks shared app state and may hand off to MainActivity.
 * It then runs an ad chain that tries Unity Ads first and falls back to a Google interstitial, and
 * it wires the toolbar, a four-tab pager of anime lists and a cast button. It also subscribes to
 * Firebase messaging topics derived from the user's email. Static fields (currentActivity,
 * loginHandler, the two list pages, currentCastSession) let other code reach this screen, and
 * onResume and onPause add and remove the cast listeners in pairs. The pager adapter is filled on
 * a background thread and attached in onPostExecute, so the tab pages exist only after that
 * finishes.
 */
package com.evrozo.app.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iridiumgames.animeapp.R;
import com.evrozo.app.axbits.MainActivity;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdBlockCheck;
import unnamed.AdPolicy;
import unnamed.AdRequests;
import unnamed.AnimeList;
import unnamed.AnimeListFragment;
import unnamed.AppDataCleaner;
import unnamed.AppDatabaseHelper;
import unnamed.AppState;
import unnamed.OverlayDialog;
import unnamed.PreferenceStore;
import unnamed.ServerConfig;

public class HomeActivity extends AppCompatActivity {
    /**
     * Set in onCreate right after setContentView and used as the context for dialogs, toasts and
     * ads, so it always points at the most recently created home screen, not necessarily the one
     * in front.
     */
    public static AppCompatActivity currentActivity;
    public Toolbar toolbar;
    public ActionBar actionBar;
    public TabLayout tabLayout;
    /**
     * Built by initLoginHandler; any message it receives shows the non-cancelable multiple-login
     * dialog.
     */
    public static Handler loginHandler;
    /**
     * Assigned on a background thread in setupViewPager; recentActivityPage is null until that
     * runs, which onResume checks before refreshing it.
     */
    public static AnimeListFragment favoritesPage, recentActivityPage;
    /**
     * Kept by CastSessionListener: set when a session starts or resumes, and cleared on end only
     * when the ending session is this one.
     */
    public static CastSession currentCastSession;
    public MenuItem castMenuItem;
    public AlertDialog.Builder continueDialogBuilder;
    public IntroductoryOverlay introOverlay;
    public AlertDialog loginDialog;
    public AlertDialog continueDialog;
    public InterstitialAdLoadCallback adLoadCallback;
    public CastStateListener castStateListener;
    public CastContext castContext;
    public int pendingState = 0;
    public TextView titleView = null;
    public final SessionManagerListener castSessionListener = new CastSessionListener();
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    public long lastBackPressTime = 0;
    /**
     * Unity Ads placement that onCreate loads and then shows once loading succeeds.
     */
    public String unityPlacementId = "Home_Page_Ad";

    /**
     * Called from onCreate after the ad chain and the login handler are set up; castContext is
     * obtained here, and onResume and onPause touch cast listeners only when it is non-null.
     */
    private void initViews() {
        // registerForActivityResult must be called before the activity is started, which holds
        // here because this runs inside onCreate; the prompt runs only at API level S_V2 or above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NOTIFICATION_POLICY) != PackageManager.PERMISSION_GRANTED) {
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> onPermissionResult(isGranted))
                        .launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation icon, drawn as a menu icon below, opens the accounts screen instead of
        // navigating up.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, AccountsActivity.class);
                startActivity(intent);
            }
        });

        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ViewPager viewPager = findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tabLayout = findViewById(R.id.tabs);
        // Tab titles come from the adapter's getPageTitle, so the tabs fill in only once
        // setupViewPager has attached the adapter asynchronously.
        tabLayout.setupWithViewPager(viewPager);
        castStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                // Any state other than no devices available tries the intro overlay;
                // showCastIntroOverlay does nothing until the cast menu item exists and is
                // visible.
                if (newState != CastState.NO_DEVICES_AVAILABLE) {
                    showCastIntroOverlay();
                }
            }
        };
        castContext = CastContext.getSharedInstance(this);
    }

    public static void onPermissionResult(Boolean isGranted) {
        // The result of the notification permission request is not used
    }

    /**
     * Forwards every extra of the launching intent plus a startedFrom marker holding
     * Class.toString, which is "class " followed by the full class name.
     */
    private void openMainActivity() {
        Intent toMain = new Intent(this, MainActivity.class);
        toMain.putExtra("startedFrom", HomeActivity.class.toString());
        if (getIntent().getExtras() != null)
            toMain.putExtras(getIntent().getExtras());
        startActivity(toMain);
    }

    /**
     * The adapter and the two database-backed pages are built on the pool executor; onPostExecute
     * then runs on the UI thread, adds the tabs in the fixed order Recent Update, Trending,
     * favorites, Recent Activity, and attaches the adapter. Watch history is capped at 20 entries.
     */
    private void setupViewPager(ViewPager pager) {
        new AsyncTask<Void, Void, Void>() {
            SectionsAdapter adapter = null;

            @SuppressLint("WrongThread")
            @Override
            protected Void doInBackground(Void... params) {
                adapter = new SectionsAdapter(getSupportFragmentManager());
                favoritesPage = new AnimeListFragment(AppDatabaseHelper.getInstance().getFavorites());
                recentActivityPage = new AnimeListFragment(AppDatabaseHelper.getInstance().getWatchHistory(20));
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);
                // These two lists are already held in AppState; onCreate only gets this far when
                // recentUpdates is non-null and non-empty.
                adapter.addFragment(new AnimeListFragment(AppState.recentUpdates), "Recent Update");
                adapter.addFragment(new AnimeListFragment(AppState.trendingList), "Trending");
                adapter.addFragment(favoritesPage, getResources().getString(R.string.favorites));
                adapter.addFragment(recentActivityPage, "Recent Activity");
                pager.setAdapter(adapter);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Renders the badge layout over the given background into a drawable. Measuring with
     * UNSPECIFIED gives the view its natural size, and it is laid out at that size and snapshotted
     * from its drawing cache. A count of 0 hides the badge, while 5 shows "5".
     */
    public final Drawable createNotificationIcon(long count, int resource) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.action_bar_notifitcation_icon, null);
        view.setBackgroundResource(resource);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.hotlist_hot);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = view.findViewById(R.id.hotlist_hot);
            textView.setText("" + count);
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * The dialog is built with currentActivity but shown through this activity's fragment manager
     * under the tag "overlay_dialog".
     */
    public void showAdFreeDialog() {
        OverlayDialog dialog = new OverlayDialog(currentActivity);
        dialog.show(getSupportFragmentManager(), "overlay_dialog");
    }

    public final void openNotifications() {
        Intent intent = new Intent(this, NotificationActivity.class);
        startActivity(intent);
    }

    public final void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    public final void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the latest anime id and its title on the serial executor and prepares the dialog
     * builder there. onPostExecute creates and shows the dialog only if the
     * CONTINUE_POP_UP_ENABLED preference is true and a builder exists. Choosing Yes opens
     * AnimeDetailActivity with the id in ANIME_DETAIL.
     */
    public final void showContinueWatchingDialog() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String animeId = AppDatabaseHelper.getInstance().getLatestAnimeId();
                    if (animeId != null) {
                        // Any exception from the lookup is caught below and printed, and
                        // continueDialogBuilder then keeps whatever value it already had.
                        String animeTitle = AppState.animeList.find(animeId).getTitle();
                        continueDialogBuilder = new AlertDialog.Builder(currentActivity, AlertDialog.THEME_HOLO_DARK);
                        // Html.fromHtml turns entities and tags into styled text, and string
                        // concatenation flattens it to plain text, so "&amp;" shows as "&".
                        continueDialogBuilder.setMessage("Continue Watching " + Html.fromHtml(animeTitle) + "?");
                        continueDialogBuilder.setCancelable(true);
                        continueDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(currentActivity, AnimeDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("ANIME_DETAIL", animeId);
                                intent.putExtras(bundle);
                                currentActivity.startActivity(intent);
                                dialog.cancel();
                            }
                        });
                        continueDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }

                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);
                if (PreferenceStore.getBoolean(currentActivity, "CONTINUE_POP_UP_ENABLED") && (continueDialogBuilder != null)) {
                    continueDialog = continueDialogBuilder.create();
                    if (continueDialog != null) {
                        if (!continueDialog.isShowing()) {
                            continueDialog.show();
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * new Handler() binds to the looper of the calling thread, the main thread when called from
     * onCreate. The dialog is built on the first message and reused afterwards. EXIT finishes
     * every activity in the task affinity and then ends the process.
     */
    public void initLoginHandler() {
        loginHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loginDialog == null) {
                    AlertDialog.Builder builder;
                    // Uses AppState.currentActivity as it is at the first message, and onResume
                    // updates that field, so the dialog attaches to whichever screen was in front
                    // then.
                    builder = new AlertDialog.Builder(AppState.currentActivity, AlertDialog.THEME_HOLO_DARK);
                    builder.setCancelable(false);
                    builder.setTitle("Multiple login detected!!");
                    builder.setMessage("Do not use multiple login. Your account must be associated with only one device at a time!");
                    builder.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            AppState.currentActivity.finishAffinity();
                            System.exit(0);
                        }
                    });
                    loginDialog = builder.create();
                }
                if (!loginDialog.isShowing()) {
                    // The episode player is released before the blocking dialog appears so
                    // playback stops behind it.
                    if (EpisodePlayerActivity.player != null) {
                        EpisodePlayerActivity.player.release();
                    }
                    loginDialog.show();
                }
            }
        };

    }

    /**
     * Removes any earlier overlay first. When the cast item is visible, building the overlay is
     * posted to this thread's queue, so it runs after the current work such as menu setup.
     * setSingleTime lets the cast library show it only once, and dismissing it clears
     * introOverlay.
     */
    public final void showCastIntroOverlay() {
        if (introOverlay != null) {
            introOverlay.remove();
        }
        if ((castMenuItem != null) && castMenuItem.isVisible()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    introOverlay = new IntroductoryOverlay.Builder(HomeActivity.this, castMenuItem).setTitleText(getString(R.string.introducing_cast))
                            .setOverlayColor(R.color.colorPrimary).setSingleTime()

                            .setOnOverlayDismissedListener(
                                    new IntroductoryOverlay.OnOverlayDismissedListener() {
                                        @Override
                                        public void onOverlayDismissed() {
                                            introOverlay = null;
                                        }
                                    }).build();
                    introOverlay.show();
                }
            });
        }
    }

    /**
     * A press more than 3000 ms after the last toast shows the toast and records the time. For
     * example, a press at 10000 shows the toast; one at 11500 exits because 13000 is not below
     * 11500; one at 13500 shows the toast again. On exit, if this screen is the only and top
     * activity of the task, the task moves to the back instead of finishing.
     */
    @Override
    public void onBackPressed() {
        if (lastBackPressTime + 3000 < System.currentTimeMillis()) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(currentActivity, "Press again to exit", Toast.LENGTH_SHORT).show();
        } else {

            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(10);
            // Entry 0 is treated as the task holding this screen.
            ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);

            if (runningTaskInfo.numActivities == 1 && runningTaskInfo.topActivity.getClassName().equals(this.getClass().getName())) {
                this.moveTaskToBack(true);
            } else {
                super.onBackPressed();
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // finish is only requested here; the isFinishing check below, after super.onCreate, stops
        // the rest of the setup.
        if (AppState.recentUpdates == null || (AppState.recentUpdates.size() <= 0)) {
            this.finish();
        }
        super.onCreate(savedInstanceState);
        // A screen finished for a missing or empty recent update list sets up nothing more.
        if (isFinishing()) return;
        // A non-activated user gets a toast and is sent to MainActivity; this screen returns
        // without a layout and is not finished.
        if (!AppState.isActivated) {
            Toast.makeText(HomeActivity.this, "Contact app admin team if you have queries", Toast.LENGTH_SHORT).show();
            openMainActivity();
            return;
        }
        setContentView(R.layout.activity_home);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        HomeActivity.currentActivity = this;
        if (AppState.isProgressSyncing) {
            Toast.makeText(currentActivity, "Progress Sync in progress ...", Toast.LENGTH_LONG).show();
        }
        // The Google interstitial is only a fallback for Unity load or show failures. On load it
        // marks the ad shown and shows it unless the user became ad-free meanwhile. On failure it
        // allows ads again so a later visit can retry.
        adLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                AppState.adShown = true;
                if (!AdBlockCheck.getInstance().isAdFree()) {
                    AdPolicy.markAdShown();
                    interstitialAd.show(HomeActivity.currentActivity);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AdPolicy.setAdAllowed(true);
            }

        };
        // Runs only for users without ad-free status when the policy allows an ad. The allowance
        // is cleared before loading, so another home screen created meanwhile does not start a
        // second chain. AnimeDetailActivity.timestamp records the start time.
        if (AdBlockCheck.getInstance().isAdFree() == false && AdPolicy.isAdAllowed()) {
            AnimeDetailActivity.timestamp = System.currentTimeMillis();
            AdPolicy.setAdAllowed(false);
            UnityAds.load(unityPlacementId, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    // Shown on AppState.currentActivity, the screen in front when loading
                    // completes, which may differ from this one.
                    UnityAds.show(AppState.currentActivity, unityPlacementId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowClick(String placementId) {
                            AdPolicy.markAdShown();
                            AppState.adShown = true;
                        }

                        @Override
                        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                            AdPolicy.markAdShown();
                            AppState.adShown = true;
                        }

                        @Override
                        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                            // When showing fails, it falls back to a Google interstitial with the
                            // home full-screen ad unit id.
                            InterstitialAd.load(currentActivity, getResources().getString(R.string.am_home_full_screen_ad), AdRequests.newRequest(), adLoadCallback);
                        }

                        @Override
                        public void onUnityAdsShowStart(String placementId) {
                            AdPolicy.markAdShown();
                            AppState.adShown = true;
                        }

                    });
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    // When loading fails, the same Google interstitial fallback is used.
                    InterstitialAd.load(currentActivity, getResources().getString(R.string.am_home_full_screen_ad), AdRequests.newRequest(), adLoadCallback);
                }
            });
        }
        initLoginHandler();
        initViews();
        // A launch with OPEN equal to READ_NOTIFICATIONS, matched ignoring case, opens the
        // notification list and passes the DATA extra to clearNotificationCount.
        if (this.getIntent().getExtras() != null) {
            String label = this.getIntent().getExtras().getString("OPEN");
            if ((label != null) && label.equalsIgnoreCase("READ_NOTIFICATIONS")) {
                openNotifications();
                AppDataCleaner.clearNotificationCount(this.getIntent().getExtras().getString("DATA"));

            }
        }
        // Ad-free users get the continue-watching dialog. Others get a popup only in mode 0: once
        // the current time passes the stored "adfree_popup" time, the ad-free dialog shows and the
        // next allowed time moves 1000*60*60 = 3,600,000 ms, one hour, ahead. Until then, the
        // continue-watching dialog shows instead.
        if (AppState.isActivated) {
            if (AdBlockCheck.getInstance().isAdFree()) {
                showContinueWatchingDialog();
            } else if (AppState.adFreePopupMode == 0) {
                if (System.currentTimeMillis() > PreferenceStore.getLong(currentActivity, "adfree_popup")) {
                    showAdFreeDialog();
                    PreferenceStore.putLong(currentActivity, "adfree_popup", System.currentTimeMillis() + (1000 * 60 * 60));
                } else if (AppState.adFreePopupMode != 1) {
                    showContinueWatchingDialog();
                }
            }

        }
        // One topic comes from the whole lowercased email and one from the part after the first
        // '@'. With "USER@HOST", the topics come from "user@host" and "host". With no '@', indexOf
        // gives -1 and substring(0) is the whole email, so both topics are the same.
        String topic = AppDataCleaner.toTopic(AppState.userEmail.toLowerCase()).toLowerCase();
        int endIndex = AppState.userEmail.indexOf('@');
        String domainTopic = AppState.userEmail.substring(endIndex + 1).toLowerCase();
        domainTopic = AppDataCleaner.toTopic(domainTopic.toLowerCase()).toLowerCase();
        // Every user also joins the broadcast topic built from "ALL".
        FirebaseMessaging.getInstance().subscribeToTopic(AppDataCleaner.toTopic("ALL").toLowerCase().toLowerCase());
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        FirebaseMessaging.getInstance().subscribeToTopic(domainTopic);
        // Update types 0 and 1 keep this screen. Type 2 and every other value open MainActivity
        // and finish this screen, after all the setup above has already run.
        switch (ServerConfig.getInstance().getUpdateType()) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                openMainActivity();
                finish();
                break;
            default:
                openMainActivity();
                finish();
        }


    }

    /**
     * Rebuilt whenever invalidateOptionsMenu is called, for example by the cast session callbacks,
     * which also refreshes the unread badge count. Activated users get the bell badge, the cast
     * button and an intro overlay attempt, while others lose the settings and cast items. The
     * membership item shows only for users without ad-free status.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_main_menu, menu);
        if (AppState.isActivated) {
            MenuItem item = menu.findItem(R.id.menu_hotlist);
            item.setIcon(createNotificationIcon(AppDatabaseHelper.getInstance().getUnreadNotificationCount(), R.drawable.ic_bell));
            CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
            // The returned item is kept so showCastIntroOverlay can anchor the overlay to it and
            // check its visibility.
            castMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
            showCastIntroOverlay();
        } else {
            MenuItem settingsItem = menu.findItem(R.id.menu_settings);
            settingsItem.setVisible(false);
            MenuItem mediaRouteItem = menu.findItem(R.id.media_route_menu_item);
            mediaRouteItem.setVisible(false);
        }
        if (AdBlockCheck.getInstance().isAdFree()) {
            MenuItem membershipItem = menu.findItem(R.id.menu_membership);
            membershipItem.setVisible(false);
        } else {
            MenuItem membershipItem = menu.findItem(R.id.menu_membership);
            membershipItem.setVisible(true);
        }
        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                openSearch();
                return true;
            case R.id.menu_hotlist:
                openNotifications();
                return true;
            case R.id.menu_membership:
                showAdFreeDialog();
                return true;
            case R.id.menu_settings:
                openSettings();
                return true;
            // Opens MainActivity while keeping this screen in the back stack.
            case R.id.action_go_to_wall:
                openMainActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets AppState.currentActivity, unlike HomeActivity.currentActivity, which only onCreate
     * sets. It then registers the cast listeners that onPause removes and adopts an existing cast
     * session if none is tracked. Last, it reloads the latest 20 history entries into the Recent
     * Activity tab on the pool executor, skipping a null result.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppState.currentActivity = this;
        if (castContext != null) {
            castContext.addCastStateListener(castStateListener);
            castContext.getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
            if (currentCastSession == null) {
                currentCastSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
            }

        }
        // On the first resume the pages may not exist yet; the tab then keeps the list loaded
        // during setupViewPager.
        if (recentActivityPage != null) {
            new AsyncTask<Void, Void, Void>() {
                AnimeList latest = null;

                @Override
                protected Void doInBackground(Void... params) {
                    latest = AppDatabaseHelper.getInstance().getWatchHistory(20);
                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    super.onPostExecute(param);
                    if (latest != null) {
                        recentActivityPage.updateList(latest);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Unregisters what onResume registered on the shared cast context.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (castContext != null) {
            castContext.removeCastStateListener(castStateListener);
            castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        }
    }

    /**
     * Pages and titles are kept in two parallel lists. addFragment keeps their indices aligned, getItem
     * returns the page and getPageTitle the title at a position, and the count comes from the page list.
     */
    public static class SectionsAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public SectionsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * The session manager calls these only with CastSession instances because the listener is
     * registered for CastSession.class, which keeps the casts valid. Only started, resumed and
     * ended change currentCastSession and call invalidateOptionsMenu, so onCreateOptionsMenu
     * rebuilds the menu; the other handlers do nothing.
     */
    public class CastSessionListener implements SessionManagerListener {

        @Override
        public void onSessionEnded(Session session, int error) {
            handleSessionEnded((CastSession) session, error);
        }

        @Override
        public void onSessionEnding(Session session) {
            handleSessionEnding((CastSession) session);
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            handleSessionResumed((CastSession) session, wasSuspended);
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            handleSessionResumeFailed((CastSession) session, error);
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            handleSessionStarted((CastSession) session, sessionId);
        }

        @Override
        public void onSessionStarting(Session session) {
            handleSessionStarting((CastSession) session);
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            handleSessionStartFailed((CastSession) session, error);
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            handleSessionSuspended((CastSession) session, reason);
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            handleSessionResuming((CastSession) session, sessionId);
        }

        public void handleSessionEnded(CastSession session, int error) {
            // Compares by reference so an unrelated session ending leaves the tracked session in
            // place.
            if (session == currentCastSession) {
                currentCastSession = null;
            }
            invalidateOptionsMenu();
        }

        public void handleSessionEnding(CastSession session) {
        }

        public void handleSessionResumed(CastSession session, boolean wasSuspended) {
            currentCastSession = session;
            invalidateOptionsMenu();
        }

        public void handleSessionResumeFailed(CastSession session, int error) {
        }

        public void handleSessionStarted(CastSession session, String sessionId) {
            currentCastSession = session;
            invalidateOptionsMenu();
        }

        public void handleSessionStarting(CastSession session) {
        }

        public void handleSessionStartFailed(CastSession session, int error) {
        }

        public void handleSessionSuspended(CastSession session, int reason) {

        }

        public void handleSessionResuming(CastSession session, String sessionId) {
        }

    }
}
