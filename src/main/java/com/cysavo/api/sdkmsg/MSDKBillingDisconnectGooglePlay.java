/*
 * Message with no content beyond its fixed msgType tag of 110.
 */
package com.cysavo.api.sdkmsg;

/**
 * Google Play失去连接
 */
public class MSDKBillingDisconnectGooglePlay {
    public int msgType = 110;
}
