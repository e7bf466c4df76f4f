/*
 * Hosts the main tabbed screen, where each TabLayout position maps to a static fragment instance
 * that showFragment places into the container. onCreate applies the theme, binds views, selects
 * the first tab, queues a delayed ad-free offer and routes shared content or a notification extra.
 * It also starts a cleanup service, registers a connectivity receiver that onDestroy unregisters,
 * and starts a chain of Unity and Google interstitial ads. Static state in SocialState and the
 * static instance field link this activity with its fragments, with activity results and with
 * onResume, which checks for pending shared content each time the screen returns. onBackPressed
 * asks before discarding post or profile edits, and the feed needs two presses within two seconds
 * to leave.
 */
package com.evrozo.app.axbits.subactivities.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iridiumgames.animeapp.R;
import com.evrozo.app.axbits.intentservices.DeleteOlderFilesService;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountFragment;
import unnamed.AdBlockCheck;
import unnamed.AdPolicy;
import unnamed.AdRequests;
import unnamed.AppContext;
import unnamed.AppState;
import unnamed.SocialState;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.CurrentUser;
import unnamed.FeedAdapterHolder;
import unnamed.MessagesFragment;
import unnamed.MoreFragment;
import unnamed.NewPostFragment;
import unnamed.OverlayDialog;
import unnamed.PlaybackController;
import unnamed.PreferenceStore;
import unnamed.SettingsFragment;
import unnamed.StartFragment;
import unnamed.ThemeApplier;
import unnamed.UserProfileFragment;

