// Stand-in for Play Billing's QueryPurchasesParams (named PurchaseQueryParams in this code).
package unnamed;

public class PurchaseQueryParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final PurchaseQueryParams params = new PurchaseQueryParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * Unchecked; Play Billing throws without a product type.
         */
        public PurchaseQueryParams build() {
            return params;
        }
    }
}
