/*
 * Tests Google Play billing through api calls and the messages sent to the game, which are read by
 * msgType. startApp seeds the test BillingClient with an in-app and a subscription product before
 * the normal startup, keeps the startup messages, then clears the log. Tests clear ShadowLog
 * between steps, so gameMessageTypes then lists only what followed. Type sequences such as 104,
 * 105, 100, 103 for a paid, SDK-confirmed purchase are the contract being pinned down.
 */
package com.cysavo.core.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.cysavo.SdkTestBase;
import com.cysavo.casual.api;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BillingTest extends SdkTestBase {
    /**
     * Order sent to Purchase. billNo comes back in order messages, and productType 2 marks an
     * in-app product, 1 a subscription, as the product details test shows.
     */
    private static final String GEMS = "{\"billNo\":\"bill-1\",\"productInfo\":{\"productId\":\"gems_pack\",\"productType\":2}}";
    private List<JSONObject> initMessages;

    /**
     * resetForTest first drops products and paid flags left by an earlier test. Products go in
     * before super.startApp so they exist when startup queries billing. Prices are in micros:
     * 1990000 is 1.99.
     */
    @Override
    public void startApp() throws Exception {
        BillingClient.resetForTest();
        BillingClient.addTestProduct("gems_pack", "inapp", 1990000, "USD");
        BillingClient.addTestProduct("vip_month", "subs", 4990000, "EUR");
        super.startApp();
        // Kept before the log is cleared, because initReportsCountryCodeOnce needs the startup
        // messages.
        initMessages = gameMessages();
        ShadowLog.clear();
    }

    /**
     * Returns the first message of that type. If none is found, the assertion error lists every
     * message, which helps when a sequence changes.
     */
    private static JSONObject message(int type) throws Exception {
        for (JSONObject m : gameMessages()) if (m.getInt("msgType") == type) return m;
        throw new AssertionError("no message " + type + " in " + gameMessages());
    }

    private static JSONArray orders(int type) throws Exception {
        return message(type).getJSONArray("orderInfoList");
    }

    private static String appsFlyerLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) log.append(item.msg).append('\n');
        return log.toString();
    }

    /** Buys gems_pack paid; returns the order of 105 and clears the log. */
    private static JSONObject buyPaid() throws Exception {
        // payNextPurchase marks only the next purchase as paid. Without it, Purchase ends in 106,
        // as unpaidPurchaseLaunchesThenFails shows.
        BillingClient.payNextPurchase();
        api.Purchase(GEMS);
        idle();
        JSONObject order = orders(105).getJSONObject(0);
        ShadowLog.clear();
        return order;
    }

    @Test
    public void productDetailsComeBackWithPricesInCurrencyUnits() throws Exception {
        api.QueryProductDetails("[{\"productId\":\"gems_pack\",\"productType\":2},{\"productId\":\"vip_month\",\"productType\":1},"
                + "{\"productId\":\"nope\",\"productType\":2}]");
        idle();
        JSONArray list = message(108).getJSONArray("productInfoList");
        assertEquals(2, list.length());
        for (int i = 0; i < 2; i++) {
            JSONObject p = list.getJSONObject(i);
            boolean subs = p.getString("productId").equals("vip_month");
            // Micros divided by 1,000,000: 1990000 gives 1.99 USD, 4990000 gives 4.99 EUR. The
            // unknown "nope" is left out, leaving 2 entries. Their order is not assumed, so each
            // entry is matched by productId.
            assertEquals(subs ? 4.99 : 1.99, p.getDouble("priceAmount"), 1e-9);
            assertEquals(subs ? "EUR" : "USD", p.getString("priceCurrencyCode"));
            assertEquals(subs ? 1 : 2, p.getInt("productType"));
        }
    }

    @Test
    public void unpaidPurchaseLaunchesThenFails() throws Exception {
        api.Purchase(GEMS);
        idle();
        assertEquals(Arrays.asList(104, 106), gameMessageTypes());
        assertEquals("bill-1", orders(106).getJSONObject(0).getString("billNo"));
    }

    @Test
    public void paidPurchaseIsConfirmedBySdk() throws Exception {
        BillingClient.payNextPurchase();
        api.Purchase(GEMS);
        idle();
        // Paid purchase with SDK confirmation: 104, 105, 100, 103 in this order. 103 names the
        // same order as 105. The AppsFlyer log gets af_purchase with revenue 1.99 and that order
        // id. A later CheckOrders for the order answers with nothing.
        assertEquals(Arrays.asList(104, 105, 100, 103), gameMessageTypes());
        JSONObject order = orders(105).getJSONObject(0);
        assertTrue(order.getString("orderId").startsWith("GPA."));
        assertFalse(order.getString("purchaseToken").isEmpty());
        assertEquals(1.99, order.getJSONObject("productInfo").getDouble("priceAmount"), 1e-9);
        assertEquals(order.getString("orderId"), orders(103).getJSONObject(0).getString("orderId"));
        String log = appsFlyerLog();
        assertTrue(log, log.contains("event af_purchase") && log.contains("af_revenue=1.99")
                && log.contains("af_order_id=" + order.getString("orderId")));
        ShadowLog.clear();
        api.CheckOrders(new JSONArray().put(order).toString());
        idle();
        assertEquals(Arrays.asList(), gameMessageTypes()); // no longer owned
    }

    @Test
    public void paidPurchaseWithoutSdkConfirmationIsLeftToCheckOrders() throws Exception {
        // With SDK confirmation off, the flow stops at 102 and logs no af_purchase. CheckOrders on
        // that order gives 107 for the same purchaseToken. A second CheckOrders gives nothing,
        // because the purchase was consumed.
        api.SetAllowSDKConfirmOrder(false);
        assertFalse(api.GetAllowSDKConfirmOrder());
        BillingClient.payNextPurchase();
        api.Purchase(GEMS);
        idle();
        assertEquals(Arrays.asList(104, 105, 102), gameMessageTypes());
        assertFalse(appsFlyerLog().contains("af_purchase"));
        JSONArray unfinished = orders(102);
        ShadowLog.clear();
        api.CheckOrders(unfinished.toString());
        idle();
        assertEquals(unfinished.getJSONObject(0).getString("purchaseToken"), orders(107).getJSONObject(0).getString("purchaseToken"));
        ShadowLog.clear();
        api.CheckOrders(unfinished.toString()); // consumed: not owned any more
        idle();
        assertEquals(Arrays.asList(), gameMessageTypes());
    }

    @Test
    public void updateRecentPurchaseAndResumeFinishUnfinishedPurchases() throws Exception {
        // Leaves an unfinished purchase, then turns confirmation back on. UpdateRecentPurchase
        // finishes it with 100, 103. The second half does the same through an activity pause and
        // resume instead.
        api.SetAllowSDKConfirmOrder(false);
        JSONObject first = buyPaid();
        api.SetAllowSDKConfirmOrder(true);
        api.UpdateRecentPurchase();
        idle();
        assertEquals(Arrays.asList(100, 103), gameMessageTypes());
        assertEquals(first.getString("orderId"), orders(100).getJSONObject(0).getString("orderId"));

        api.SetAllowSDKConfirmOrder(false);
        JSONObject second = buyPaid();
        api.SetAllowSDKConfirmOrder(true);
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList(100, 103), gameMessageTypes());
        assertEquals(second.getString("orderId"), orders(103).getJSONObject(0).getString("orderId"));
    }

    /**
     * Counts the country_code records of this install. Each one must be user_setOnce with the
     * expected code. Records for another distinct id are skipped.
     */
    private int countryRecords(String code) throws Exception {
        int n = 0;
        for (JSONObject upload : uploads) {
            JSONArray data = upload.getJSONArray("data");
            for (int j = 0; j < data.length(); j++) {
                JSONObject record = data.getJSONObject(j);
                if (!record.getJSONObject("properties").has("country_code") // records left from earlier tests
                        || !record.getString("#distinct_id").equals(api.GetDistinctId())) continue;
                assertEquals("user_setOnce", record.getString("#type"));
                assertEquals(code, record.getJSONObject("properties").getString("country_code"));
                n++;
            }
        }
        return n;
    }

    @Test
    public void initReportsCountryCodeOnce() throws Exception {
        // The expected code is the default locale's country. The startup messages must hold
        // exactly one 111 message with it, and GetGooglePlayCountryCode must return it.
        String code = Locale.getDefault().getCountry();
        int n = 0;
        for (JSONObject m : initMessages) if (m.getInt("msgType") == 111 && code.equals(m.getString("countryCode"))) n++;
        assertEquals(1, n);
        assertEquals(code, api.GetGooglePlayCountryCode());
        // Waits up to 5 s (100 × 50 ms) for the first record, then 200 ms more, so a late
        // duplicate would be counted and break the expected 1.
        for (int i = 0; i < 100 && countryRecords(code) == 0; i++) Thread.sleep(50);
        Thread.sleep(200);
        assertEquals(1, countryRecords(code));
    }

    @Test
    public void invalidOrdersAndDroppedConnection() throws Exception {
        // Three invalid orders: no productInfo, an empty productId, and an unknown productId. Each
        // gets 101 with InvalidOrderInfo, and no 104 is sent, so no purchase flow starts.
        for (String order : new String[] {"{\"billNo\":\"b\"}", "{\"billNo\":\"b\",\"productInfo\":{\"productId\":\"\"}}",
                "{\"billNo\":\"b\",\"productInfo\":{\"productId\":\"nope\",\"productType\":2}}"}) {
            ShadowLog.clear();
            api.Purchase(order);
            idle();
            assertEquals(EBillingErrorCode.InvalidOrderInfo.ordinal(), message(101).getInt("sdkErrorCode"));
            assertFalse(order, gameMessageTypes().contains(104));
        }
        ShadowLog.clear();
        // A dropped connection is reported with 110 alone. The next product query still answers,
        // so a drop does not leave billing unusable.
        BillingClient.dropConnection();
        idle();
        assertEquals(Arrays.asList(110), gameMessageTypes());
        api.QueryProductDetails("[{\"productId\":\"gems_pack\",\"productType\":2}]");
        idle();
        assertEquals("gems_pack", message(108).getJSONArray("productInfoList").getJSONObject(0).getString("productId"));
    }
}
