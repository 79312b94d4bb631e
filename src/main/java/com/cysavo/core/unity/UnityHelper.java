/*
 * Holds the Unity GameObject and method names used to send string messages from Java to Unity. It
 * also exposes the current Unity activity and shortcuts for registering SDKMainActivity lifecycle
 * callbacks. init must succeed before sendMessage sends anything, and the same initialized flag
 * switches LogHelper's plain calls to its current logger.
 */
package com.cysavo.core.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cysavo.api.sdkdata.DSDKUnityCfg;
import com.cysavo.api.sdkenum.ESDKLifecycle;
import com.cysavo.core.callback.ICallback0_0;
import com.cysavo.core.callback.ICallback0_3;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.util.Util;
import com.unity3d.player.UnityPlayer;

public class UnityHelper {
    private static boolean _isInitialized;

    private static String _unityObjName;
    private static String _unityFuncName;

    public static void init(final DSDKUnityCfg cfg) {
        String tag = UnityHelper.class.getSimpleName();

        Log.v("[KaboomSDK-Unity]", String.format("[Start Init >> %s]", tag));

        boolean isFail = false;

        //Check null
        if (cfg == null) {
            isFail = true;
            Log.e("[KaboomSDK-Unity]", "Unity config is null!");
        }

        // The !isFail check comes first so that a null cfg is never dereferenced here.
        if (!isFail && Util.isNullOrEmpty(cfg.unityObjName)) {
            isFail = true;
            Log.e("[KaboomSDK-Unity]", "UnityObjName is null or empty!");
        }

        if (!isFail && Util.isNullOrEmpty(cfg.unityFuncName)) {
            isFail = true;
            Log.e("[KaboomSDK-Unity]", "UnityFuncName is null or empty!");
        }

        // State changes only when all checks pass; a failed init leaves any earlier names and the
        // flag as they were.
        if (!isFail) {
            _unityObjName = cfg.unityObjName;
            _unityFuncName = cfg.unityFuncName;

            _isInitialized = true;
        }

        Log.v("[KaboomSDK-Unity]", String.format("Init %s!", isFail ? "fail" : "success"));
        Log.v("[KaboomSDK-Unity]", String.format("[Finish Init >> %s]", tag));
    }

    /**
     * Returns false without sending before a successful init. Otherwise it hands the message to
     * UnityPlayer.UnitySendMessage for the configured object and method and returns true, which
     * does not report whether Unity handled it.
     */
    public static boolean sendMessage(final String message) {
        if (!isInitialized()) {
            LogHelper.v("UnityHelper is not initialized!");
            return false;
        }

        //Call unity function
        UnityPlayer.UnitySendMessage(_unityObjName, _unityFuncName, message);

        return true;
    }

    public static Context getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    public static boolean isInitialized() {
        return _isInitialized;
    }

    public static void registerLifecycleCallback_OnResume(ICallback0_0 callback) {
        SDKMainActivity.registerLifecycleCallback(ESDKLifecycle.onResume, callback);
    }

    public static void registerLifecycleCallback_OnPause(ICallback0_0 callback) {
        SDKMainActivity.registerLifecycleCallback(ESDKLifecycle.onPause, callback);
    }

    public static void registerLifecycleCallback_OnActivityResult(ICallback0_3 callback) {
        SDKMainActivity.registerLifecycleCallback(ESDKLifecycle.onActivityResult, callback);
    }

    /**
     * The current activity is cast to Activity. Its result reaches callbacks added through
     * registerLifecycleCallback_OnActivityResult only when that activity is an SDKMainActivity.
     */
    public static void startActivityForResult(Intent data, int requestCode) {
        ((Activity) UnityHelper.getCurrentActivity()).startActivityForResult(data, requestCode);
    }
}
