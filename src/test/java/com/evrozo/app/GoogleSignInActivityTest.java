/*
 * Drives the sign-in screen's privacy prompt both ways: accepting stores the consent, runs the
 * account picker and leads on; declining ends the process.
 */
package com.evrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.iridiumgames.animeapp.R;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AppState;
import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInActivityTest {
    @Test
    public void acceptingThePrivacyPromptLetsTheUserSignInAndGoOn() {
        // setup runs the activity through create, start and resume, so the prompt buttons are on
        // screen.
        GoogleSignInActivity activity = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        activity.findViewById(R.id.privacy_accept).performClick();
        // Accepting must store PRIVACY_PACT before sign-in is allowed.
        assertTrue(PreferenceStore.getBoolean(activity, "PRIVACY_PACT"));

        activity.findViewById(R.id.sign_in_button).performClick();
        // The sign-in button starts the picker for a result; its intent is reused to build the
        // picker screen.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        SignInStandInActivity standIn = Robolectric.buildActivity(SignInStandInActivity.class, picker.intent).setup().get();
        ((EditText) standIn.findViewById(android.R.id.edit)).setText("reader@example.com");
        standIn.findViewById(android.R.id.button1).performClick();
        // The picker's result code and intent are handed back as if it had finished, which runs
        // the activity's result handling.
        shadowOf(activity).receiveResult(picker.intent, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        // Idling the main looper runs what that handling posted, so the email and the next screen
        // are set before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("reader@example.com", AppState.userEmail);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningThePrivacyPromptExits() {
        GoogleSignInActivity activity = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        // Saved so the JVM's own manager comes back in the finally block.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission keeps the rest of the test running under this manager.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit asks checkExit first, so exiting turns into a SecurityException
                // carrying its status instead of ending the test JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.privacy_decline).performClick();
            fail("the app should exit");
        } catch (SecurityException exit) {
            // The message proves exit was called with status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Declining must leave the consent flag unset.
        assertFalse(PreferenceStore.getBoolean(activity, "PRIVACY_PACT"));
    }
}
