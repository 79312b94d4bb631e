/*
 * Stand-in for the Play Billing library's BillingClient (the store is not reachable here). It answers
 * as Play answers a phone whose account has paid for nothing, each answer posted to the main looper:
 * the connection succeeds; the billing config's country code is the device locale's; product details
 * exist only for the products a test listed; a billing flow answers OK and then ends USER_CANCELED.
 * Owned purchases are kept for the process, shared by every client, until consumed or acknowledged.
 * Test-only knobs: addTestProduct(productId, productType, priceAmountMicros, currencyCode) lists a
 * product; payNextPurchase() makes the next billing flow end PURCHASED; dropConnection() disconnects
 * the client that connected last; resetForTest() forgets the products, purchases and knobs.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Every instance reads the static product and purchase tables and the knobs, and each asynchronous
 * call fixes its result from the connection state at call time and delivers it later on the main
 * looper, so a disconnect after the call does not change that answer.
 */
public class BillingClient {
    public @interface ProductType { String INAPP = "inapp"; String SUBS = "subs"; }
    public @interface BillingResponseCode { int SERVICE_DISCONNECTED = -1; int OK = 0; int USER_CANCELED = 1; int ITEM_NOT_OWNED = 8; }
    public @interface ConnectionState { int DISCONNECTED = 0; int CONNECTING = 1; int CONNECTED = 2; int CLOSED = 3; }

    private static final Map<String, ProductDetails> sProducts = new HashMap<>();
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static final Random sRandom = new Random();
    private static boolean sPayNext;
    private static BillingClient sLast;

    public static void addTestProduct(String productId, String productType, long priceAmountMicros, String currencyCode) {
        sProducts.put(productId, new ProductDetails(productId, productType, priceAmountMicros, currencyCode));
    }

    public static void payNextPurchase() { sPayNext = true; }

    public static void dropConnection() {
        BillingClient c = sLast;
        if (c == null || c.mState != ConnectionState.CONNECTED) return;
        c.mState = ConnectionState.DISCONNECTED;
        post(c.mStateListener::onBillingServiceDisconnected);
    }

    public static void resetForTest() {
        sProducts.clear();
        sOwned.clear();
        sPayNext = false;
        sLast = null;
    }

    private final PurchasesUpdatedListener mListener;
    private BillingClientStateListener mStateListener;
    private int mState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) { mListener = listener; }

    /**
     * The context is ignored in this stub, whereas the real newBuilder keeps it to bind to the
     * Play service.
     */
    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener mListener;
        public Builder setListener(PurchasesUpdatedListener listener) { mListener = listener; return this; }
        public Builder enablePendingPurchases() { return this; }
        /**
         * Unlike the real build(), which throws when no listener is set or pending purchases were
         * not enabled, this build accepts a null listener.
         */
        public BillingClient build() { return new BillingClient(mListener); }
    }

    public int getConnectionState() { return mState; }

    public void startConnection(BillingClientStateListener listener) {
        mStateListener = listener;
        mState = ConnectionState.CONNECTING;
        sLast = this;
        post(() -> {
            if (mState != ConnectionState.CONNECTING) return; // ended meanwhile
            mState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() { mState = ConnectionState.CLOSED; }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        BillingResult r = status();
        BillingConfig config = connected() ? new BillingConfig(Locale.getDefault().getCountry()) : null;
        post(() -> listener.onBillingConfigResponse(r, config));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult r = status();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            ProductDetails d = sProducts.get(p.productId);
            if (connected() && d != null && d.getProductType().equals(p.productType)) found.add(d);
        }
        post(() -> listener.onProductDetailsResponse(r, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = status();
        if (!connected()) return r;
        ProductDetails d = params.productDetailsParamsList.get(0).productDetails;
        boolean paid = sPayNext;
        sPayNext = false;
        post(() -> {
            if (!paid) {
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null);
                return;
            }
            String orderId = String.format(Locale.ROOT, "GPA.%04d-%04d-%04d-%05d",
                    sRandom.nextInt(10000), sRandom.nextInt(10000), sRandom.nextInt(10000), sRandom.nextInt(100000));
            Purchase p = new Purchase(d.getProductId(), d.getProductType(), params.obfuscatedAccountId, orderId, UUID.randomUUID().toString());
            sOwned.add(p);
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(p));
        });
        return r;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult r = status();
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : sOwned) {
            if (connected() && p.productType.equals(params.productType)) found.add(p);
        }
        post(() -> listener.onQueryPurchasesResponse(r, found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult r = settle(params.purchaseToken);
        post(() -> listener.onConsumeResponse(r, params.purchaseToken));
    }

    /**
     * Acknowledging removes the purchase from the owned list in this stub, whereas in Play an
     * acknowledged purchase stays owned and is still returned by queryPurchasesAsync.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult r = settle(params.purchaseToken);
        post(() -> listener.onAcknowledgePurchaseResponse(r));
    }

    // Ends the ownership of the purchase with this token.
    private BillingResult settle(String token) {
        if (!connected()) return status();
        if (sOwned.removeIf(p -> p.getPurchaseToken().equals(token))) return new BillingResult(BillingResponseCode.OK, "");
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned by the user.");
    }

    private boolean connected() { return mState == ConnectionState.CONNECTED; }

    private BillingResult status() {
        if (connected()) return new BillingResult(BillingResponseCode.OK, "");
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
