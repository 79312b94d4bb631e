/*
 * Message holding an SDK error code, the original code and detail text, msgType 101.
 */
package com.cysavo.api.sdkmsg;

/**
 * 支付模块失败信息
 */
public class MSDKBillingErrorCode {
    public int msgType = 101;
    public int sdkErrorCode;
    public int originalErrorCode;
    public String errorDetail;
}
