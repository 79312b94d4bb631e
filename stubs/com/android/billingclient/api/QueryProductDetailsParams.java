/*
 * Stand-in for Play Billing's QueryProductDetailsParams: the products whose details are asked for.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Lists the products to query; both builders here take missing ids or types and mixed product
 * types, which the library's builders reject.
 */
public class QueryProductDetailsParams {
    final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) { this.productList = productList; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<Product> mList;
        public Builder setProductList(List<Product> list) { mList = list; return this; }
        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(mList); }
    }

    public static class Product {
        final String productId;
        final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private String mId;
            private String mType;
            public Builder setProductId(String productId) { mId = productId; return this; }
            public Builder setProductType(String productType) { mType = productType; return this; }
            public Product build() { return new Product(mId, mType); }
        }
    }
}
