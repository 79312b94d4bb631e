/*
 * Stand-in for Play Billing's BillingFlowParams: the products to buy and the obfuscated account id.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Carries the products to buy and the account id; build here takes a null or empty product list,
 * which the library's build rejects with an exception.
 */
public class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;
    final String obfuscatedAccountId;

    private BillingFlowParams(Builder b) {
        productDetailsParamsList = b.mList;
        obfuscatedAccountId = b.mAccountId;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<ProductDetailsParams> mList;
        private String mAccountId;
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { mList = list; return this; }
        public Builder setObfuscatedAccountId(String accountId) { mAccountId = accountId; return this; }
        public BillingFlowParams build() { return new BillingFlowParams(this); }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;
        final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private ProductDetails mDetails;
            private String mOfferToken;
            public Builder setProductDetails(ProductDetails details) { mDetails = details; return this; }
            public Builder setOfferToken(String offerToken) { mOfferToken = offerToken; return this; }
            /**
             * No check here; the library's build rejects missing product details.
             */
            public ProductDetailsParams build() { return new ProductDetailsParams(mDetails, mOfferToken); }
        }
    }
}
