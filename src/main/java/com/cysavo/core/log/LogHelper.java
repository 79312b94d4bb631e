/*
 * Central logger that holds a native Android logger and a "current" logger picked by system type.
 * Each plain v/d/i/w/e call goes to the current logger once UnityHelper reports initialized,
 * otherwise to the native one. init copies the enable flag and filter level from a config into
 * both loggers, then invokes every registered listener so it can react to the new state. The force
 * methods write directly to android.util.Log under a fixed tag, and init uses them for its own
 * trace.
 */
package com.cysavo.core.log;

import android.util.Log;

import com.cysavo.api.sdkdata.DSDKLogCfg;
import com.cysavo.core.callback.ICallback0_0;
import com.cysavo.core.unity.UnityHelper;
import com.cysavo.core.util.ESystemType;

import java.util.HashMap;
import java.util.Map;

public class LogHelper {
    private static ESystemType _systemType = ESystemType.Android;

    private static ILog _nativeLogger;
    private static ILog getNativeLogger() {
        // Created lazily and kept for the process. It is a separate instance from the current
        // logger even when the system type also selects LogAndroid, which is why init configures
        // both.
        if (_nativeLogger == null) _nativeLogger = new LogAndroid();
        return _nativeLogger;
    }

    private static ILog _currentLogger;
    private static ILog getCurrentLogger() {
        if (_currentLogger != null) return _currentLogger;

        switch (_systemType) {
            case Default:
            case Android:
                _currentLogger = new LogAndroid();
                break;
            case Unity:
                _currentLogger = new LogUnity();
                break;
        }

        return _currentLogger;
    }

    /**
     * Mirrors of the last valid config, exposed through isEnable and getLogLevel; a null config
     * leaves them at their previous values.
     */
    private static boolean _isEnable = false;
    private static int _logLevel = 0;

    /**
     * One listener per logger type: a second setListener for the same type replaces the first.
     */
    private static Map<EFuncModLoggerType, ICallback0_0> _listenerDict = new HashMap<>();
    public static void setListener(final EFuncModLoggerType loggerType, final ICallback0_0 listener) {
        setListener(loggerType, listener, true);
    }

    public static void setListener(final EFuncModLoggerType loggerType, final ICallback0_0 listener, boolean isNotify) {
        if (_listenerDict.containsKey(loggerType))
            _listenerDict.remove(loggerType);

        _listenerDict.put(loggerType, listener);

        if (isNotify) notifyStateChange();
    }

    /**
     * Calls every listener whichever type changed, in no fixed order since this is a HashMap.
     */
    private static void notifyStateChange() {
        for (final ICallback0_0 listener : _listenerDict.values())
            listener.invoke();
    }

    /**
     * Takes effect only before the first getCurrentLogger call, which init or a plain log call
     * after Unity init makes; after that the chosen logger is cached.
     */
    public static void setSystemType(ESystemType systemType) {
        _systemType = systemType;
    }

    /**
     * A null config disables both loggers but neither notifies listeners nor touches _isEnable or
     * _logLevel. A valid config reaches both loggers before listeners are notified, so listeners
     * read the updated state.
     */
    public static void init(final DSDKLogCfg cfg) {
        forceV(String.format("[Start Init >> %s]", LogHelper.class.getSimpleName()));

        boolean isFail = false;

        //Check null
        if (cfg == null) {
            isFail = true;
            forceE("Log config is null,disable logger");
            getNativeLogger().setEnable(false);
            getCurrentLogger().setEnable(false);
        }

        //Valid parameters
        if (!isFail) {
            _isEnable = cfg.enable;
            _logLevel = cfg.logLevel;

            //Set nativeLogger
            getNativeLogger().setEnable(cfg.enable);
            getNativeLogger().setFilterLevel(cfg.logLevel);
            forceV(String.format("NativeLogger state: enable[%s],filterLevel[%s]", getNativeLogger().getEnable(), getNativeLogger().getFilterLevel()));

            //Set currentLogger
            getCurrentLogger().setEnable(cfg.enable);
            getCurrentLogger().setFilterLevel(cfg.logLevel);
            forceV(String.format("CurrentLogger state: enable[%s],filterLevel[%s]", getCurrentLogger().getEnable(), getCurrentLogger().getFilterLevel()));

            //Log state changed
            notifyStateChange();
        }

        forceV(String.format("Init %s!", isFail ? "fail" : "success"));
        forceV(String.format("[Finish Init >> %s]", LogHelper.class.getSimpleName()));
    }

    /**
     * Before UnityHelper.init succeeds, messages go to the native logger. Afterwards the same call
     * goes to the system-type logger, for example LogUnity when setSystemType(Unity) ran first.
     */
    public static void v(final String msg) {
        if (UnityHelper.isInitialized()) getCurrentLogger().v(msg);
        else getNativeLogger().v(msg);
    }

    public static void d(final String msg) {
        if (UnityHelper.isInitialized()) getCurrentLogger().d(msg);
        else getNativeLogger().d(msg);
    }

    public static void i(final String msg) {
        if (UnityHelper.isInitialized()) getCurrentLogger().i(msg);
        else getNativeLogger().i(msg);
    }

    public static void w(final String msg) {
        if (UnityHelper.isInitialized()) getCurrentLogger().w(msg);
        else getNativeLogger().w(msg);
    }

    public static void e(final String msg) {
        if (UnityHelper.isInitialized()) getCurrentLogger().e(msg);
        else getNativeLogger().e(msg);
    }

    public static boolean isEnable() { return _isEnable; }
    public static int getLogLevel() { return _logLevel; }

    public static void forceV(final String msg) { Log.v("[KaboomSDK-Unity]", msg); }
    public static void forceD(final String msg) { Log.d("[KaboomSDK-Unity]", msg); }
    public static void forceI(final String msg) { Log.i("[KaboomSDK-Unity]", msg); }
    public static void forceW(final String msg) { Log.w("[KaboomSDK-Unity]", msg); }
    public static void forceE(final String msg) { Log.e("[KaboomSDK-Unity]", msg); }
}
