/*
 * Drives Play Billing from static state: init builds the client and connects, and each Play
 * request goes through whenConnected, which runs it now or queues it until onSetupFinished has
 * read the country code, re-queried owned in-app purchases and drained the queue. A purchase
 * fetches product details when they aren't cached, launches the flow and parks the order in
 * mInFlight until onPurchasesUpdated matches it by product id and passes it to finish. finish
 * either hands orders to the game unfinished or confirms them and reports the confirmation and
 * rewards. Results reach Unity messages and, where set, the listener.
 */
package com.cysavo.core.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cysavo.api.sdkdata.DSDKOrderInfo;
import com.cysavo.api.sdkdata.DSDKProductInfo;
import com.cysavo.api.sdkinterface.ISDKPurchaseFollowListener;
import com.cysavo.core.log.LogEx;
import com.cysavo.core.unity.UnityHelper;
import com.cysavo.core.unity.UnityMsgHelper;
import com.cysavo.core.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Play Billing for the game: connects, queries products, runs purchases and confirms (consumes or
 * acknowledges) purchased orders. Play answers on the main thread; calls made while disconnected
 * wait for the next connection.
 */
public class GoogleBillingHelper {
    private static final int OK = BillingClient.BillingResponseCode.OK;
    private static final String SUBS = BillingClient.ProductType.SUBS;
    private static final String INAPP = BillingClient.ProductType.INAPP;
    private static final LogEx mLog = new LogEx("GoogleBilling");

    /**
     * When false, finish never consumes or acknowledges, and purchased orders go to the game as
     * unfinished instead. init sets it before its activity check, so it changes even when init
     * fails.
     */
    private static boolean mAllowSDKConfirmOrder;
    /**
     * Null until the first init, and whenConnected drops calls while it is null. Each init ends
     * the old client's connection before replacing it.
     */
    private static BillingClient mClient;
    private static ISDKPurchaseFollowListener mListener;
    /**
     * Stays empty until a successful billing-config answer after setup.
     */
    private static String mCountryCode = "";
    /**
     * Maps product id to product info and is filled by cache. It is passed to
     * BillingUtil.createBillingInfo when building orders for purchases that match no launched
     * flow.
     */
    private static final Map<String, DSDKProductInfo> mProductCache = new HashMap<>();
    /**
     * Maps product id to Play details. purchase launches without a query when the id is here, and
     * launch and isSubs read it.
     */
    private static final Map<String, ProductDetails> mDetailsCache = new HashMap<>();
    /**
     * Orders whose billing flow launched with OK. onPurchasesUpdated removes each matched order,
     * and a non-OK update fails and clears them all.
     */
    private static final List<BillingInfo> mInFlight = new ArrayList<>();
    /**
     * Keeps a token from being confirmed twice while its consume or acknowledge is pending, for
     * example when the post-setup query and onPurchasesUpdated report the same purchase. The entry
     * is removed when Play answers.
     */
    private static final Map<String, BillingInfo> mConfirming = new HashMap<>(); // by purchase token
    /**
     * Tokens returned by SUBS queries, so isSubs acknowledges them even when no product details
     * are known.
     */
    private static final Set<String> mSubsTokens = new HashSet<>();
    /**
     * onSetupFinished runs these in order on success. A failed setup clears them, so those calls
     * never run.
     */
    private static final List<Runnable> mWaiting = new ArrayList<>(); // calls waiting for a connection

    /**
     * Returns true once the connection is started, not once it is set up. Without a current
     * activity it returns false and keeps any previous client.
     */
    public static boolean init(boolean sdkConfirmOrder) {
        mAllowSDKConfirmOrder = sdkConfirmOrder;
        Context context = UnityHelper.getCurrentActivity();
        if (context == null) {
            mLog.e("init fail: no current activity");
            return false;
        }
        if (mClient != null) mClient.endConnection();
        // Purchase results from this client's flows arrive in onPurchasesUpdated. Pending
        // purchases reach it in a non-PURCHASED state, which it skips.
        mClient = BillingClient.newBuilder(context).setListener(GoogleBillingHelper::onPurchasesUpdated)
                .enablePendingPurchases().build();
        connect();
        return true;
    }

    public static void setListener(ISDKPurchaseFollowListener listener) { mListener = listener; }
    public static void setAllowSDKConfirmOrder(boolean allow) { mAllowSDKConfirmOrder = allow; }
    public static boolean getAllowSDKConfirmOrder() { return mAllowSDKConfirmOrder; }
    public static String getGooglePlayCountryCode() { return mCountryCode; }

