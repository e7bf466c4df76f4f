// Stand-in for Play Billing's QueryProductDetailsParams (named ProductQueryParams in this code).
package unnamed;

import java.util.List;

public class ProductQueryParams {
    List<Product> productList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ProductQueryParams params = new ProductQueryParams();

        public Builder setProductList(List<Product> productList) {
            params.productList = productList;
            return this;
        }

        /**
         * Unchecked; Play Billing throws on an empty list or mixed product types.
         */
        public ProductQueryParams build() {
            return params;
        }
    }

    public static class Product {
        String productId, productType;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Product product = new Product();

            public Builder setProductId(String productId) {
                product.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                product.productType = productType;
                return this;
            }

            /**
             * Unchecked; Play Billing requires ID and type.
             */
            public Product build() {
                return product;
            }
        }
    }
}
