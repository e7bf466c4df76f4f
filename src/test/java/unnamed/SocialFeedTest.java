/*
 * End-to-end checks of the social feed, driven through Robolectric against a running server: a
 * post's feed row with likes and comments, sharing image posts, a new post with an uploaded
 * picture, and a new post started from a camera photo. The framework does not run the intent
 * services here. Each test takes the next started intent with started, calls onHandleIntent
 * itself, and then uses settle to drain the main looper and wait for AsyncTasks. Much of the flow
 * passes through statics such as FeedData's lists, FeedAdapterHolder.adapter, SocialState,
 * NewPostFragment.current and HomeActivity.popupWindow. For that reason each test signs in and
 * installs a fresh FeedAdapterHolder before it builds the activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evrozo.app.axbits.intentservices.DeletePostService;
import com.evrozo.app.axbits.intentservices.GetNewAttachmentID;
import com.evrozo.app.axbits.intentservices.GetNewsFeedListService;
import com.evrozo.app.axbits.intentservices.NewPostService;
import com.evrozo.app.axbits.intentservices.UploadFileService;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.iridiumgames.animeapp.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The feed, a post's row and the new-post screen against the stand-in server (needs it running). */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

    /**
     * FileProvider keeps each authority's roots in a static map, made from the first test's
     * folders; every test has folders of its own.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so reflection opens it and get(null) reads the shared
        // map, which is then cleared in place.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until the condition holds and no AsyncTask is busy (10 s at most). */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the looper, tests, then sleeps 20 ms. The active-count check also waits
        // out background work the condition cannot see, so callers passing () -> true simply wait
        // for the AsyncTask pool to go idle.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0) return;
        }
        throw new AssertionError("timed out");
    }

    /** The next service the app started of that class. */
    public static Intent started(Class<?> service) {
        // getNextStartedService removes each intent it returns, so intents of other classes
        // skipped on the way are gone for later calls.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        throw new AssertionError(service + " not started");
    }

    /**
     * Another user's post shows in the feed with its decoded text; a like counts at once and on the
     * server, an empty comment is refused and a written one joins the comments list; one on a post
     * deleted meanwhile says it was not posted.
     */
    @Test
    public void feedRowLikesAndComments() throws Exception {
        SocialSignIn.as("sakura", "sakura123");
        // The post is made directly through createPost while signed in as its author, before the
        // viewer signs in; its id comes from DATA.POST_ID in the reply.
        String postId = new NewPostService().createPost("Lanterns by the river", null).getJSONObject("DATA").getString("POST_ID");
        SocialSignIn.as("kenji", "kenji123");
        HomeActivity.homeFragment = new FeedAdapterHolder();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The feed service runs on the test thread, and a ResultReceiver with no handler only
        // takes its result.
        new GetNewsFeedListService().onHandleIntent(new Intent().putExtra("RESULT_RECEIVER", new ResultReceiver(null)));
        // The row is built at the post's index in FeedData.postIds, which the feed load filled;
        // the text arrives later, so the test waits for it.
        final View row = FeedAdapterHolder.adapter.getView(FeedData.postIds.indexOf(postId), null, new FrameLayout(activity));
        final TextView text = row.findViewById(R.id.txtStatusMsg);
        settle(() -> text.getText().toString().equals("Lanterns by the river"));
        assertEquals("Sakura Mori", ((TextView) row.findViewById(R.id.news_feed_full_name)).getText().toString());

        row.findViewById(R.id.likes_container).performClick();
        // The like count shows 1 right after the click, and the settle that follows lets the
        // request to the server finish.
        assertEquals("1", ((TextView) row.findViewById(R.id.likes_count)).getText().toString());
        settle(() -> true);

        ((PostView) row.getTag()).showCommentsPopup(activity.findViewById(R.id.container));
        settle(() -> true);
        // The comments popup is reached through HomeActivity's static popupWindow once the looper
        // has run.
        View popup = HomeActivity.popupWindow.getContentView();
        EditText input = popup.findViewById(R.id.review_comments);
        // A one-letter reply padded with spaces is refused, so the rule is stricter than being
        // non-empty after trimming.
        input.setText(" a ");
        popup.findViewById(R.id.review_submit_button).performClick();
        assertEquals("Please enter somthing to post reply", ShadowToast.getTextOfLatestToast());
        input.setText("So pretty");
        popup.findViewById(R.id.review_submit_button).performClick();
        // The written reply becomes the only comment once the server answers, and the input stays
        // visible afterwards.
        settle(() -> PostView.commentAdapter.getCount() == 1);
        assertEquals("So pretty", ((Comment) PostView.commentAdapter.getItem(0)).text);
        assertEquals(View.VISIBLE, input.getVisibility());

        SocialSignIn.as("sakura", "sakura123");
        // Reads the author's own feed straight from the API, with the request JSON encoded into
        // the URL; the first FEED_RESULT entry's POSTS object is expected to be the post made
        // above.
        JSONObject own = ApiClient.post(ApiUrls.newsFeedUrl() + JsonEncoder.encode(new JSONObject().put("GET_NEWS_FEED",
                new JSONObject().put("USER_NAME", "sakura").put("COUNT", 0)))).getJSONObject("DATA").getJSONArray("FEED_RESULT")
                .getJSONObject(0).getJSONObject("POSTS");
        assertEquals(postId, own.getString("POST_ID"));
        assertEquals(1, own.getInt("LIKES"));
        // The like and the accepted reply both reached the server; the refused reply added
        // nothing.
        assertEquals(1, own.getInt("COMMENTS"));

        // The author deletes the post while the viewer's popup is still open, so the next reply
        // fails on the server.
        new DeletePostService().deletePost(postId);
        input.setText("Still there?");
        popup.findViewById(R.id.review_submit_button).performClick();
        // The input shows again once the failed request is handled, and the toast then names the
        // failure.
        settle(() -> input.getVisibility() == View.VISIBLE);
        assertEquals("Could not post reply, please try again", ShadowToast.getTextOfLatestToast());
    }

    /** The feed row of a post from the given JSON, once its summary was read (or could not be). */
    static View row(HomeActivity activity, JSONObject post) throws InterruptedException {
        // Appends straight to the feed's static lists, so the new row is at the last position.
        FeedData.postIds.add(post.optString("POST_ID"));
        FeedData.posts.add(new Post(post));
        View row = FeedAdapterHolder.adapter.getView(FeedData.postIds.size() - 1, null, new FrameLayout(activity));
        // An entry for this id in postCache is how the helper knows the row's summary fetch has
        // ended.
        settle(() -> SocialState.postCache.containsKey(post.optString("POST_ID")));
        return row;
    }

    /**
     * An image post whose author has no picture and whose text could not be read shares its image
     * as a content URI; one whose image can't be fetched says so and opens no chooser.
     */
    @Test
    public void shareImagePosts() throws Exception {
        SocialSignIn.as("kenji", "kenji123");
        HomeActivity.homeFragment = new FeedAdapterHolder();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Downloads go to the files directory, where the test later expects share-1.jpg, the MEDIA
        // NAME plus .jpg.
        SocialState.downloadDir = activity.getFilesDir().getPath();
        String media = "https://social.video-portal.example/media/";
        // The author has only a user name and no picture, CONTENT points at a summary URL, and
        // MEDIA marks an image with URL, thumbnail and the NAME used for the saved file.
        JSONObject post = new JSONObject().put("POST_ID", "share-1").put("AUTHOR", new JSONObject().put("USER_NAME", "aoi"))
                .put("CONTENT", new JSONObject().put("SOURCE", "https://social.video-portal.example/summary/share-1"))
                .put("MEDIA", new JSONObject().put("TYPE", "IMAGE").put("URL", media + "default-user.png")
                        .put("THUMB_URL", media + "default-user.png").put("NAME", "share-1"));

        row(activity, post).findViewById(R.id.share_container).performClick();
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started activity is a chooser; the share intent sits in it as EXTRA_INTENT, and the
        // image is that intent's EXTRA_STREAM.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // Reading the URI must give exactly the length of share-1.jpg in the files directory, so
        // the content URI maps to that downloaded file.
        try (InputStream in = activity.getContentResolver().openInputStream(image)) {
            assertEquals(new File(activity.getFilesDir(), "share-1.jpg").length(), in.readAllBytes().length);
        }

        // The same JSON is reused with a new id and name and an image URL the server cannot serve.
        post.put("POST_ID", "share-2").getJSONObject("MEDIA").put("URL", media + "gone.png").put("NAME", "share-2");
        row(activity, post).findViewById(R.id.share_container).performClick();
        settle(() -> "Could not get the image to share".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Could not get the image to share", ShadowToast.getTextOfLatestToast());
        // After the failed fetch, no chooser was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A picked picture gets an attachment id, uploads with progress and, after the rewarded ad,
     * the post goes out and heads the feed.
     */
    @Test
    public void newPostWithPicture() throws Exception {
        SocialSignIn.as("kenji", "kenji123");
        HomeActivity.homeFragment = new FeedAdapterHolder();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.showFragment(new NewPostFragment(), NewPostFragment.class.getName());
        settle(() -> true);
        NewPostFragment fragment = NewPostFragment.current;
        File picture = new File(activity.getCacheDir(), "temple.png");
        // 30000 zero bytes are enough for a file that has a size to upload.
        Files.write(picture.toPath(), new byte[30000]);

        // Loading the picture marks an upload as running (uploadState 1) and starts
        // GetNewAttachmentID.
        fragment.loadMedia(picture.getPath(), null, true);
        assertEquals(1, SocialState.uploadState);
        // The services run by hand in order: the attachment-id request first, after which an
        // UploadFileService start is expected and run.
        new GetNewAttachmentID().onHandleIntent(started(GetNewAttachmentID.class));
        settle(() -> true);
        new UploadFileService().onHandleIntent(started(UploadFileService.class));
        // The success button showing and uploadState back at 0 mark the finished upload.
        settle(() -> fragment.successButton.getVisibility() == View.VISIBLE);
        assertEquals(0, SocialState.uploadState);

        fragment.textInput.setText("Temple garden");
        fragment.submitButton1.performClick();
        settle(() -> true);
        // Running NewPostService sends the text and picture, and the fragment closes once that is
        // done.
        new NewPostService().onHandleIntent(started(NewPostService.class));
        settle(() -> !fragment.isVisible());
        // The new post heads FeedData.posts. Its summary, read back from storage by source and
        // key, must hold the typed text, and its media must be the image at the fragment's
        // download URL.
        assertEquals("Temple garden", ApiClient.getStoredJson(FeedData.posts.getFirst().getContent().getSource(), "check",
                FeedData.posts.getFirst().getContent().getKey(), true).getString("SUMMARY"));
        assertTrue(FeedData.posts.getFirst().getMedia().isImage());
        assertEquals(fragment.downloadUrl, FeedData.posts.getFirst().getMedia().getUrl());
    }

    /** The feed's Camera gives the camera a file of the app's; the photo taken opens a new post that uploads it. */
    @Test
    public void cameraPhotoOpensANewPost() throws Exception {
        SocialSignIn.as("kenji", "kenji123");
        HomeActivity.homeFragment = new FeedAdapterHolder();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(() -> true);
        ((ViewGroup) ((ViewGroup) HomeActivity.homeFragment.getView()).getChildAt(0)).getChildAt(1).performClick();
        // The camera request is a start-for-result whose EXTRA_OUTPUT is a content URI for an app
        // file, and writing 30000 bytes to it plays the photo being taken.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        try (OutputStream photo = activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(new byte[30000]);
        }
        // RESULT_OK comes back with no data intent, so the app can only use the file it handed to
        // the camera.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // NewPostFragment.current must become the shown new-post screen, and uploadState 1 shows
        // its upload of the photo began.
        settle(() -> NewPostFragment.current != null && NewPostFragment.current.isVisible());
        assertEquals(1, SocialState.uploadState);
    }
}
