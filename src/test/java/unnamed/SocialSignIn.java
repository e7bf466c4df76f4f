/*
 * Signs a test user in under Robolectric: sets the app context, saves the API URLs from the master
 * manifest, authenticates with the encoded password, stores the session's ACCESS_ID and AUTH_ID
 * through PrivacyConsent, then loads the user's profile into CurrentUser.
 */
package unnamed;

import com.evrozo.app.axbits.intentservices.AuthService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test set-up: reads the master manifest from the stand-in server and signs a user in. */
public class SocialSignIn {
    public static void as(String user, String password) throws Exception {
        AppState.appContext = RuntimeEnvironment.getApplication();
        AppContext.setCurrentActivity(null);
        ApiUrls.saveUrls(ApiClient.getJson("https://social.video-portal.example/master-manifest?request=" + JsonEncoder.encode(new JSONObject())).getJSONObject(ApiKeys.dataKey));
        JSONObject session = new AuthService().authenticateUser(user, JsonEncoder.encodePassword(password)).getJSONObject(ApiKeys.dataKey);
        PrivacyConsent consent = new PrivacyConsent(AppContext.getContext());
        consent.setAccessId(session.getString("ACCESS_ID"));
        consent.setAuthId(session.getString("AUTH_ID"));
        // Must follow the manifest step, as profileUrl() reads the URLs saved there.
        CurrentUser.getInstance().setProfile(ApiClient.getJson(ApiUrls.profileUrl() + JsonEncoder.encode(new JSONObject())).getJSONObject(ApiKeys.dataKey));
    }
}
