/*
 * Stand-in for Play Billing's QueryPurchasesParams: the product type whose owned purchases are asked for.
 */
package com.android.billingclient.api;

public class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) { this.productType = productType; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String mType;
        public Builder setProductType(String productType) { mType = productType; return this; }
        public QueryPurchasesParams build() { return new QueryPurchasesParams(mType); }
    }
}
