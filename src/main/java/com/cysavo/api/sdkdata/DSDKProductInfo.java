/*
 * Plain data holder for one product's id, price, currency code and type.
 */
package com.cysavo.api.sdkdata;

public class DSDKProductInfo {
    public String productId;
    public String priceCurrencyCode;
    public double priceAmount;
    public String formatPriceStr;
    public int productType;
}