    /**
     * Returns while CONNECTING, because the pending attempt's setup callback will drain mWaiting.
     * A dropped connection is not restarted here, only by the next whenConnected call.
     */
    private static void connect() {
        int state = mClient.getConnectionState();
        mLog.i("connect, state " + BillingUtil.getGoogleConnectStateString(state));
        if (state == BillingClient.ConnectionState.CONNECTING) return;
        mClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) { guard(() -> onSetupFinished(result)); }

            @Override
            public void onBillingServiceDisconnected() {
                guard(() -> {
                    mLog.w("disconnected from Google Play");
                    // Queued calls stay in mWaiting until a later connection succeeds.
                    UnityMsgHelper.sendMsg_SDK2C_Billing_DisconnectGooglePlay();
                });
            }
        });
    }

    // Runs the call now if connected, else after the next connection is set up.
    private static void whenConnected(Runnable call) {
        if (mClient == null) {
            mLog.e("not initialized");
            return;
        }
        // Runs on the caller's thread, before whenConnected returns.
        if (mClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            call.run();
            return;
        }
        // When connect finds an attempt already pending it returns, and the call waits for that
        // attempt's setup.
        mWaiting.add(call);
        connect();
    }

    private static void onSetupFinished(BillingResult result) {
        mLog.i("setup finished: " + describe(result));
        // A failed setup drops every queued call and tells Unity only once, as
        // GooglePlayDisconnected.
        if (result.getResponseCode() != OK) {
            mWaiting.clear();
            sendError(EBillingErrorCode.GooglePlayDisconnected, result);
            return;
        }
        // The country code is fetched first; a failed config is only logged, and the steps below
        // run anyway.
        mClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(), (r, config) -> guard(() -> {
            if (r.getResponseCode() == OK && config != null) {
                mCountryCode = config.getCountryCode();
                mLog.i("country code " + mCountryCode);
                if (mListener != null) mListener.finishGetCountryCode(mCountryCode);
                UnityMsgHelper.sendMsg_SDK2C_Billing_ReceiveGooglePlayCountryCode(mCountryCode);
            } else {
                mLog.w("billing config: " + describe(r));
            }
            // The client is connected now, so this query runs at once, and owned in-app purchases,
            // such as unconsumed ones from an earlier session, go through finish again.
            queryPurchasesAsync();
            // Copied before clearing: a call that queues itself again while running adds to the
            // emptied list instead of the one being iterated, which would throw
            // ConcurrentModificationException.
            List<Runnable> calls = new ArrayList<>(mWaiting);
            mWaiting.clear();
            for (Runnable call : calls) call.run();
        }));
    }

    /**
     * A null or empty list only logs. Otherwise the found details go to Unity as one
     * ProductDetails message after every type's query has answered.
     */
    public static void queryProductDetails(List<DSDKProductInfo> products) {
        if (Util.isNullOrEmpty(products)) {
            mLog.w("queryProductDetails: no products");
            return;
        }
        whenConnected(() -> queryDetails(products, UnityMsgHelper::sendMsg_SDK2C_Billing_ProductDetails));
    }

    // Play takes one product type per query, so one query per type; done gets all products found.
    private static void queryDetails(List<DSDKProductInfo> products, Consumer<List<DSDKProductInfo>> done) {
        // Null entries and blank ids are skipped; productType 1 means SUBS and any other value
        // INAPP. left counts unanswered queries: two subscriptions and one in-app product give two
        // queries, and done runs after the second answer. A failed type adds nothing but still
        // counts down, and with no valid product done runs at once with an empty list.
        Map<String, List<QueryProductDetailsParams.Product>> byType = new LinkedHashMap<>();
        for (DSDKProductInfo p : products) {
            if (p == null || Util.isNullOrEmpty(p.productId)) continue;
            String type = p.productType == 1 ? SUBS : INAPP;
            if (!byType.containsKey(type)) byType.put(type, new ArrayList<>());
            byType.get(type).add(QueryProductDetailsParams.Product.newBuilder().setProductId(p.productId).setProductType(type).build());
        }
        List<DSDKProductInfo> found = new ArrayList<>();
        // An array, so the callbacks can decrement it.
        int[] left = {byType.size()};
        if (left[0] == 0) done.accept(found);
        for (List<QueryProductDetailsParams.Product> list : byType.values()) {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(list).build();
            mClient.queryProductDetailsAsync(params, (r, detailsList) -> guard(() -> {
                if (r.getResponseCode() != OK) {
                    sendError(EBillingErrorCode.InnerError, r);
                } else {
                    // Each found product is also cached, for purchase and launch to use.
                    for (ProductDetails d : detailsList) found.add(cache(d));
                }
                if (--left[0] == 0) done.accept(found);
            }));
        }
    }

    /**
     * productType mirrors queryDetails: 1 for SUBS, 2 otherwise. Price fields keep their defaults
     * when BillingUtil finds no price, and a later query of the same id replaces both cache
     * entries.
     */
    private static DSDKProductInfo cache(ProductDetails details) {
        DSDKProductInfo info = new DSDKProductInfo();
        info.productId = details.getProductId();
        info.productType = SUBS.equals(details.getProductType()) ? 1 : 2;
        PriceInfo price = BillingUtil.getPriceInfoFromProductDetails(details);
        if (price != null) {
            info.formatPriceStr = price.formatPriceStr;
            info.priceCurrencyCode = price.priceCurrencyCode;
            info.priceAmount = price.priceAmount;
        }
        mProductCache.put(info.productId, info);
        mDetailsCache.put(info.productId, details);
        return info;
    }

    /**
     * Validation happens before connecting, and a bad order gets InvalidOrderInfo with Play code 0
     * and no PurchaseFail message. Uncached details are queried for this one product, and launch
     * runs whatever that query found.
     */
    public static void purchase(DSDKOrderInfo orderInfo) {
        BillingInfo info = new BillingInfo();
        if (!info.trySetOrderInfo(orderInfo) || Util.isNullOrEmpty(info.getGoogleProductId())) {
            sendError(EBillingErrorCode.InvalidOrderInfo, "no order or no product id", 0);
            return;
        }
        whenConnected(() -> {
            // The found list is ignored, because launch rereads mDetailsCache, where queryDetails
            // stored any result.
            if (mDetailsCache.containsKey(info.getGoogleProductId())) launch(info);
            else queryDetails(Collections.singletonList(orderInfo.productInfo), found -> launch(info));
        });
    }

    /**
     * Missing details fail the order at once, with InvalidOrderInfo and PurchaseFail. On OK the
     * order waits in mInFlight; launch reports only that the flow opened, and the outcome comes
     * through onPurchasesUpdated.
     */
    private static void launch(BillingInfo info) {
        ProductDetails details = mDetailsCache.get(info.getGoogleProductId());
        if (!info.trySetDetails(details)) {
            sendError(EBillingErrorCode.InvalidOrderInfo, "no product details for " + info.getGoogleProductId(), 0);
            UnityMsgHelper.sendMsg_SDK2C_Billing_PurchaseFail(orders(Collections.singletonList(info)));
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // Subscriptions use the first offer's token.
        if (SUBS.equals(details.getProductType()) && !Util.isNullOrEmpty(details.getSubscriptionOfferDetails())) {
            product.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(product.build()))
                .setObfuscatedAccountId(info.getBillNo()).build();
        // The flow is hosted by Unity's current activity.
        BillingResult r = mClient.launchBillingFlow((Activity) UnityHelper.getCurrentActivity(), params);
        mLog.i("launchBillingFlow " + info.getGoogleProductId() + ": " + describe(r));
        List<DSDKOrderInfo> orders = orders(Collections.singletonList(info));
        // PurchaseFail is sent before the error-code message.
        if (r.getResponseCode() != OK) {
            UnityMsgHelper.sendMsg_SDK2C_Billing_PurchaseFail(orders);
            sendError(EBillingErrorCode.InnerError, r);
            return;
        }
        // Added only after OK, so a failed launch is never matched later.
        mInFlight.add(info);
        UnityMsgHelper.sendMsg_SDK2C_Billing_LaunchBillingFollow(orders);
        if (mListener != null) mListener.finishLaunchBillingFollow(orders);
    }

    /**
     * A non-OK result fails every in-flight order at once, not only the latest one; a user cancel
     * still sends PurchaseFail but no error code. On OK, each PURCHASED purchase is matched to an
     * in-flight order by product id, or is built from mProductCache when none matches.
     */
    private static void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        guard(() -> {
            mLog.i("purchases updated: " + describe(result));
            int code = result.getResponseCode();
            if (code != OK) {
                UnityMsgHelper.sendMsg_SDK2C_Billing_PurchaseFail(orders(mInFlight));
                mInFlight.clear();
                if (code != BillingClient.BillingResponseCode.USER_CANCELED) sendError(EBillingErrorCode.InnerError, result);
                return;
            }
            List<BillingInfo> bought = new ArrayList<>();
            // A null list counts as empty.
            for (Purchase p : purchases == null ? Collections.<Purchase>emptyList() : purchases) {
                if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    mLog.i("purchase pending: " + p.getOrderId()); // queryPurchasesAsync picks it up later
                    continue;
                }
                // With two in-flight orders for the same product, the one launched earlier is
                // taken first.
                BillingInfo info = takeInFlight(BillingUtil.getProductId(p));
                if (info == null) info = BillingUtil.createBillingInfo(p, mProductCache);
                else info.trySetPurchase(p);
                bought.add(info);
            }
            // Only pending purchases arrived, so nothing is reported yet.
            if (bought.isEmpty()) return;
            List<DSDKOrderInfo> orders = orders(bought);
            UnityMsgHelper.sendMsg_SDK2C_Billing_PurchaseSuccess(orders);
            if (mListener != null) mListener.purchaseSuccess(orders);
            finish(bought);
        });
    }

    /**
     * Removing inside the for-each avoids ConcurrentModificationException only because the method
     * returns right away, before the iterator advances again.
     */
    private static BillingInfo takeInFlight(String productId) {
        for (BillingInfo info : mInFlight) {
            if (info.getGoogleProductId().equals(productId)) {
                mInFlight.remove(info);
                return info;
            }
        }
        return null;
    }

    // Purchased orders: confirmed and granted while the SDK may confirm, else handed to the game.
    private static void finish(List<BillingInfo> infos) {
        // Nothing is consumed here; the game gets these orders to finish itself.
        if (!mAllowSDKConfirmOrder) {
            List<DSDKOrderInfo> orders = orders(infos);
            UnityMsgHelper.sendMsg_SDK2C_Billing_StoreUnfinishedOrder(orders);
            if (mListener != null) mListener.notifyStoreUnfinishedOrders(orders);
            return;
        }
        confirm(infos, confirmed -> {
            // When no order was confirmed, for example because all were already confirming or Play
            // refused each one, no confirmation or reward messages go out.
            if (confirmed.isEmpty()) return;
            // Confirmation is reported before rewards, each to Unity first and then to the
            // listener.
            UnityMsgHelper.sendMsg_SDK2C_Billing_ConfirmPurchase(confirmed);
            if (mListener != null) mListener.finishConfirmPurchase(confirmed);
            UnityMsgHelper.sendMsg_SDK2C_Billing_DistributeRewards(confirmed);
            if (mListener != null) mListener.notifyDistributeRewards(confirmed);
        });
    }

    /**
     * Only in-app purchases are queried, so owned subscriptions are acknowledged only through
     * checkOrders or onPurchasesUpdated. Nothing is reported when none is owned.
     */
    public static void queryPurchasesAsync() {
        whenConnected(() -> queryOwned(Collections.singletonList(INAPP), new ArrayList<>(), owned -> {
            if (!owned.isEmpty()) finish(owned);
        }));
    }

    /**
     * Confirms only the owned purchases the caller lists, even when mAllowSDKConfirmOrder is
     * false; a listed order matches by order id or by purchase token. Example: an order with
     * orderId A and no token matches the owned purchase whose order id is A. Unlisted purchases
     * are left as they are.
     */
    public static void checkOrders(List<DSDKOrderInfo> orders) {
        Set<String> ids = new HashSet<>();
        for (DSDKOrderInfo o : orders == null ? Collections.<DSDKOrderInfo>emptyList() : orders) {
            if (o == null) continue;
            if (o.orderId != null) ids.add(o.orderId);
            if (o.purchaseToken != null) ids.add(o.purchaseToken);
        }
        // Both types are queried, in-app first, so subscriptions can be matched too.
        whenConnected(() -> queryOwned(Arrays.asList(INAPP, SUBS), new ArrayList<>(), owned -> {
            List<BillingInfo> listed = new ArrayList<>();
            for (BillingInfo info : owned) {
                Purchase p = info.getPurchase();
                if (ids.contains(p.getOrderId()) || ids.contains(p.getPurchaseToken())) listed.add(info);
            }
            // An empty match list still gets an answer, an empty CheckOrders message, because
            // confirm calls done at once.
            confirm(listed, confirmed -> {
                UnityMsgHelper.sendMsg_SDK2C_Billing_CheckOrders(confirmed);
                if (mListener != null) mListener.finishCheckOrders(confirmed);
            });
        }));
    }

    // Asks Play for the owned PURCHASED purchases of each type in turn; done gets them as orders.
    private static void queryOwned(List<String> types, List<BillingInfo> owned, Consumer<List<BillingInfo>> done) {
        // The recursion ends here and hands over everything the earlier types added.
        if (types.isEmpty()) {
            done.accept(owned);
            return;
        }
        String type = types.get(0);
        mClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), (r, purchases) -> guard(() -> {
            // A failed type sends an error and stops the chain: later types are not queried and
            // done is not called.
            if (r.getResponseCode() != OK) {
                sendError(EBillingErrorCode.InnerError, r);
                return;
            }
            for (Purchase p : purchases) {
                if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                // Remembered so that isSubs acknowledges this token later.
                if (SUBS.equals(type)) mSubsTokens.add(p.getPurchaseToken());
                owned.add(BillingUtil.createBillingInfo(p, mProductCache));
            }
            // Queries the next type with the same accumulator.
            queryOwned(types.subList(1, types.size()), owned, done);
        }));
    }

    // Consumes (a subscription: acknowledges) each order not already being confirmed; done gets the confirmed ones.
    private static void confirm(List<BillingInfo> infos, Consumer<List<DSDKOrderInfo>> done) {
        List<BillingInfo> todo = new ArrayList<>();
        for (BillingInfo info : infos) {
            String token = info.getPurchase().getPurchaseToken();
            BillingInfo known = mConfirming.get(token);
            if (known != null && known.IsConfirming) continue;
            info.IsConfirming = true;
            mConfirming.put(token, info);
            todo.add(info);
        }
        List<DSDKOrderInfo> confirmed = new ArrayList<>();
        int[] left = {todo.size()};
        if (left[0] == 0) done.accept(confirmed);
        for (BillingInfo info : todo) {
            String token = info.getPurchase().getPurchaseToken();
            Consumer<BillingResult> answer = r -> guard(() -> {
                mLog.i("confirm " + token + ": " + describe(r));
                info.IsConfirming = false;
                mConfirming.remove(token);
                if (r.getResponseCode() == OK) confirmed.add(info.getOrderInfo());
                else sendError(EBillingErrorCode.InnerError, r);
                if (--left[0] == 0) done.accept(confirmed);
            });
            // Subscriptions are acknowledged and everything else is consumed, which lets Play sell
            // the product again.
            if (isSubs(info)) {
                mClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), answer::accept);
            } else {
                // The token in the callback is not needed, since the captured one is used.
                mClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (r, t) -> answer.accept(r));
            }
        }
    }

    /**
     * Details on the order win over cached details, and tokens from SUBS queries count too. An
     * order with none of these is treated as in-app and consumed.
     */
    private static boolean isSubs(BillingInfo info) {
        ProductDetails d = info.getProductDetails() != null ? info.getProductDetails() : mDetailsCache.get(info.getGoogleProductId());
        return (d != null && SUBS.equals(d.getProductType())) || mSubsTokens.contains(info.getPurchase().getPurchaseToken());
    }

    private static List<DSDKOrderInfo> orders(List<BillingInfo> infos) {
        List<DSDKOrderInfo> orders = new ArrayList<>();
        for (BillingInfo info : infos) orders.add(info.getOrderInfo());
        return orders;
    }

    private static void sendError(EBillingErrorCode code, BillingResult r) {
        sendError(code, r.getDebugMessage(), r.getResponseCode());
    }

    /**
     * Unity gets the ordinal of code, so reordering EBillingErrorCode's constants changes the
     * numbers the game receives.
     */
    private static void sendError(EBillingErrorCode code, String detail, int playCode) {
        mLog.e(String.format("%s: %s (Play code %d)", code, detail, playCode));
        UnityMsgHelper.sendMsg_SDK2C_Billing_ErrorCode(code.ordinal(), detail, playCode);
    }

    private static String describe(BillingResult r) {
        return r.getResponseCode() + " " + r.getDebugMessage();
    }

    // A Play callback must not crash the app: its exception becomes BillingInnerError.
    private static void guard(Runnable callback) {
        // Only Exception is caught; an Error still propagates to Play's caller.
        try {
            callback.run();
        } catch (Exception e) {
            mLog.e("billing callback crash: " + e);
            UnityMsgHelper.sendMsg_SDK2C_Billing_InnerError();
        }
    }
}
