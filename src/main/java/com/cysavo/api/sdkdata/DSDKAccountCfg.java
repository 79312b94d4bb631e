package com.cysavo.api.sdkdata;

/**
 * 账号模块配置: enableTypeValue is a bit mask of ESDKAccountType values.
 */
public class DSDKAccountCfg {
    public int enableTypeValue;
    public String googleAppId;
}
