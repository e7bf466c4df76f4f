// Stand-in for Play Billing's BillingClient.Builder (named BillingClientBuilder in this code).
package unnamed;

import android.content.Context;

public class BillingClientBuilder {
    private PurchasesUpdateListener listener;

    public static BillingClientBuilder newBuilder(Context context) {
        return new BillingClientBuilder();
    }

    public BillingClientBuilder enablePendingPurchases() {
        return this;
    }

    public BillingClientBuilder setListener(PurchasesUpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * No checks; Play Billing throws without a listener or enablePendingPurchases.
     */
    public BillingClient build() {
        return new BillingClient(listener);
    }
}
