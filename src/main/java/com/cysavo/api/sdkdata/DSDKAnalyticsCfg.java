/*
 * Plain settings for the analytics module: server, app id, upload timing, payload encryption and
 * default time zone.
 */
package com.cysavo.api.sdkdata;

/**
 * 数据分析模块配置
 */
public class DSDKAnalyticsCfg {
    public int runMode;
    public String serverUrl;
    public String appId;
    public boolean trackImmediately;
    public boolean enableEncrypt;
    public int encryptVersion;
    public String encryptPublicKey;
    public String defaultTimeZone;
}
