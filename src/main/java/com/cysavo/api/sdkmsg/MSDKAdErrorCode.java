/*
 * Message carrying an SDK error code and detail text, tagged msgType 200.
 */
package com.cysavo.api.sdkmsg;

/**
 * 广告播放失败信息
 */
public class MSDKAdErrorCode {
    public int msgType = 200;
    public int sdkErrorCode;
    public String errorDetail;
}
