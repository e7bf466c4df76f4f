// Stand-in for Cloud Functions for Firebase's com.google.firebase.functions.FirebaseFunctions: callables of the
// app's project, addressed as the service addresses them (https://us-central1-<projectId>.cloudfunctions.net/<name>).
package com.google.firebase.functions;

import com.google.firebase.FirebaseApp;

public class FirebaseFunctions {
    private final FirebaseApp app;

    private FirebaseFunctions(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseFunctions getInstance(FirebaseApp app) {
        return new FirebaseFunctions(app);
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference("https://us-central1-" + app.getOptions().getProjectId() + ".cloudfunctions.net/" + name);
    }
}
