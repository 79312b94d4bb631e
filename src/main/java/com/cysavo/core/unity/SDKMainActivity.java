/*
 * Unity player activity that passes its own lifecycle events to callbacks registered by other
 * modules. A static map keyed by lifecycle constant holds one callback list per event, and both
 * registration and onCreate make sure the map exists. Each overridden lifecycle method calls the
 * superclass first, then triggerLifecycleCallback. Dispatch picks callbacks by interface: onCreate
 * passes the Bundle to ICallback0_1, onActivityResult passes three values to ICallback0_3, and
 * every other event calls ICallback0_0 with no arguments.
 */
package com.cysavo.core.unity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cysavo.api.sdkenum.ESDKLifecycle;
import com.cysavo.core.callback.ICallback;
import com.cysavo.core.callback.ICallback0_0;
import com.cysavo.core.callback.ICallback0_1;
import com.cysavo.core.callback.ICallback0_3;
import com.cysavo.core.firebase.FirebaseHelper;
import com.cysavo.core.util.Util;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKMainActivity extends UnityPlayerActivity {
    /**
     * Guards the one-time setup of the map. Both are static, so registrations survive activity
     * recreation within the same process.
     */
    private static boolean _hasInitLifecycleCallback;

    private static Map<Integer, List<ICallback>> _lifecycleCallbackDict = new HashMap<>();
    /**
     * eLifecycle must be one of the eight constants set up in initLifecycleCallback; for any other
     * value get returns null and add throws. Adding the same callback twice makes it run twice.
     */
    public static void registerLifecycleCallback(int eLifecycle, ICallback callback) {
        initLifecycleCallback();
        _lifecycleCallbackDict.get(eLifecycle).add(callback);
    }

    /**
     * Only assigned here, so logInfo writes every lifecycle trace at verbose level.
     */
    private static boolean _isDebugMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logInfo("SDKMainActivity onCreate");

        // Runs before the superclass onCreate, ahead of everything the Unity player sets up there.
        FirebaseHelper.init(this);

        // Needed here in case nothing registered before onCreate; triggerLifecycleCallback below
        // reads the map and expects every list to exist.
        initLifecycleCallback();

        // Callbacks run only after the superclass has finished its own handling, here and in every
        // override below.
        super.onCreate(savedInstanceState);

        //Call
        triggerLifecycleCallback(ESDKLifecycle.onCreate, savedInstanceState);
    }

    @Override
    protected void onStart() {
        logInfo("SDKMainActivity onStart");

        super.onStart();

        //Call
        triggerLifecycleCallback(ESDKLifecycle.onStart);
    }

    @Override
    protected void onResume() {
        logInfo("SDKMainActivity onResume");

        super.onResume();

        //Call
        triggerLifecycleCallback(ESDKLifecycle.onResume);
    }

    @Override
    protected void onPause() {
        logInfo("SDKMainActivity onPause");

        super.onPause();

        //Call
        triggerLifecycleCallback(ESDKLifecycle.onPause);
    }

    @Override
    protected void onStop() {
        logInfo("SDKMainActivity onStop");

        super.onStop();

        //Call
        triggerLifecycleCallback(ESDKLifecycle.onStop);
    }

    @Override
    protected void onDestroy() {
        logInfo("SDKMainActivity onDestroy");

        super.onDestroy();

        //Call
        triggerLifecycleCallback(ESDKLifecycle.onDestroy);
    }

    @Override
    protected void onRestart() {
        logInfo("SDKMainActivity onRestart");

        super.onRestart();

        //Call
        triggerLifecycleCallback(ESDKLifecycle.onRestart);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logInfo("SDKMainActivity onActivityResult");

        super.onActivityResult(requestCode, resultCode, data);

        //Call
        triggerLifecycleCallback(ESDKLifecycle.onActivityResult, requestCode, resultCode, data);
    }

    /**
     * A null savedInstanceState still arrives as one null element, so onCreate callbacks are
     * invoked with a null Bundle rather than skipped. Callbacks that don't implement the interface
     * expected for the event are skipped without notice.
     */
    private static void triggerLifecycleCallback(int eLifecycle, Object... values) {
        List<ICallback> callbacks = _lifecycleCallbackDict.get(eLifecycle);

        logInfo(String.format("LifecycleType:%s,count of callbacks:%s", ESDKLifecycle.getName(eLifecycle), callbacks.size()));

        if (callbacks.isEmpty()) return;

        ArrayList<Object> valueList = new ArrayList<>();
        for (Object value : values) {
            valueList.add(value);
        }

        switch (eLifecycle) {
            case ESDKLifecycle.onCreate: {
                // Guards against a missing argument; the onCreate override always passes one
                // value.
                if (valueList.size() < 1) break;

                Bundle savedInstanceState = (Bundle) valueList.get(0);
                for (ICallback item : callbacks) {
                    if (item instanceof ICallback0_1) {
                        ((ICallback0_1) item).invoke(savedInstanceState);
                    }
                }
                break;
            }
            case ESDKLifecycle.onStart: {
                for (ICallback item : callbacks) {
                    if (item instanceof ICallback0_0) {
                        ((ICallback0_0) item).invoke();
                    }
                }
                break;
            }
            case ESDKLifecycle.onResume: {
                for (ICallback item : callbacks) {
                    if (item instanceof ICallback0_0) {
                        ((ICallback0_0) item).invoke();
                    }
                }
                break;
            }
            case ESDKLifecycle.onPause: {
                for (ICallback item : callbacks) {
                    if (item instanceof ICallback0_0) {
                        ((ICallback0_0) item).invoke();
                    }
                }
                break;
            }
            case ESDKLifecycle.onStop: {
                for (ICallback item : callbacks) {
                    if (item instanceof ICallback0_0) {
                        ((ICallback0_0) item).invoke();
                    }
                }
                break;
            }
            case ESDKLifecycle.onDestroy: {
                for (ICallback item : callbacks) {
                    if (item instanceof ICallback0_0) {
                        ((ICallback0_0) item).invoke();
                    }
                }
                break;
            }
            case ESDKLifecycle.onRestart: {
                for (ICallback item : callbacks) {
                    if (item instanceof ICallback0_0) {
                        ((ICallback0_0) item).invoke();
                    }
                }
                break;
            }
            case ESDKLifecycle.onActivityResult: {
                if (valueList.size() < 3) break;

                // The int arguments were boxed to Integer by the varargs call and are unboxed
                // again here.
                int requestCode = (int) valueList.get(0);
                int resultCode = (int) valueList.get(1);
                Intent data = (Intent) valueList.get(2);

                for (ICallback item : callbacks) {
                    if (item instanceof ICallback0_3) {
                        ((ICallback0_3) item).invoke(requestCode, resultCode, data);
                    }
                }
                break;
            }
        }
    }

    private static void initLifecycleCallback() {
        if (_hasInitLifecycleCallback) {
            logInfo("Callback has been initialized!");
            return;
        }

        _hasInitLifecycleCallback = true;

        // Reached only on the first call, so later calls never drop callbacks that were already
        // registered.
        _lifecycleCallbackDict.clear();
        _lifecycleCallbackDict.put(ESDKLifecycle.onCreate, new ArrayList<>());
        _lifecycleCallbackDict.put(ESDKLifecycle.onStart, new ArrayList<>());
        _lifecycleCallbackDict.put(ESDKLifecycle.onResume, new ArrayList<>());
        _lifecycleCallbackDict.put(ESDKLifecycle.onPause, new ArrayList<>());
        _lifecycleCallbackDict.put(ESDKLifecycle.onStop, new ArrayList<>());
        _lifecycleCallbackDict.put(ESDKLifecycle.onDestroy, new ArrayList<>());
        _lifecycleCallbackDict.put(ESDKLifecycle.onRestart, new ArrayList<>());
        _lifecycleCallbackDict.put(ESDKLifecycle.onActivityResult, new ArrayList<>());
    }

    private static void logInfo(final String msg) {
        // Writes with the same fixed tag as LogHelper's force methods and bypasses LogHelper's
        // enable flag and filter level.
        if (!_isDebugMode || Util.isNullOrEmpty(msg)) return;
        Log.v("[KaboomSDK-Unity]", msg);
    }
}
