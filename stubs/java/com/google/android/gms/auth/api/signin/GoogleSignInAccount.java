// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount: the account typed
// into SignInStandInActivity. Its ID token is a small JSON text that the FirebaseAuth stand-in reads.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final String email, displayName;

    GoogleSignInAccount(String email) {
        this.email = email;
        this.displayName = email.substring(0, email.indexOf('@'));
    }

    public String getId() {
        return Integer.toHexString(email.toLowerCase().hashCode());
    }

    public String getIdToken() {
        try {
            return new JSONObject().put("email", email).put("name", displayName).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
