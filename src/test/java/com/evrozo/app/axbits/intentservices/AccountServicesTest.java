/*
 * Drives the account intent services synchronously through Robolectric's handleIntent against a
 * running server: AuthService signs the seed user in and ReadProfileService loads that user's
 * profile. Before each test the master manifest is posted and its data object is saved through
 * ApiUrls.saveUrls, so the services find their endpoints. AppState.appContext and the current
 * activity are also reset at that point. Session state is read back through a new PrivacyConsent
 * on the same application, and the started activity is read from the shadow application.
 */
package com.evrozo.app.axbits.intentservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrozo.app.axbits.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiKeys;
import unnamed.ApiUrls;
import unnamed.AppContext;
import unnamed.AppState;
import unnamed.SocialState;
import unnamed.CurrentUser;
import unnamed.JsonEncoder;
import unnamed.PrivacyConsent;

/** Login and profile through the stand-in server (needs it running); the seed user sakura's password is sakura123. */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {
    /**
     * Robolectric application shared by the setup, the login helper and every PrivacyConsent read.
     */
    public final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void readManifest() throws Exception {
        AppState.appContext = app;
        AppContext.setCurrentActivity(null);
        // Runs before every test, so each one calls the URLs the current manifest names.
        ApiUrls.saveUrls(ApiClient.post("https://social.video-portal.example/master-manifest?request=").getJSONObject(ApiKeys.dataKey));
    }

    private void login(String password) {
        // The password is encoded with JsonEncoder.encodePassword before it goes into the PASSWORD
        // extra, which is the form AuthService receives.
        Intent intent = new Intent(app, AuthService.class).putExtra("USERNAME", "sakura").putExtra("PASSWORD", JsonEncoder.encodePassword(password));
        Robolectric.buildIntentService(AuthService.class, intent).create().handleIntent();
        // AuthService starts MainActivity after a wrong password as well as after a right one, so
        // this check passes for both; the tests tell the outcomes apart by the session ids.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void authServiceRefusesAWrongPasswordAndKeepsTheSessionOfARightOne() {
        login("sakura12");
        // A refused login leaves no access id stored.
        assertNull(new PrivacyConsent(app).getAccessId());
        login("sakura123");
        assertNotNull(new PrivacyConsent(app).getAccessId());
        assertNotNull(new PrivacyConsent(app).getAuthId());
    }

    /** The URLs the login opens (as the proxy selector is asked for them) carry no credentials. */
    @Test
    public void authServiceKeepsTheCredentialsOutOfTheUrl() {
        List<URI> opened = new ArrayList<>();
        ProxySelector system = ProxySelector.getDefault();
        // The recording selector sees the URI of each connection the URL stack opens, including
        // its query, and it answers with a direct connection so the requests still go through.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                opened.add(uri);
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            login("sakura123");
        } finally {
            // Restored in finally so that later tests use the normal selector even if login
            // throws.
            ProxySelector.setDefault(system);
        }
        // An empty list would mean no request passed through the selector, and the next check
        // would then prove nothing.
        assertFalse(opened.isEmpty());
        assertFalse(opened.toString(), opened.toString().contains("PASSWORD"));
    }

    @Test
    public void readProfileServiceLoadsTheSignedInUserOrForgetsABadSession() {
        login("sakura123");
        Robolectric.buildIntentService(ReadProfileService.class).create().handleIntent();
        assertEquals("sakura", CurrentUser.getInstance().getUserName());
        assertEquals("Sakura Mori", CurrentUser.getInstance().getFullName());
        // profileLoaded is a static flag that the profile read sets.
        assertTrue(SocialState.profileLoaded);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A forged auth id makes the next profile read fail; the service then stores the string
        // NULL as the access id.
        new PrivacyConsent(app).setAuthId("forged");
        Robolectric.buildIntentService(ReadProfileService.class).create().handleIntent();
        assertEquals("NULL", new PrivacyConsent(app).getAccessId());
    }
}
