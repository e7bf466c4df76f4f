/*
 * Exercises HomeActivity's share intake, its back handling and a timed offer under Robolectric.
 * Each test first sets the static state the activity is built against: AppState.appContext, the
 * current user's name and HomeActivity.homeFragment. The share tests build the activity from an
 * ACTION_SEND text intent and read the result through NewPostFragment.current. The profile test
 * selects tab 1 and works through UserProfileFragment.instance. The offer test drives the
 * lifecycle with an ActivityController and moves the main looper's clock.
 */
package com.evrozo.app.axbits.subactivities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evrozo.app.axbits.intentservices.NewPostService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import unnamed.ApiClient;
import unnamed.ApiKeys;
import unnamed.ApiUrls;
import unnamed.AppState;
import unnamed.CurrentUser;
import unnamed.FeedAdapterHolder;
import unnamed.ServerConfig;
import unnamed.NewPostFragment;
import unnamed.SocialFeedTest;
import unnamed.UserProfileFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Text another app shares opens the new-post screen with it, without the tabs, and back then
     * asks before the typed post is discarded.
     */
    @Test
    public void sharedTextOpensNewPostAndBackAsksToDiscard() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        CurrentUser.getInstance().userName = "sakura";
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
        HomeActivity.homeFragment = new FeedAdapterHolder();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, share).setup().get();
        // Idling the main looper lets posted fragment transactions run before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(NewPostFragment.class.getName()).isVisible());
        assertEquals("Look at this", NewPostFragment.current.textInput.getText().toString());
        // The tab bar is hidden while the new-post screen holds a share.
        assertEquals(View.GONE, activity.tabLayout.getVisibility());

        activity.onBackPressed();
        // Back does not leave the new-post screen at once: it shows the Discard changes dialog,
        // and the fragment stays visible until the dialog is answered.
        assertEquals("Discard changes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(NewPostFragment.class.getName()).isVisible());
    }

    /** Each of two shares in a row opens a new post that holds its text and can be posted. */
    @Test
    public void twoSharesInARowEachOpenANewPostThatPosts() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        CurrentUser.getInstance().userName = "sakura";
        HomeActivity.homeFragment = new FeedAdapterHolder();
        // Each share builds a new activity, so the loop shows that the second share gets its own
        // NewPostFragment.current holding its own text, not the first one's.
        for (String text : new String[] {"First share", "Second share"}) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            Robolectric.buildActivity(HomeActivity.class, share).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(text, NewPostFragment.current.textInput.getText().toString());
            // Posting is checked only through the NewPostService start found by
            // SocialFeedTest.started, whose SUMMARY extra must carry the shared text.
            NewPostFragment.current.submitButton1.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(text, SocialFeedTest.started(NewPostService.class).getStringExtra("SUMMARY"));
        }
    }

    /** YES on the profile screen's discard dialog drops the attachment and leaves the screen. */
    @Test
    public void yesOnTheProfileDiscardDialogLeavesTheProfile() throws Exception {
        AppState.appContext = RuntimeEnvironment.getApplication();
        CurrentUser.getInstance().userName = "sakura";
        HomeActivity.homeFragment = new FeedAdapterHolder();
        HomeActivity.userProfileFragment = new UserProfileFragment();
        // The manifest URLs are fetched and saved before the activity is built, as in the service
        // tests.
        ApiUrls.saveUrls(ApiClient.post("https://social.video-portal.example/master-manifest?request=").getJSONObject(ApiKeys.dataKey));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Setting an attachment id gives the profile screen something to discard, so back shows
        // the dialog.
        UserProfileFragment.instance.attachmentId = "picture";

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After the positive button runs and the looper idles, the same dialog must still be the
        // latest one, which shows YES opened no second dialog, and the profile fragment must be
        // gone from the manager.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UserProfileFragment.class.getName()));
    }

    /** The ad-free offer that falls due while the screen is stopped shows once it is back. */
    @Test
    public void adFreeOfferDueWhileStoppedShowsOnReturn() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        CurrentUser.getInstance().userName = "sakura";
        HomeActivity.homeFragment = new FeedAdapterHolder();
        // Constructed only for its effect on the application, since the reference is not kept.
        new ServerConfig(new JSONObject(), RuntimeEnvironment.getApplication());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The clock moves 5 s while the activity is stopped, so the offer falls due with no
        // started screen; the overlay_dialog fragment is expected only after restart and resume.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("overlay_dialog"));
    }
}
