/*
 * Stand-in for Play Billing's BillingConfig: the country of the store account.
 */
package com.android.billingclient.api;

public class BillingConfig {
    private final String mCountryCode;

    BillingConfig(String countryCode) { mCountryCode = countryCode; }

    public String getCountryCode() { return mCountryCode; }
}
