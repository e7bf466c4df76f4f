/*
 * Clicks the privacy accept button on a freshly set-up WelcomeActivity and checks that
 * PrivacyConsent reports acceptance and that the next started activity is RegisterActivity.
 */
package com.evrozo.app.axbits.subactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evrozo.app.axbits.subactivities.register.RegisterActivity;
import com.iridiumgames.animeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PrivacyConsent;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void acceptingRecordsConsentAndAsksForAnAccount() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.findViewById(R.id.privacy_accept).performClick();
        // A separate PrivacyConsent on the activity's context reads the stored choice.
        assertTrue(new PrivacyConsent(activity).isAccepted());
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
