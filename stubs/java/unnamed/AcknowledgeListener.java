// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (named AcknowledgeListener in this code).
package unnamed;

public interface AcknowledgeListener {
    void onAcknowledged(BillingResult billingResult);
}
