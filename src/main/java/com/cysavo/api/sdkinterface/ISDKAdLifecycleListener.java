package com.cysavo.api.sdkinterface;

/**
 * 广告生命周期监听: each argument is the ad unit id or the ad's info as JSON.
 */
public interface ISDKAdLifecycleListener {
    void OnInitSuccess();
    void OnAdRequestStarted(String adUnitId);
    void OnAdLoaded(String adInfo);
    void OnAdLoadFailed(String errorInfo);
    void OnAdDisplayed(String adInfo);
    void OnAdDisplayFailed(String errorInfo);
    void OnUserRewarded(String adInfo);
    void OnAdHidden(String adInfo);
    void OnAdClicked(String adInfo);
    void OnAdRevenuePaid(String adInfo);
}
