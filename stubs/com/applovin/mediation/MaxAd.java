/*
 * Stand-in for the AppLovin MAX SDK's MaxAd: the placeholder ad that the stand-in MaxRewardedAd
 * serves for a unit (revenue 0, format REWARDED, a network name that says it is the stand-in).
 */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public double getRevenue() {
        return 0;
    }

    public String getRevenuePrecision() {
        return "undefined";
    }

    public String getNetworkName() {
        return "MAX stand-in (no ad network)";
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return MaxAdFormat.REWARDED;
    }

    // No placement was passed to showAd, and no network served the ad.
    public String getPlacement() {
        return null;
    }

    public String getNetworkPlacement() {
        return null;
    }
}
