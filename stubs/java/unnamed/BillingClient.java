// Stand-in for Play Billing's BillingClient: connects at once (response code 0) and answers unpaid. The only
// purchases are those a test adds with addPurchaseForTest. Answers come on the main looper.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class BillingClient {
    private static final List<String> purchaseTypes = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<BillingClient> clients = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdateListener listener;

    BillingClient(PurchasesUpdateListener listener) {
        this.listener = listener;
        clients.add(this);
    }

    /** For tests only: records a purchase of the given product type, as a finished purchase flow would. */
    public static void addPurchaseForTest(String productType, Purchase purchase) {
        purchaseTypes.add(productType);
        purchases.add(purchase);
        for (BillingClient client : clients) {
            if (client.listener != null) client.handler.post(() -> client.listener.onPurchasesUpdated(new BillingResult(0), Collections.singletonList(purchase)));
        }
    }

    /**
     * Other calls work without this; Play Billing answers SERVICE_DISCONNECTED until setup
     * finishes.
     */
    public void startConnection(BillingSetupListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(0)));
    }

    public void queryProductDetailsAsync(ProductQueryParams params, ProductDetailsListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        // Every requested product gets details; Play Billing returns only products that exist.
        for (ProductQueryParams.Product product : params.productList) details.add(new ProductDetails(product.productId, product.productType));
        handler.post(() -> listener.onProductDetailsResponse(new BillingResult(0), details));
    }

    public void queryPurchasesAsync(PurchaseQueryParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) if (purchaseTypes.get(i).equals(params.productType)) found.add(purchases.get(i));
        handler.post(() -> listener.onPurchasesResponse(new BillingResult(0), found));
    }

    public void acknowledgePurchase(AcknowledgeParams params, AcknowledgeListener listener) {
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            if (!Objects.equals(purchase.getPurchaseToken(), params.purchaseToken)) continue;
            try {
                purchases.set(i, new Purchase(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString(), purchase.getSignature()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Answers OK even when no purchase has the token, unlike Play Billing.
        handler.post(() -> listener.onAcknowledged(new BillingResult(0)));
    }
}
