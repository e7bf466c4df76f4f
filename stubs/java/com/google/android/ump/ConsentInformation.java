// Stand-in for Google's User Messaging Platform com.google.android.ump.ConsentInformation: no consent form
// applies here, so once the information is updated, consent is not required and ads may be requested.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    /** Stand-in switch, set only by tests: every update then fails, as with no network, and the state stays. */
    public static boolean failUpdatesForTest;

    private boolean updated;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        boolean fail = failUpdatesForTest;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                onFailure.onConsentInfoUpdateFailure(new FormError(2, "No network: updates are switched off"));
                return;
            }
            updated = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        return updated;
    }

    public void reset() {
        updated = false;
    }
}
