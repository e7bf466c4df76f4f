// Stand-in for Cloud Firestore's com.google.firebase.firestore.SetOptions: merge(), the only option, keeps the
// fields a set leaves out.
package com.google.firebase.firestore;

public final class SetOptions {
    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
