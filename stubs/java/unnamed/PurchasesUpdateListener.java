// Stand-in for Play Billing's PurchasesUpdatedListener (named PurchasesUpdateListener in this code).
package unnamed;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesUpdateListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
