/*
 * Receives the outcome of showing an ad: a failure reason, or the ad's info.
 */
package com.cysavo.api.sdkinterface;

/**
 * 广告展示结果回调
 */
public interface ISDKAdDisplayCallback {
    void ShowFail(String reason);
    void ShowSuccess(String adInfo);
}
