package com.cysavo.api.sdkdata;

/**
 * Unity模块配置: the GameObject and method that receive the SDK's messages.
 */
public class DSDKUnityCfg {
    public String unityObjName;
    public String unityFuncName;
}
