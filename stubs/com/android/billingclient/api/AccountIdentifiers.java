/*
 * Stand-in for Play Billing's AccountIdentifiers: the obfuscated account id a billing flow carried.
 */
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String mObfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) { mObfuscatedAccountId = obfuscatedAccountId; }

    public String getObfuscatedAccountId() { return mObfuscatedAccountId; }
}
