/*
 * Converts Google Play Billing objects into the SDK's own price and order records. Price lookups
 * branch on product type: subscriptions use the first pricing phase of the first offer, and
 * everything else uses the one-time offer. Both paths turn micro-units into a double amount. Order
 * records take the order id, token, account id and first product id from a Purchase, then fill in
 * product details from a caller-supplied cache keyed by product id, falling back to defaults. Each
 * converter given a null billing object returns null.
 */
package com.cysavo.core.billing;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cysavo.api.sdkdata.DSDKOrderInfo;
import com.cysavo.api.sdkdata.DSDKProductInfo;

import java.util.List;
import java.util.Map;

public class BillingUtil {

    public static PriceInfo getPriceInfoFromProductDetails(ProductDetails currentProductDetails) {

        if (currentProductDetails == null) {
            return null;
        }
        // Any product type other than SUBS is treated as a one-time in-app product.
        if (currentProductDetails.getProductType().equals(BillingClient.ProductType.SUBS)) { //subscription
            return getPriceInfoFromSubscription(currentProductDetails);
        } else { //inapp
            return getPriceInfoFromOneTimePurchase(currentProductDetails);
        }
    }

    /**
     * The bill number is the account id string from the purchase's AccountIdentifiers, or null
     * when the purchase has none.
     */
    public static String getBillNo(Purchase purchase) {

        if (purchase == null) {
            return null;
        }
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        if (identifiers == null) {
            return null;
        }
        return identifiers.getObfuscatedAccountId();
    }

    public static String getProductId(Purchase purchase) {

        if (purchase == null) {
            return null;
        }
        // A purchase can list several products; only the first is used, and an empty list gives
        // null.
        List<String> products = purchase.getProducts();
        if (products.isEmpty()) {
            return null;
        }
        return products.get(0);
    }

    public static DSDKOrderInfo createOrderInfo(Purchase purchase, Map<String, DSDKProductInfo> productCache) {
        if (purchase == null) {
            return null;
        }
        DSDKOrderInfo orderInfo = new DSDKOrderInfo();

        orderInfo.billNo = getBillNo(purchase);
        orderInfo.orderId = purchase.getOrderId();
        orderInfo.purchaseToken = purchase.getPurchaseToken();
        // Defaults are empty strings, price 0 and product type 2, so the record is filled even
        // when the product list is empty or the cache misses.
        DSDKProductInfo productInfo = new DSDKProductInfo();
        productInfo.productId = "";
        productInfo.productType = 2;
        productInfo.formatPriceStr = "";
        productInfo.priceCurrencyCode = "";
        productInfo.priceAmount = 0;
        orderInfo.productInfo = productInfo;
        List<String> products = purchase.getProducts();
        if (!products.isEmpty()) {
            String productId = products.get(0);
            productInfo.productId = productId;
            // On a cache hit, every product field, including productId, is copied from the cached
            // entry, and the product type stays 2. A key that maps to null keeps the defaults.
            if ((productCache != null) && productCache.containsKey(productId)) {
                DSDKProductInfo cacheProductInfo = productCache.get(productId);
                if (cacheProductInfo != null) {
                    productInfo.productId = cacheProductInfo.productId;
                    productInfo.productType = 2;
                    productInfo.formatPriceStr = cacheProductInfo.formatPriceStr;
                    productInfo.priceCurrencyCode = cacheProductInfo.priceCurrencyCode;
                    productInfo.priceAmount = cacheProductInfo.priceAmount;
                }
            }
        }
        return orderInfo;
    }

    public static BillingInfo createBillingInfo(Purchase purchase, Map<String, DSDKProductInfo> productCache) {
        if (purchase == null) {
            return null;
        }
        // The order info is set before the purchase. Whether either value is kept is decided by
        // BillingInfo's try-setters.
        BillingInfo info = new BillingInfo();
        info.trySetOrderInfo(createOrderInfo(purchase, productCache));
        info.trySetPurchase(purchase);
        return info;
    }

    private static PriceInfo getPriceInfoFromSubscription(ProductDetails currentProductDetails) {
        List<ProductDetails.SubscriptionOfferDetails> offers =
                currentProductDetails.getSubscriptionOfferDetails();
        if (offers == null) {
            return null;
        }
        if (offers.isEmpty()) {
            return null;
        }
        ProductDetails.SubscriptionOfferDetails selectedOfferDetails = offers.get(0);
        if (selectedOfferDetails == null) {
            return null;
        }
        // Only the first pricing phase of the first offer is read, even when the offer has several
        // phases.
        ProductDetails.PricingPhase pricingPhase = selectedOfferDetails.getPricingPhases().getPricingPhaseList().get(0);
        if (pricingPhase == null) {
            return null;
        }
        PriceInfo info = new PriceInfo();
        info.formatPriceStr = pricingPhase.getFormattedPrice();
        info.priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
        // Micros are divided by 1,000,000, so 4990000 micros gives 4.99. Casting to double before
        // the division keeps the fraction.
        info.priceAmount = (double) pricingPhase.getPriceAmountMicros() / 1000000;
        return info;
    }
    private static PriceInfo getPriceInfoFromOneTimePurchase(ProductDetails currentProductDetails) {
        ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = currentProductDetails.getOneTimePurchaseOfferDetails();
        if (oneTimeOffer == null) {
            return null;
        }
        PriceInfo info = new PriceInfo();
        info.formatPriceStr = oneTimeOffer.getFormattedPrice();
        info.priceCurrencyCode = oneTimeOffer.getPriceCurrencyCode();
        info.priceAmount = (double) oneTimeOffer.getPriceAmountMicros() / 1000000;
        return info;
    }
    /**
     * Maps a BillingClient.ConnectionState value to a name for logs; any other int gives Unknown.
     */
    public static String getGoogleConnectStateString(int connectState)
    {
        switch (connectState){
            case BillingClient.ConnectionState.DISCONNECTED:
                return "DISCONNECTED";
            case BillingClient.ConnectionState.CONNECTING:
                return "CONNECTING";
            case BillingClient.ConnectionState.CONNECTED:
                return "CONNECTED";
            case BillingClient.ConnectionState.CLOSED:
                return "CLOSED";
            default:
                return "Unknown";
        }
    }
}
