/*
 * Message carrying a country code string, tagged msgType 111.
 */
package com.cysavo.api.sdkmsg;

/**
 * 获得Google Play的国家码
 */
public class MSDKBillingReceiveGooglePlayCountryCode {
    public int msgType = 111;
    public String countryCode;
}
