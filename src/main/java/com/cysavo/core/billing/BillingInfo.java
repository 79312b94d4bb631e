/*
 * Holds the state of one purchase: the SDK order, the Play product id taken from it, the matching
 * ProductDetails and the Purchase. trySetOrderInfo must run before trySetDetails, because details
 * are accepted only when their product id equals the id taken from the order. Accepted details
 * then copy their price into the order's product info. trySetPurchase copies the Play order id and
 * token into the order when one is set. Each setter returns false on null input.
 */
package com.cysavo.core.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cysavo.api.sdkdata.DSDKOrderInfo;
import com.cysavo.api.sdkdata.DSDKProductInfo;
import com.cysavo.core.util.Util;

public class BillingInfo {
    public boolean IsConfirming;
    private DSDKOrderInfo mOrderInfo;
    private String mGoogleProductId;
    private ProductDetails mProductDetails;
    private Purchase mPurchase;

    public DSDKOrderInfo getOrderInfo() {
        return mOrderInfo;
    }

    public String getBillNo() {
        if (mOrderInfo == null)
            return null;
        return mOrderInfo.billNo;
    }

    public String getGoogleProductId() {
        return mGoogleProductId;
    }

    public ProductDetails getProductDetails() {
        return mProductDetails;
    }

    public Purchase getPurchase() {
        return mPurchase;
    }

    public boolean trySetPurchase(Purchase purchase) {
        if (purchase == null)
            return false;
        mPurchase = purchase;
        // A purchase set before any order is kept, but a later trySetOrderInfo does not copy its
        // ids into that order.
        if (mOrderInfo != null){
            mOrderInfo.orderId = purchase.getOrderId();
            mOrderInfo.purchaseToken = purchase.getPurchaseToken();
        }
        return true;
    }

    public boolean trySetOrderInfo(DSDKOrderInfo orderInfo) {
        if (orderInfo == null)
            return false;
        mOrderInfo = orderInfo;
        DSDKProductInfo productInfo = orderInfo.productInfo;
        if (productInfo != null) {
            // With no product info, any product id set earlier is kept.
            mGoogleProductId = productInfo.productId;
        }
        return true;
    }

    public boolean trySetDetails(ProductDetails details) {
        if (details == null)
            return false;
        if (Util.isNullOrEmpty(mGoogleProductId))
            return false;
        String productId = details.getProductId();
        // A mismatch leaves the earlier details and prices untouched.
        if (!productId.equals(mGoogleProductId)) {
            return false;
        }
        mProductDetails = details;

        DSDKProductInfo productInfo = getProductInfo();
        if (productInfo != null) {
            PriceInfo priceInfo = BillingUtil.getPriceInfoFromProductDetails(details);
            // If no price can be derived, the order's price fields keep their old values.
            if (priceInfo != null) {
                productInfo.formatPriceStr = priceInfo.formatPriceStr;
                productInfo.priceCurrencyCode = priceInfo.priceCurrencyCode;
                productInfo.priceAmount = priceInfo.priceAmount;
            }
        }

        return true;
    }

    private DSDKProductInfo getProductInfo() {
        if (mOrderInfo == null)
            return null;
        return mOrderInfo.productInfo;
    }

}
