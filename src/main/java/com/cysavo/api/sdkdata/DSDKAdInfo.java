/*
 * Plain data for one ad event: revenue in US dollars with its precision, where and through which
 * network it served, and any reward.
 */
package com.cysavo.api.sdkdata;

/**
 * 广告信息
 */
public class DSDKAdInfo {
    public double revenueInUSD;
    public String revenuePrecision;
    public String countryCode;
    public String networkName;
    public String maxAdUnitId;
    public String adFormat;
    public String placement;
    public String networkPlacement;
    public String rewardLabel;
    public int rewardAmount;
}
