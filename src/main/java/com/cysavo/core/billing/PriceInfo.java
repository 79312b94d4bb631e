/*
 * Carries a product's display price string, currency code and numeric amount.
 */
package com.cysavo.core.billing;

public class PriceInfo {
    public String formatPriceStr;
    public String priceCurrencyCode;
    public double priceAmount;
}
