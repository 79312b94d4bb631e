/*
 * Stand-in for Play Billing's Purchase: one paid purchase made by the BillingClient stand-in.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * One purchase of one product; unlike the library's Purchase it has no purchase time, quantity,
 * signature or acknowledged flag.
 */
public class Purchase {
    public @interface PurchaseState { int UNSPECIFIED_STATE = 0; int PURCHASED = 1; int PENDING = 2; }

    final String productType;
    private final String mProductId;
    private final String mAccountId;
    private final String mOrderId;
    private final String mToken;

    Purchase(String productId, String productType, String accountId, String orderId, String token) {
        mProductId = productId;
        this.productType = productType;
        mAccountId = accountId;
        mOrderId = orderId;
        mToken = token;
    }

    public String getOrderId() { return mOrderId; }
    public String getPurchaseToken() { return mToken; }
    public List<String> getProducts() { return Collections.singletonList(mProductId); }
    public int getPurchaseState() { return PurchaseState.PURCHASED; } // the stand-in makes no pending purchases
    public AccountIdentifiers getAccountIdentifiers() { return mAccountId == null ? null : new AccountIdentifiers(mAccountId); }
}
