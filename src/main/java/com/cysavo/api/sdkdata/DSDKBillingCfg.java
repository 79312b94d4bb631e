/*
 * Billing setting: whether the SDK itself confirms purchased orders.
 */
package com.cysavo.api.sdkdata;

/**
 * 内购模块配置
 */
public class DSDKBillingCfg {
    public boolean sdkConfirmOrder;
}
