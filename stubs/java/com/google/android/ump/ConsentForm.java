// Stand-in for Google's User Messaging Platform com.google.android.ump.ConsentForm.
package com.google.android.ump;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
