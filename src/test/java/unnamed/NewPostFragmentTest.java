/*
 * Drives the new-post screen inside a HomeActivity to check that a post whose service reported
 * failure can be submitted again. The test signs in, resets the shared upload state, types text
 * and taps submit. It then sends a failure code back through the result receiver the started
 * service intent carried, and taps again. The second tap must start NewPostService again with the
 * same text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v4.os.ResultReceiver;

import com.evrozo.app.axbits.intentservices.NewPostService;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The new-post screen against the stand-in server (needs it running). */
@RunWith(RobolectricTestRunner.class)
public class NewPostFragmentTest {

    /** A post that failed after its rewarded ad is sent again, after another ad, on the next tap. */
    @Test
    public void aFailedPostCanBeSentAgain() throws Exception {
        SocialSignIn.as("kenji", "kenji123");
        // 0 is the state SocialFeedTest sees once an upload has finished; setting it here stops an
        // earlier test's value from carrying over.
        SocialState.uploadState = 0;
        HomeActivity.homeFragment = new FeedAdapterHolder();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.showFragment(new NewPostFragment(), NewPostFragment.class.getName());
        SocialFeedTest.settle(() -> true);
        NewPostFragment fragment = NewPostFragment.current;
        fragment.textInput.setText("Rainy day");
        fragment.submitButton1.performClick();
        SocialFeedTest.settle(() -> true);
        ((ResultReceiver) SocialFeedTest.started(NewPostService.class).getParcelableExtra("RESULT_RECEIVER")).send(666, null);
        SocialFeedTest.settle(() -> true);

        // The second tap on submit is meant to go through the rewarded ad again and then resend
        // the same text.
        fragment.submitButton1.performClick();
        SocialFeedTest.settle(() -> true);
        // started consumes intents in order, so this finds the start caused by the second tap, and
        // its SUMMARY must still be the typed text.
        assertEquals("Rainy day", SocialFeedTest.started(NewPostService.class).getStringExtra("SUMMARY"));
    }
}
