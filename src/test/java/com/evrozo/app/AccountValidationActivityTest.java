/*
 * Checks that the account screen's social button passes the extras it was started with on to the
 * social part and then finishes.
 */
package com.evrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.iridiumgames.animeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountValidationActivityTest {
    @Test
    public void visitSocialOpensTheSocialPartWithTheExtras() {
        // The ACTION extra is the value that must reach the next screen unchanged.
        Intent start = new Intent().putExtra("ACTION", "OPEN_POST");
        AccountValidationActivity activity = Robolectric.buildActivity(AccountValidationActivity.class, start).setup().get();
        // performClick runs the button's listener directly on the test thread.
        activity.findViewById(R.id.visit_social).performClick();

        // The next started intent is what the click asked for, read from the activity's shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.evrozo.app.axbits.MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("OPEN_POST", next.getStringExtra("ACTION"));
        // isFinishing being true shows that the account screen called finish after starting the
        // social part.
        assertTrue(activity.isFinishing());
    }
}
