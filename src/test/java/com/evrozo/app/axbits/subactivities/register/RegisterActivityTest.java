/*
 * Runs RegisterActivity for a Google account the server has not seen, and its results arrive
 * asynchronously, so every step is awaited with a polling helper that also drains the main looper.
 * Each test saves the manifest URLs, signs a credential with a random email into FirebaseAuth, and
 * waits for the user-name form. The first test shows that a taken name is rejected with a toast,
 * and that a free name stores both session ids and starts ReadProfileService. The second test
 * points the request URL at a missing endpoint and waits for the Register button to be enabled
 * again.
 */
package com.evrozo.app.axbits.subactivities.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evrozo.app.axbits.intentservices.ReadProfileService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.iridiumgames.animeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import unnamed.ApiClient;
import unnamed.ApiKeys;
import unnamed.ApiUrls;
import unnamed.AppState;
import unnamed.SocialState;
import unnamed.PrivacyConsent;

/** A Google account new to the stand-in server (needs it running) registers under a free user name. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Polls up to 200 times at 50 ms, about 10 s at most, and idles the main looper after each
     * sleep so that results posted to it are handled; the final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aNewGoogleAccountNeedsAFreeUserName() throws Exception {
        AppState.appContext = RuntimeEnvironment.getApplication();
        // profileLoaded is a static flag, so it is cleared to keep the run from starting on a
        // value an earlier test set.
        SocialState.profileLoaded = false;
        ApiUrls.saveUrls(ApiClient.post("https://social.video-portal.example/master-manifest?request=").getJSONObject(ApiKeys.dataKey));
        // Eight characters of a random UUID give a user name and email, such as fan1a2b3c4d, that
        // is very unlikely to be registered already.
        String name = "fan" + UUID.randomUUID().toString().substring(0, 8);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("{\"email\":\"" + name + "@mail.example\"}", null));

        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.getUserNameContainer).getVisibility() == View.VISIBLE);

        ((EditText) activity.findViewById(R.id.login_username)).setText("kenji");
        // kenji is a seed user signed in by the other tests, so this name is taken.
        activity.findViewById(R.id.register_button).performClick();
        waitFor(() -> "Username already taken, Please try again with Other name".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.login_username)).setText(name);
        activity.findViewById(R.id.register_button).performClick();
        // A free name ends with both session ids stored, and the activity then starts
        // ReadProfileService.
        waitFor(() -> new PrivacyConsent(activity).getAccessId() != null);
        assertNotNull(new PrivacyConsent(activity).getAuthId());
        assertEquals(ReadProfileService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    /** A registration that fails on every try gives the Register button back for another try. */
    @Test
    public void aFailingRegistrationGivesTheRegisterButtonBack() throws Exception {
        AppState.appContext = RuntimeEnvironment.getApplication();
        ApiUrls.saveUrls(ApiClient.post("https://social.video-portal.example/master-manifest?request=").getJSONObject(ApiKeys.dataKey));
        String name = "fan" + UUID.randomUUID().toString().substring(0, 8);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("{\"email\":\"" + name + "@mail.example\"}", null));
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.getUserNameContainer).getVisibility() == View.VISIBLE);

        // Changing REQUEST_URL in the saved URL map after the form appears sends the registration
        // request to an endpoint that does not exist.
        ApiUrls.urls.put("REQUEST_URL", "https://social.video-portal.example/missing?request=");
        ((EditText) activity.findViewById(R.id.login_username)).setText(name);
        activity.findViewById(R.id.register_button).performClick();
        // The button must become enabled again, so the failure path has to re-enable it.
        waitFor(() -> activity.findViewById(R.id.register_button).isEnabled());
    }
}
