// Stand-in for Play Billing's ProductDetailsResponseListener (named ProductDetailsListener in this code).
package unnamed;

import java.util.List;

public interface ProductDetailsListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
