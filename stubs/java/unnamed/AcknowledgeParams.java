// Stand-in for Play Billing's AcknowledgePurchaseParams (named AcknowledgeParams in this code).
package unnamed;

public class AcknowledgeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgeParams params = new AcknowledgeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unchecked; Play Billing throws when the token is unset.
         */
        public AcknowledgeParams build() {
            return params;
        }
    }
}
