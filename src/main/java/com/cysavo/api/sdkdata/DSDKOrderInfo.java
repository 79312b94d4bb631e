/*
 * Plain data holder pairing one product with its order identifiers and token.
 */
package com.cysavo.api.sdkdata;

public class DSDKOrderInfo {
    public DSDKProductInfo productInfo;
    public String orderId;
    public String billNo;
    public String purchaseToken;
}
