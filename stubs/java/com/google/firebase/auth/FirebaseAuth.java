// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth: signs in the account named by a Google
// sign-in stand-in ID token and keeps it as the current user (in memory) until signOut.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The token is the JSON the sign-in stand-in issues ({"email":..., "name":...}); anything else fails. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            JSONObject token = new JSONObject(credential.idToken);
            String email = token.getString("email");
            String uid = UUID.nameUUIDFromBytes(email.toLowerCase().getBytes("UTF-8")).toString().replace("-", "");
            final FirebaseUser user = new FirebaseUser(uid, email, token.optString("name", null));
            currentUser = user;
            return Tasks.forResult((AuthResult) () -> user);
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed.", e));
        }
    }

    public void signOut() {
        currentUser = null;
    }
}
