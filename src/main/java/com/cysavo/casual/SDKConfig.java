/*
 * Plain settings holder for run mode, logging, order confirmation, analytics and ad ids, login ids
 * and the Unity callback target.
 */
package com.cysavo.casual;

public class SDKConfig {
    /**
     * Unset flags default to false, unset strings to null and runMode to 0.
     */
    public int runMode;
    public boolean enableLog;
    public boolean disableAdjust;
    public boolean enableSdkConfirmOrder;
    public String analyticsServerUrl;
    public String analyticsAppId;
    public String adjustAppToken;
    public String applovinAdId;
    public String adjustFBAppId;
    public String accountGoogleWebClientId;
    public String adjustLoginEvtCode;
    public String adjustIAPEvtCode;
    public String adjustIAAEvtCode;
    public String unityObjName;//C#回调的obj名称
    public String unityFuncName;//C#回调的func名称
}
