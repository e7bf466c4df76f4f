/*
 * Robolectric tests of the profile fragment inside HomeActivity, run against a live server after
 * SocialSignIn saves the API URLs and a session. They follow a user through the popup menu, leave
 * a profile while it loads, and feed upload updates to the fragment. Each test hands
 * SocialFeedTest.settle the condition that later work must reach before it asserts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.iridiumgames.animeapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** Profiles against the stand-in server (needs it running). */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    /**
     * Sets a fresh FeedAdapterHolder as the static home fragment before the activity is built.
     * Then it idles the main looper so the shown profile's pending tasks run before the caller
     * uses it.
     */
    private static UserProfileFragment open(UserProfileFragment profile) {
        HomeActivity.homeFragment = new FeedAdapterHolder();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.showFragment(profile, UserProfileFragment.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    /**
     * Reads FOLLOWER_COUNT from the server's profile for the given USER, not from the app's own
     * copy.
     */
    private static long followers(String user) throws Exception {
        return ApiClient.getJson(ApiUrls.profileUrl() + JsonEncoder.encode(new JSONObject().put("USER", user)))
                .getJSONObject(ApiKeys.dataKey).getLong("FOLLOWER_COUNT");
    }

    /**
     * A user new to the server opens kenji's profile and follows him through its menu; the
     * profile shows one follower more.
     */
    @Test
    public void anotherUsersProfileIsFollowedThroughItsMenu() throws Exception {
        SocialSignIn.as("sakura", "sakura123");
        // A random eight-character suffix makes a user the server has not seen, so on each run the
        // follow is new and adds exactly one follower.
        String name = "fan" + UUID.randomUUID().toString().substring(0, 8);
        // Registers that user and puts its ids and name in place of sakura's, so the follow is
        // made as the new user.
        JSONObject session = ApiClient.getJson(ApiUrls.getRequestUrl() + JsonEncoder.encode(new JSONObject()
                .put("ACTION", ActionTypes.REGISTER).put("EMAIL", name + "@mail.example").put("USERNAME", name))).getJSONObject(ApiKeys.dataKey);
        new PrivacyConsent(AppState.appContext).setAccessId(session.getString("ACCESS_ID"));
        new PrivacyConsent(AppState.appContext).setAuthId(session.getString("AUTH_ID"));
        CurrentUser.getInstance().setProfile(new JSONObject().put("USER_NAME", name));
        long before = followers("kenji");

        UserProfileFragment profile = open(new UserProfileFragment("kenji"));
        SocialFeedTest.settle(() -> profile.profileUser != null);
        assertEquals(before, profile.profileUser.getFollowerCount());
        profile.optionButton.performClick();
        // The option button opens a popup; its follow entry is found in the latest popup window's
        // content.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.follow_user).performClick();
        SocialFeedTest.settle(() -> FollowManager.getInstance().isFollowing("kenji"));
        assertEquals(before + 1, followers("kenji"));
        TextView shown = profile.feedList.getChildAt(0).findViewById(R.id.profile_followers_count);
        assertEquals(String.valueOf(before + 1), shown.getText().toString());
    }

    /** Going back from kenji's profile while it still loads leaves the feed showing. */
    @Test
    public void aProfileLeftWhileLoadingStaysLeft() throws Exception {
        SocialSignIn.as("sakura", "sakura123");
        SocialState.uploadState = 0;
        HomeActivity.homeFragment = new FeedAdapterHolder();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        UserProfileFragment profile = new UserProfileFragment("kenji");
        activity.showFragment(profile, UserProfileFragment.class.getName());
        // Back is pressed before the looper is idled, so the profile is still loading. The wait
        // after it lets that load end before the feed's visibility is checked.
        profile.backButton.performClick();
        SocialFeedTest.settle(() -> profile.profileUser != null);
        assertTrue(HomeActivity.homeFragment.isVisible());
    }

    /** A finished picture upload becomes the user's picture and leaves no pending upload behind. */
    @Test
    public void aFinishedPictureUploadIsNoLongerPending() throws Exception {
        SocialSignIn.as("sakura", "sakura123");
        UserProfileFragment profile = open(new UserProfileFragment());
        // The first update, with FILE_PATH, ATTACHMENT_ID and FILE_SIZE, starts attachment a1 in
        // SocialState.
        profile.onUploadUpdate(new JSONObject().put("FILE_PATH", "/tmp/me.png").put("ATTACHMENT_ID", "a1").put("FILE_SIZE", "10").toString());
        assertTrue(SocialState.isRunning("a1"));
        // The update at 100 percent names no attachment, yet it ends a1 and makes the thumbnail
        // URL the user's.
        profile.onUploadUpdate(new JSONObject().put("TAG_PERCENTAGE", 100).put("THUMB_URL", "https://x/t.png").put("DOWNLOAD_URL", "https://x/d.png").toString());
        assertFalse(SocialState.isRunning("a1"));
        assertEquals("https://x/t.png", CurrentUser.getInstance().getThumbnailUrl());
    }
}
