// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser: the signed-in user (uid derived from the e-mail).
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid, email, displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The sign-in stand-in gives no picture. */
    public Uri getPhotoUrl() {
        return null;
    }
}
