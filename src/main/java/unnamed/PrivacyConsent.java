package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The social part's stored consent and the ids of the signed-in account.
 */
public class PrivacyConsent {

    public SharedPreferences preferences;

    public PrivacyConsent(Context context) {
        preferences = context.getSharedPreferences("privacy_consent", Context.MODE_PRIVATE);
    }

    public void setAccepted(boolean accepted) {
        preferences.edit().putBoolean("ACCEPTED", accepted).apply();
    }

    public boolean isAccepted() {
        return preferences.getBoolean("ACCEPTED", false);
    }

    public void setAccessId(String accessId) {
        preferences.edit().putString("ACCESS_ID", accessId).apply();
    }

    public String getAccessId() {
        return preferences.getString("ACCESS_ID", null);
    }

    public void setAuthId(String authId) {
        preferences.edit().putString("AUTH_ID", authId).apply();
    }

    public String getAuthId() {
        return preferences.getString("AUTH_ID", null);
    }
}
