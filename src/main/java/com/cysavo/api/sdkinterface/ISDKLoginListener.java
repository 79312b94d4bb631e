package com.cysavo.api.sdkinterface;

/**
 * 登录结果监听: the SDK-side listener, with the game's Success, Fail and Cancel.
 */
public interface ISDKLoginListener extends com.cysavo.casual.ISDKLoginListener {
}
