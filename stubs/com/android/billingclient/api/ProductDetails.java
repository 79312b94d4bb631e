/*
 * Stand-in for Play Billing's ProductDetails, built by BillingClient.addTestProduct: a one-time
 * product has one offer, a subscription one base offer with a single pricing phase. The formatted
 * price follows the device locale.
 */
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Details of one product at one price; unlike the library's class it has no name, title or
 * description, and its phases have no billing period or recurrence mode.
 */
public class ProductDetails {
    private final String mProductId;
    private final String mProductType;
    private final OneTimePurchaseOfferDetails mOneTime;
    private final List<SubscriptionOfferDetails> mOffers;

    ProductDetails(String productId, String productType, long priceAmountMicros, String currencyCode) {
        mProductId = productId;
        mProductType = productType;
        PricingPhase phase = new PricingPhase(priceAmountMicros, currencyCode);
        boolean subs = BillingClient.ProductType.SUBS.equals(productType);
        mOneTime = subs ? null : new OneTimePurchaseOfferDetails(phase);
        // The offer token is the readable product id plus ":base", where the store gives an opaque
        // token, and there is no base plan or offer id.
        mOffers = subs ? Collections.singletonList(new SubscriptionOfferDetails(productId + ":base", phase)) : null;
    }

    public String getProductId() { return mProductId; }
    public String getProductType() { return mProductType; }
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return mOneTime; }
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return mOffers; }

    public static class PricingPhase {
        private final long mMicros;
        private final String mCurrencyCode;
        private final String mFormatted;

        PricingPhase(long micros, String currencyCode) {
            mMicros = micros;
            mCurrencyCode = currencyCode;
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(currencyCode));
            mFormatted = format.format(micros / 1000000.0);
        }

        public String getFormattedPrice() { return mFormatted; }
        public String getPriceCurrencyCode() { return mCurrencyCode; }
        public long getPriceAmountMicros() { return mMicros; }
    }

    public static class OneTimePurchaseOfferDetails {
        private final PricingPhase mPrice;

        OneTimePurchaseOfferDetails(PricingPhase price) { mPrice = price; }

        public String getFormattedPrice() { return mPrice.getFormattedPrice(); }
        public String getPriceCurrencyCode() { return mPrice.getPriceCurrencyCode(); }
        public long getPriceAmountMicros() { return mPrice.getPriceAmountMicros(); }
    }

    public static class PricingPhases {
        private final List<PricingPhase> mList;

        PricingPhases(List<PricingPhase> list) { mList = list; }

        public List<PricingPhase> getPricingPhaseList() { return mList; }
    }

    public static class SubscriptionOfferDetails {
        private final String mOfferToken;
        private final PricingPhases mPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            mOfferToken = offerToken;
            mPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() { return mOfferToken; }
        public PricingPhases getPricingPhases() { return mPhases; }
    }
}
