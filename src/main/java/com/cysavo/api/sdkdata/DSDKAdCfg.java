/*
 * Plain settings for the ad module: its ad unit and user privacy flags.
 */
package com.cysavo.api.sdkdata;

/**
 * 广告模块配置
 */
public class DSDKAdCfg {
    public String adUnitId;
    public boolean doNotSell;
    public boolean hasUserConsent;
    public boolean isAgeRestrictedUser;
}
