package com.cysavo.api.sdkdata;

/**
 * 广告错误信息: adInfo starts empty, so the ad's fields can be written into it directly.
 */
public class DSDKAdErrorInfo {
    public DSDKAdInfo adInfo = new DSDKAdInfo();
    public int maxErrorCode;
    public String errorMessage;
    public int mediatedNetworkErrorCode;
    public String mediatedNetworkErrorMessage;
}
