/*
 * Checks SettingsActivity in two ways. The first test signs in through Behind and activates
 * another account twice. It expects Activated, then Activation failed once the activation URL
 * points at a page that gives no activation reply. The second test, without the custom
 * application, changes switches and pickers and rebuilds the activity to see them restored from
 * PreferenceStore. It then checks that reset restores defaults and logout clears preferences and
 * the app's user data.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.evrozo.app.GoogleSignInActivity;
import com.evrozo.app.MyApplication;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.iridiumgames.animeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.PreferenceStore;
import unnamed.ServerConfig;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Clicks a settings row, then item in the dialog it opened. The dialog is taken as the latest
     * one, so the row must show it before this returns.
     */
    private static void pick(SettingsActivity activity, int container, int item) {
        activity.findViewById(container).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String activate(SettingsActivity activity) throws Exception {
        // The alert showing before the click is remembered so the loop can tell the result apart
        // from it. A ProgressDialog is also an AlertDialog, so it is passed over while the request
        // runs. 3000 rounds of 10 ms leave about 30 seconds.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.activate_another_account).performClick();
        // ShadowDialog tracks any Dialog, and the email input is read from it.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.activate_email)).setText("friend@example.com");
        input.findViewById(R.id.activate_account).performClick();
        // A failed post is retried for about 15 seconds before it gives up.
        for (int i = 0; i < 3000 && (ShadowAlertDialog.getLatestAlertDialog() == before || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    @Config(application = MyApplication.class)
    public void activatingAnotherAccountSaysActivatedOnlyWhenTheRequestWentThrough() throws Exception {
        Behind.signedInWithLists();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Activated", activate(settings));
        // A server that answers with a web page instead of the activation reply
        ServerConfig.getInstance().setAccountActivationUrl("https://pages.example/app/privacy.html");
        assertEquals("Activation failed", activate(settings));
    }

    @Test
    public void settingsAreStoredSurviveARestartAndResetAndLogoutClearThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceStore.putLong(app, "SECONDS_TO_SKIP", 10); // MainActivity's first-start default
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Both switches start off and one click turns each on. Rewind item 2 is read back below as
        // 15 seconds, and quality item 4 as 720p.
        first.get().auto_play_switch.performClick();
        first.get().load_character_image_switch.performClick();
        pick(first.get(), R.id.default_rewind_time_Container, 2);
        pick(first.get(), R.id.settings_default_quality_container, 4);
        assertEquals(15, PreferenceStore.getLong(app, "SECONDS_TO_SKIP"));
        // The whole teardown runs before the second build, so the checks below read stored values,
        // not the first activity's views.
        first.pause().stop().destroy();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(settings.auto_play_switch.isChecked());
        assertTrue(settings.load_character_image_switch.isChecked());
        // continue_switch was not touched and must stay off.
        assertFalse(settings.continue_switch.isChecked());
        assertEquals("15 Seconds", settings.rewind_timer_text_view.getText().toString());
        assertEquals("720p", settings.default_quality_text_view.getText().toString());

        // Reset is confirmed with the positive button. The loop idles up to 200 rounds of 10 ms
        // for the toast.
        settings.findViewById(R.id.reset_settings).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Settings RESET", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.auto_play_switch.isChecked());
        assertFalse(PreferenceStore.getBoolean(app, "LOAD_CHARACTER_IMAGE"));
        // After reset the rewind text is back to the 10 seconds put in above, and the default
        // quality is empty.
        assertEquals("10 Seconds", settings.rewind_timer_text_view.getText().toString());
        assertEquals("", settings.default_quality_text_view.getText().toString());

        // AUTOPLAY is turned on again so that logout's clearing can be seen.
        PreferenceStore.putBoolean(app, "AUTOPLAY", true);
        // The static sign-in client and auth are set before the logout click.
        GoogleSignInActivity.mGoogleSignInClient = GoogleSignIn.getClient(settings, null);
        GoogleSignInActivity.mAuth = FirebaseAuth.getInstance();
        settings.findViewById(R.id.logout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceStore.getBoolean(app, "AUTOPLAY"));
        assertFalse(PreferenceStore.getBoolean(app, "is_already_in"));
        // Logout must also clear the application's user data, which the activity manager's shadow
        // records.
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }
}