public class HomeActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Time in milliseconds of the first back press on the feed, read against a two-second window.
     * A value of 0 means no press is pending, and both the exit path and showTabs reset it to 0.
     */
    public static long lastBackPressTime;
    public static PopupWindow popupWindow;

    /**
     * These are static, so each fragment object is built once per process and reused by selectTab,
     * even when the activity is recreated.
     */
    public static FeedAdapterHolder homeFragment = new FeedAdapterHolder();
    public static UserProfileFragment userProfileFragment = new UserProfileFragment();
    public static SettingsFragment settingsFragment = new SettingsFragment();
    public static StartFragment startFragment = new StartFragment();
    public static AccountFragment accountFragment = new AccountFragment();
    public static MoreFragment moreFragment = new MoreFragment();
    public static MessagesFragment messagesFragment = new MessagesFragment();
    /**
     * Set in onCreate so that listeners, the delayed offer runnable and result handling reach the
     * live activity.
     */
    public static HomeActivity instance;

    public TabLayout tabLayout;
    public FrameLayout container;
    public Fragment currentFragment;

    /**
     * Starts at -1 so the first selectTab(0) call is not skipped by the same-tab check. While it
     * is still -1, a call to selectTab(-1) returns without showing startFragment.
     */
    public int selectedTab = -1;
    /**
     * The same id is used for both the Unity load and the Unity show.
     */
    public String unityPlacementId = "NewsFeed";
    public InterstitialAdLoadCallback adLoadCallback;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    public NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.setCurrentActivity(this);
        ThemeApplier.apply(this);
        HomeActivity.instance = this;

        setContentView(R.layout.axbits_activity_home);

        bindViews();
        setupTabs();
        // Returns at once for ad-free users. Otherwise it posts the offer check five seconds
        // later.
        scheduleAdPopup();

        // Content another app shares here (ACTION_SEND) waits in SocialState for the new-post screen.
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            SocialState.sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            Uri stream = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            // A stream with type "image/png" is stored in sharedPath and one with type "video/mp4"
            // in sharedStreams. A null type becomes the string "null" through String.valueOf, so
            // it also goes to sharedStreams.
            if (stream != null && String.valueOf(getIntent().getType()).startsWith("image/")) SocialState.sharedPath = stream.toString();
            else if (stream != null) SocialState.sharedStreams = stream.toString();
        }
        // This also picks up values left over from earlier sharing. onResume, which follows
        // onCreate, runs the same check again.
        if (SocialState.sharedPath != null || SocialState.sharedText != null || SocialState.sharedStreams != null) {
            if (!SocialState.sharingLocked) {
                HomeActivity.instance.hideTabs();
                HomeActivity.instance.showFragment(
                        new NewPostFragment(),
                        NewPostFragment.class
                                .getName());
            } else {
                Toast.makeText(
                        AppContext.getCurrentActivity(),
                        "Sharing not allowed during this option. please reopen the app or finish the existing work before proceeding",
                        Toast.LENGTH_LONG).show();
            }
        }
        // checking intent for actions like notification with foreground
        handleIntentAction(getIntent());
        // Starts DeleteOlderFilesService each time the activity is created.
        startCleanupService();
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Kept in a field so the Unity fallbacks can reach it (the show-failure one through
        // getAdLoadCallback). It marks an ad as shown and, unless the user is ad-free, shows the
        // interstitial as soon as it loads.
        adLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // adShown is set before the ad-free check, so any successful load makes it true,
                // even when the ad is not displayed.
                AppState.adShown = true;
                if (!AdBlockCheck.getInstance().isAdFree()) {
                    AdPolicy.markAdShown();
                    interstitialAd.show(AppContext.getCurrentActivity());
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AdPolicy.setLoadFailed(true);
            }
        };

        // Unity ads are only tried once the clock passes this fixed millisecond instant. Before
        // that, no ad is loaded here. The placement id is unityPlacementId, which is "NewsFeed"
        // at this point.
        if (System.currentTimeMillis() >= 1703961000000L) {
            // When AdPolicy.shouldShowUnity returns false, neither a Unity ad nor a fallback
            // interstitial is requested here.
            if (AdPolicy.shouldShowUnity()) {
                UnityAds.load(unityPlacementId, new IUnityAdsLoadListener() {
                    @Override
                    public void onUnityAdsAdLoaded(String placementId) {
                        // Show is called only from the load callback, so it runs only after Unity
                        // reports a loaded ad for this placement.
                        UnityAds.show(AppContext.getCurrentActivity(), unityPlacementId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                            @Override
                            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                                // A failed Unity show falls back to a Google interstitial with the
                                // am_anime_detail_popup unit id. The result goes to the stored
                                // callback, which displays it.
                                InterstitialAd.load(AppContext.getCurrentActivity(),
                                        getResources().getString(R.string.am_anime_detail_popup), AdRequests.newRequest(),
                                        getAdLoadCallback(HomeActivity.this));
                            }

                            @Override
                            public void onUnityAdsShowStart(String placementId) {
                                // Start, click and complete each set adShown, so any of them
                                // counts as an ad shown.
                                AppState.adShown = true;
                            }

                            @Override
                            public void onUnityAdsShowClick(String placementId) {
                                AppState.adShown = true;
                            }

                            @Override
                            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                                AppState.adShown = true;
                            }
                        });
                    }

                    @Override
                    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
                        // The loaded fallback interstitial goes to the stored callback, which
                        // displays it.
                        InterstitialAd.load(AppContext.getCurrentActivity(),
                                getResources().getString(R.string.am_newsfeed_popup), AdRequests.newRequest(), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        super.onAdLoaded(interstitialAd);
                                        adLoadCallback.onAdLoaded(interstitialAd);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        // On a failed fallback load this only calls super. Unlike
                                        // the stored callback, it does not call
                                        // AdPolicy.setLoadFailed.
                                        super.onAdFailedToLoad(loadAdError);
                                    }
                                });
                    }
                });
            }
        }

        // Each character that is not an ASCII letter or digit becomes an underscore. For example,
        // "ann.lee 7" gives the topic "CURRENT_USER_ann_lee_7".
        FirebaseMessaging.getInstance().subscribeToTopic("CURRENT_USER_" + CurrentUser.getInstance().getUserName().replaceAll("[^a-zA-Z0-9]", "_"));

    }

    /**
     * Static accessor for the Unity show-failure listener. onCreate assigns the field before any
     * Unity load starts, so the listener finds it set.
     */
    public static InterstitialAdLoadCallback getAdLoadCallback(HomeActivity homeActivity) {
        return homeActivity.adLoadCallback;
    }


    public final void startCleanupService() {
        Intent intent = new Intent(this, DeleteOlderFilesService.class);
        startService(intent);
    }

    private void bindViews() {
        tabLayout = findViewById(R.id.home_tab);
        container = findViewById(R.id.container);

    }

    // The home feed clears the back stack; every other fragment is added to it.
    public void showFragment(Fragment fragment, String name) {
        FragmentManager manager = getSupportFragmentManager();
        // A null fragment is ignored, and currentFragment keeps its old value.
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            if (!(fragment instanceof FeedAdapterHolder)) {
                transaction.addToBackStack(name);
            } else {
                // Pops every back-stack entry synchronously until popBackStackImmediate reports
                // nothing left, so the feed becomes the root and a later back press on it reaches
                // the exit logic.
                while (manager.popBackStackImmediate()) {
                }
            }
            // Set before replace, because custom animations apply only to operations added after
            // them in the transaction.
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            transaction.replace(R.id.container, fragment, name);
            // commitAllowingStateLoss lets this run after the state is saved.
            // executePendingTransactions then applies the change at once, so callers such as
            // onBackPressed can find the fragment by tag right away.
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
            // Code-1 activity results are forwarded to this fragment.
            currentFragment = fragment;
        }
    }

    public void hideTabs() {
        tabLayout.setVisibility(View.GONE);
    }

    public void showTabs() {
        // Returning from another screen clears any pending press, so leaving the feed again takes
        // two fresh presses.
        lastBackPressTime = 0;
        tabLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored. Codes 123 and 999 read the result from
        // SocialState.captureUri, not from data. Code 998 reads the "result" list from data.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            // Whoever launched requests 123 and 999 must first set SocialState.captureUri, because
            // the picked path is read from it.
            SocialState.sharedPath = SocialState.captureUri.toString();
            instance.hideTabs();
            instance.showFragment(
                    new NewPostFragment(),
                    NewPostFragment.class.getName()
            );
        } else if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            UserProfileFragment.instance.onPickResult(
                    requestCode,
                    resultCode,
                    SocialState.captureUri.toString()
            );
        } else if (requestCode == 998 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> resultsList = data.getStringArrayListExtra("result");
            // Only the first path is used. An empty list does nothing.
            if (resultsList.size() > 0) {
                String path = resultsList.get(0);
                UserProfileFragment.instance.prepareFilePath(path);
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Forwards the result to the fragment that showFragment displayed last.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        AppContext.setCurrentActivity(this);
        // Orientation is reset and playback is stopped on every back press, before any discard
        // dialog can appear.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (PlaybackController.current != null) {
            PlaybackController.current.stopPlayback();
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NewPostFragment.class.getName());
        if (fragment != null && fragment.isVisible()) {
            // Unsaved new-post state means an upload in progress, caption text or an attachment. YES
            // calls the fragment's onDestroy and then reruns onBackPressed, which gets past this
            // check only if that call cleared the state.
            if (SocialState.uploadState != 0 || NewPostFragment.current.textInput.getText().toString().length() > 0 || NewPostFragment.current.attachmentId != null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppContext.getCurrentActivity(), AlertDialog.THEME_HOLO_DARK);
                alertDialogBuilder.setTitle("Discard changes");
                alertDialogBuilder.setMessage("Are you sure to discard changes?");
                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NewPostFragment.current.onDestroy();
                        onBackPressed();
                    }
                });

                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
                return;
            }
        }
        // Reached only when there is no unsaved post to confirm, so any back press that gets past
        // the post check unlocks sharing.
        SocialState.sharingLocked = false;
        fragment = getSupportFragmentManager().findFragmentByTag(UserProfileFragment.class.getName());
        if (fragment != null && fragment.isVisible()) {
            if (UserProfileFragment.instance != null) {
                // A profile edit counts as unsaved when an upload is in progress or an attachment
                // is set.
                if (SocialState.uploadState != 0 || UserProfileFragment.instance.attachmentId != null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppContext.getCurrentActivity(), AlertDialog.THEME_HOLO_DARK);
                    alertDialogBuilder.setTitle("Discard changes");
                    alertDialogBuilder.setMessage("Are you sure to discard changes?");
                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel handler drops the attachment and resets the upload state.
                            UserProfileFragment.instance.cancelButton.callOnClick();
                            // Running onBackPressed again after the cancel lets the check pass and
                            // the navigation go ahead.
                            onBackPressed();
                        }
                    });

                    alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialogBuilder.show();
                    return;
                }

            }
        }
        fragment = getSupportFragmentManager().findFragmentByTag(FeedAdapterHolder.class.getName());
        if (fragment != null && fragment.isVisible()) {
            // Example: a first press at 10000 ms is stored. A second press at 11500 ms falls
            // inside 12000 and exits. A second press at 12500 ms instead starts a new window and
            // shows the toast again.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                lastBackPressTime = 0;
                showTabs();
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Looks only at the first task entry returned. If this activity is the only one in
                // it and on top, the task is moved to the back instead of finishing, so the
                // activity stays alive.
                List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(10);
                if (tasks.get(0).numActivities == 1 && tasks.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
                    moveTaskToBack(true);
                } else {
                    super.onBackPressed();
                }
            } else {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // On any other fragment the tabs come back and super pops the back stack. Because
            // every non-feed fragment was added to it, this returns to the previous screen.
            showTabs();
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkChangeReceiver);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification with id 0 when the activity is destroyed.
        notificationManager.cancel(0);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A late intent for an activity that is finishing is ignored, so handleIntentAction does
        // not touch the tabs.
        if (!isDestroyed() && !isFinishing()) {
            handleIntentAction(intent);
        }
    }

    /**
     * super is not called, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        AppContext.setCurrentActivity(this);
        ThemeApplier.apply(this);
        // Repeats the sharing check on every resume, so content shared while the app was in the
        // background opens the new-post screen when the user comes back.
        if (SocialState.sharedPath != null || SocialState.sharedText != null || SocialState.sharedStreams != null) {

            if (!SocialState.sharingLocked) {
                HomeActivity.instance.hideTabs();
                HomeActivity.instance.showFragment(
                        new NewPostFragment(),
                        NewPostFragment.class
                                .getName()
                );
            } else {
                Toast.makeText(
                        AppContext.getCurrentActivity(),
                        "Sharing not allowed during this option. please reopen the app or finish the existing work before proceeding",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void scheduleAdPopup() {
        if (AdBlockCheck.getInstance().isAdFree())
            return;
        // The Handler is created on the calling thread's looper. Here that is the main thread,
        // because onCreate calls this method.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: an offer shown at time T stores T + 3,600,000, so the next offer can
                // appear only after one hour has passed and the screen is created again.
                if (System.currentTimeMillis() > PreferenceStore.getLong(instance, "adfree_popup")) {
                    showOverlayDialog();
                    PreferenceStore.putLong(instance, "adfree_popup", System.currentTimeMillis() + (60 * 60 * 1000));
                }
            }
        }, 5000);
    }

    public void showOverlayDialog() {
        OverlayDialog dialog = new OverlayDialog(instance);
        // Allowing state loss, an offer due while the screen is stopped shows once it starts again,
        // and one due after the screen is destroyed is dropped.
        getSupportFragmentManager().beginTransaction().add(dialog, "overlay_dialog").commitAllowingStateLoss();
    }

    public final void handleIntentAction(Intent intent) {
        // Any intent with an "ACTION" extra triggers this, whatever the extra's value.
        if (intent.hasExtra("ACTION")) {
            if (SocialState.notificationsAllowed) {
                // Selecting tab 2 goes through onTabSelected and selectTab, which shows
                // messagesFragment.
                tabLayout.getTabAt(2).select();
            } else {
                Toast.makeText(AppContext.getCurrentActivity(), "Please visit notification page manually, It is not allowed at the moment", Toast.LENGTH_LONG).show();
            }
        }
    }


    public final void selectTab(int id) {
        if (selectedTab == id) {
            return;
        }
        selectedTab = id;
        // The tab layout is disabled while the fragment is swapped and enabled again afterwards.
        tabLayout.setEnabled(false);
        switch (id) {
            case -1:
                showFragment(startFragment, StartFragment.class.getName());
                break;
            case 0:
                showFragment(homeFragment, FeedAdapterHolder.class.getName());
                break;
            case 1:
                showFragment(userProfileFragment, UserProfileFragment.class.getName());
                break;
            case 2:
                showFragment(messagesFragment, MessagesFragment.class.getName());
                break;

            case 3:
                // An adStatus below -1 shows moreFragment, and any other value shows
                // accountFragment. Both use the MoreFragment tag.
                if (AppState.adStatus < -1) {
                    showFragment(moreFragment, MoreFragment.class.getName());
                } else {
                    showFragment(accountFragment, MoreFragment.class.getName());

                }
                break;

            // Positions 4 and above all show settingsFragment.
            default:
                showFragment(settingsFragment, SettingsFragment.class.getName());

                break;
        }
        tabLayout.setEnabled(true);
    }

    public final void setupTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        // The listener is set before select, so selecting tab 0 reaches selectTab(0) and shows the
        // feed, whether the tab layout reports it as selected or reselected.
        tabLayout.setOnTabSelectedListener(this);
        tabLayout.getTabAt(0).select();
    }

    public void highlightTab(int pos) {
        selectedTab = pos;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        tabLayout.setOnTabSelectedListener(this);
        // All icons are reset to white first, so only the chosen tab keeps the accent tint.
        tabLayout.getTabAt(pos).getIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tab.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The fragment is swapped before highlighting. highlightTab sets selectedTab to the same
        // position.
        selectTab(tab.getPosition());
        highlightTab(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Because selectedTab already equals this position, selectTab returns early and only the
        // highlight is applied again.
        selectTab(tab.getPosition());
        highlightTab(tab.getPosition());
    }
}
