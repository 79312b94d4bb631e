package com.cysavo.api.sdkmsg;

/**
 * Google Play 出现内部错误
 */
public class MSDKBillingInnerError {
    /**
     * msgType 109 carries no payload; the type alone signals the internal error.
     */
    public int msgType = 109;
}
