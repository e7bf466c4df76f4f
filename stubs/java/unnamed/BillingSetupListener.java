// Stand-in for Play Billing's BillingClientStateListener (named BillingSetupListener in this code).
package unnamed;

public interface BillingSetupListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
