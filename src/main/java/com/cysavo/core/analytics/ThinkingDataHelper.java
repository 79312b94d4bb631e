/*
 * Wraps the TDAnalytics static API in static methods that check input, log each step and then
 * forward the call. init must run first: it builds the TDConfig, stores the context and the
 * trackImmediately flag, and starts the SDK. Every event and user-property call ends in TryFlush.
 * TryFlush first drains crash reasons that were queued while exception tracking was off, then
 * flushes when immediate tracking is on. The enableAutoTrack methods record which property source
 * auto-track events use, and trackException reuses that source, so crash events carry the same
 * extra properties.
 */
package com.cysavo.core.analytics;

import android.content.Context;
import android.webkit.WebView;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.TDPresetProperties;
import cn.thinkingdata.analytics.model.TDFirstEventModel;
import cn.thinkingdata.analytics.model.TDOverWritableEventModel;
import cn.thinkingdata.analytics.model.TDUpdatableEventModel;

import com.cysavo.api.sdkdata.DSDKAnalyticsCfg;
import com.cysavo.api.sdkinterface.ISDKAutoTrackEvtExtraPropertyGetter;
import com.cysavo.api.sdkinterface.ISDKDynamicSuperPropertyGetter;
import com.cysavo.casual.ESDKPresetProperty;
import com.cysavo.core.callback.ICallback0_0;
import com.cysavo.core.log.EFuncModLoggerType;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.util.GsonHelper;
import com.cysavo.core.util.SequenceHelper;
import com.cysavo.core.util.Util;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state in static fields, so every caller in the process shares one configuration, one
 * crash queue and one auto-track mode.
 */
public class ThinkingDataHelper {

    private static Context _currentContext = null;
    /**
     * Set from the config in init and read by TryFlush; when true, every tracked event or user
     * update is followed by an explicit flush.
     */
    private static boolean _trackImmediately = false;
    /**
     * Records which enableAutoTrack variant ran last, so trackException knows where crash
     * properties come from; null until one of them is called.
     */
    private static EEnableAutoTrackType enableAutoTrackType;
    /**
     * Starts false, so crashes reported before auto-track is enabled with the 0x10 bit go into the
     * crash queue instead of being sent.
     */
    private static boolean enableTrackException;
    /**
     * FIFO of crash reasons waiting for exception tracking to be enabled; storeCrash keeps its
     * size at or below _crashCountLimit.
     */
    private static Queue<String> _crashQueue = new LinkedList<>();
    /**
     * Maximum number of queued crash reasons; once the queue is this size, each new reason
     * displaces the oldest.
     */
    private static int _crashCountLimit = 10;
    /**
     * Set only by enableAutoTrack; a copy of it becomes the base properties of each crash event.
     */
    private static JSONObject autoTrackStaticProperties;
    /**
     * Set only by enableAutoTrackWithCallback; trackException asks it for fresh JSON each time a
     * crash event is built.
     */
    private static ISDKAutoTrackEvtExtraPropertyGetter autoTrackDynamicCallback;

    /**
     * 初始化
     */
    public static void init(Context context, DSDKAnalyticsCfg cfg) {
        LogHelper.v(String.format("[Start Init >> %s]", "ThinkingDataHelper"));

        _currentContext = context;
        _trackImmediately = cfg.trackImmediately;
        //config
        TDConfig config = TDConfig.getInstance(_currentContext, cfg.appId, cfg.serverUrl);
        //enable encrypt
        if (cfg.enableEncrypt) {
            // Encryption, time zone and mode are all applied to the config before
            // TDAnalytics.init, which receives the finished config; encryption is set up only when
            // cfg.enableEncrypt is true.
            config.enableEncrypt(cfg.encryptVersion, cfg.encryptPublicKey);
        }
        //set default timezone
        if (!Util.isNullOrEmpty(cfg.defaultTimeZone)) {
            // A null or empty zone name leaves the SDK default in place; otherwise
            // TimeZone.getTimeZone resolves the name, and it returns GMT for an ID it does not
            // recognise.
            config.setDefaultTimeZone(TimeZone.getTimeZone(cfg.defaultTimeZone));
        }
        //set run mode
        config.setMode(convertSDKRunMode2TDType(cfg.runMode));
        //set log callback
        LogHelper.setListener(EFuncModLoggerType.Analytics, new ICallback0_0() {
            @Override
            public void invoke() {
                // Re-reads LogHelper.isEnable() on each invocation, so the SDK's own log switch
                // follows the helper's log state.
                TDAnalytics.enableLog(LogHelper.isEnable());
            }
        });
        //init TA
        TDAnalytics.init(config);


        LogHelper.v(String.format("[Finish Init >> %s]", "ThinkingDataHelper"));
    }

    public static void login(String accountId) {
        // Steps run in the order appended, and each boolean step is paired with a failure message;
        // finish receives whether the chain succeeded.
        SequenceHelper.sequence().start(String.format("[Start login >> %s]", "ThinkingDataAnalytics"))
                .append(() -> !Util.isNullOrEmpty(accountId), "The accountId is null or empty!")
                .append(() -> TDAnalytics.login(accountId))
                .finish(isSuc -> {
                    LogHelper.v(String.format("Login %s!", isSuc ? "success" : "fail"));
                    LogHelper.v(String.format("[Finish login >> %s]", "ThinkingDataAnalytics"));
                }).run();
    }

    public static void logout() {
        // Forwarded without checks and, unlike the tracking calls, without TryFlush.
        TDAnalytics.logout();
    }

    public static void setSuperProperties(JSONObject superProperties) {
        // superProperties must be non-null; the object is handed to the SDK as is.
        SequenceHelper.sequence().start(String.format("[Start setSuperProperties >> %s]", "ThinkingDataAnalytics"))
                .append(() -> superProperties != null, "The superProperties is null!")
                .append(() -> TDAnalytics.setSuperProperties(superProperties))
                .finish(isSuc -> {
                    LogHelper.v(String.format("Set %s!", isSuc ? "success" : "fail"));
                    LogHelper.v(String.format("[Finish setSuperProperties >> %s]", "ThinkingDataAnalytics"));
                }).run();
    }


    public static void unsetSuperProperty(String propertyName) {
        TDAnalytics.unsetSuperProperty(propertyName);
    }

    /**
     * 清空公共属性
     */
    public static void clearSuperProperties() {
        TDAnalytics.clearSuperProperties();
    }

    /**
     * 获取公共属性
     */
    public static String getSuperProperties() {
        JSONObject supPrJsonObj = TDAnalytics.getSuperProperties();
        // Returns null when the SDK gives no object, otherwise the JSON text of the current super
        // properties.
        return supPrJsonObj == null ? null : supPrJsonObj.toString();
    }

    public static void setDynamicSuperProperties(ISDKDynamicSuperPropertyGetter propertyGetter) {
        // The handler calls the getter each time the SDK asks, so the properties follow the
        // getter's current JSON; a null getter makes the handler return null.
        TDAnalytics.setDynamicSuperProperties(new TDAnalytics.TDDynamicSuperPropertiesHandler() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                return propertyGetter == null ?
                        null :
                        GsonHelper.string2JSONObject(propertyGetter.GetPropertiesJson());
            }
        });
    }

    /**
     * 开启自动采集，给定固定的公共属性
     */
    public static void enableAutoTrack(int autoTrackEvtType, JSONObject autoTrackStaticProperties) {
        LogHelper.v(String.format("[Start enableAutoTrack >> %s]", "ThinkingDataHelper"));

        // Stored so trackException can base crash properties on the same static object.
        enableAutoTrackType = EEnableAutoTrackType.ByStaticProperty;
        ThinkingDataHelper.autoTrackStaticProperties = autoTrackStaticProperties;
        // Bit 0x10 (value 16) turns on crash tracking in this helper. For example,
        // autoTrackEvtType 0x13 gives the set {1, 2, 16}, so enableTrackException becomes true.
        enableTrackException = convertAutoTrackEvtTypeValue2Type(autoTrackEvtType).contains(16);
        // crash events are reported by this helper itself, so the crash flag is not passed on
        if (autoTrackStaticProperties == null) {
            // With no static properties, the one-argument overload is used.
            TDAnalytics.enableAutoTrack(autoTrackEvtType & ~0x10);
        } else {
            TDAnalytics.enableAutoTrack(autoTrackEvtType & ~0x10, autoTrackStaticProperties);
        }
        // enableTrackException may have just become true, so this call drains any crash reasons
        // queued earlier.
        TryFlush();

        LogHelper.v(String.format("[Finish enableAutoTrack >> %s]", "ThinkingDataHelper"));
    }

    /**
     * 开启自动采集，通过SDK接口给定自动采集事件的动态属性
     */
    public static void enableAutoTrackWithCallback(int autoTrackEvtType, ISDKAutoTrackEvtExtraPropertyGetter extraPropertyGetter) {
        // Same as the three-argument form with no filter, so each auto-track event gets the
        // getter's properties unchanged.
        enableAutoTrackWithCallback(autoTrackEvtType, extraPropertyGetter, null);
    }

    /**
     * 开启自动采集，通过SDK接口给定自动采集事件的动态属性，并且支持自定义过滤
     */
    public static void enableAutoTrackWithCallback(int autoTrackEvtType, ISDKAutoTrackEvtExtraPropertyGetter extraPropertyGetter, ICustomizeAutoTrackEvtFilter customizeAutoTrackEvtFilter) {
        enableAutoTrackType = EEnableAutoTrackType.ByDynamicCallback;
        // Stored so that crash events ask the same getter for their properties.
        autoTrackDynamicCallback = extraPropertyGetter;
        //convert
        Set<Integer> baseEvtSet = convertAutoTrackEvtTypeValue2Type(autoTrackEvtType);
        enableTrackException = baseEvtSet.contains(16);
        TDAnalytics.enableAutoTrack(autoTrackEvtType & ~0x10, new TDAnalytics.TDAutoTrackEventHandler() {
            @Override
            public JSONObject getAutoTrackEventProperties(int eventType, JSONObject properties) {
                // The SDK calls this for auto-tracked events, passing the event's type and its own
                // properties; the returned object is handed back to the SDK.
                LogHelper.v("Receive auto track evt");
                LogHelper.v(String.format("i:%s", eventType));
                LogHelper.v(String.format("jsonObj:%s", properties.toString()));

                //当前事件的类型，一个事件都有一个或多个类型
                Set<Integer> curSet = convertAutoTrackEvtTypeValue2Type(eventType);
                LogHelper.v(String.format("curSet:%s", GsonHelper.obj2Json(curSet)));
                LogHelper.v(String.format("baseSet:%s", GsonHelper.obj2Json(baseEvtSet)));
                //根据自定义过滤接口【移除】的属性，重新组装数据
                JSONObject sdkStaticProperties = extraPropertyGetter == null ? null : GsonHelper.string2JSONObject(extraPropertyGetter.GetPropertiesJson());
                // Without a filter, the getter's properties are returned. With one, the filter
                // receives both type sets, the getter's properties and the event's properties, and
                // its result is returned.
                return customizeAutoTrackEvtFilter == null ? sdkStaticProperties : customizeAutoTrackEvtFilter.invoke(baseEvtSet, curSet, sdkStaticProperties, properties);
            }
        });
        // As in enableAutoTrack, this drains crash reasons queued while exception tracking was
        // off.
        TryFlush();
    }

    public static void track(String evtName, JSONObject properties) {
        SequenceHelper.sequence().start(String.format("[Start track event >> evtName:%s]", evtName))
                .append(() -> !Util.isNullOrEmpty(evtName), "The evtName is null or empty!")
                .append(() -> {
                    // A null properties object is only logged; the event is still sent.
                    if (properties == null) LogHelper.v("The properties is null!");
                })
                .append(() -> TDAnalytics.track(evtName, properties))
                .finish(isSuc -> {
                    LogHelper.v(String.format("Track %s!", isSuc ? "success" : "fail"));
                    LogHelper.v(String.format("[Finish track event >> evtName:%s]", evtName));
                }).run();
        // Runs after the sequence whatever its outcome, so even a rejected event drains queued
        // crashes and may flush.
        TryFlush();
    }

    /**
     * 上报首次事件
     */
    public static void trackFirstEvent(String evtName, JSONObject properties, String firstCheckId) {
        SequenceHelper.sequence().start(String.format("[Start trackFirstEvent >> evtName:%s]", evtName))
                .append(() -> !Util.isNullOrEmpty(evtName), "The evtName is null or empty!")
                .append(() -> {
                    if (properties == null) LogHelper.v("The properties is null!");
                })
                .append(() -> {
                    TDFirstEventModel firstEventModel = new TDFirstEventModel(evtName, properties);
                    // A null or empty firstCheckId leaves the check ID unset on the model.
                    if (!Util.isNullOrEmpty(firstCheckId))
                        firstEventModel.setFirstCheckId(firstCheckId);
                    TDAnalytics.track(firstEventModel);
                })
                .finish(isSuc -> {
                    LogHelper.v(String.format("Track %s!", isSuc ? "success" : "fail"));
                    LogHelper.v(String.format("[Finish trackFirstEvent >> evtName:%s]", evtName));
                }).run();
        TryFlush();
    }

    /**
     * 上报可更新事件
     */
    public static void trackUpdatableEvent(String evtName, JSONObject properties, String evtId) {
        // Unlike properties, a missing evtId is a failing step, checked after the properties note.
        SequenceHelper.sequence().start(String.format("[Start trackUpdatableEvent >> evtName:%s,evtId:%s]", evtName, evtId))
                .append(() -> !Util.isNullOrEmpty(evtName), "The evtName is null or empty or empty!")
                .append(() -> {
                    if (properties == null) LogHelper.v("The properties is null!");
                })
                .append(() -> !Util.isNullOrEmpty(evtId), "The evtId is null or empty!")
                .append(() -> TDAnalytics.track(new TDUpdatableEventModel(evtName, properties, evtId)))
                .finish(isSuc -> {
                    LogHelper.v(String.format("Track %s!", isSuc ? "success" : "fail"));
                    LogHelper.v(String.format("[Finish trackUpdatableEvent >> evtName:%s]", evtName));
                }).run();
        TryFlush();
    }

    public static void trackOverWritableEvent(String evtName, JSONObject properties, String evtId) {
        // Same steps as trackUpdatableEvent, but sends an overwritable model keyed by evtId.
        SequenceHelper.sequence().start(String.format("[Start trackOverWritableEvent >> evtName:%s,evtId:%s]", evtName, evtId))
                .append(() -> !Util.isNullOrEmpty(evtName), "The evtName is null or empty or empty!")
                .append(() -> {
                    if (properties == null) LogHelper.v("The properties is null!");
                })
                .append(() -> !Util.isNullOrEmpty(evtId), "The evtId is null or empty!")
                .append(() -> TDAnalytics.track(new TDOverWritableEventModel(evtName, properties, evtId)))
                .finish(isSuc -> {
                    LogHelper.v(String.format("Track %s!", isSuc ? "success" : "fail"));
                    LogHelper.v(String.format("[Finish trackOverWritableEvent >> evtName:%s]", evtName));
                }).run();
        TryFlush();
    }

    public static void trackException(String crashReason) {
        // While tracking is off, the reason is queued rather than dropped, and tryClearCrashQueue
        // sends it later.
        if (!enableTrackException) {
            LogHelper.forceV("EnableTrackException is false,try to store the crash");
            storeCrash(crashReason);
        } else {
            SequenceHelper.sequence().start(String.format("[Start trackException >> evtName:%s]", "ta_app_crash"))
                    .append(() -> enableTrackException, "Track exception is disabled!")
                    .append(() -> {
                        JSONObject properties;
                        // enableTrackException only becomes true inside the enableAutoTrack
                        // methods, which set enableAutoTrackType before it, so the type is
                        // non-null on this path.
                        // The static properties are copied, so the crash reason stays out of the
                        // object that later auto-track events carry.
                        if (enableAutoTrackType.equals(EEnableAutoTrackType.ByStaticProperty)) {
                            // A null static object leaves properties null, and the null check
                            // below replaces it with an empty object.
                            properties = autoTrackStaticProperties == null ? null : GsonHelper.string2JSONObject(autoTrackStaticProperties.toString());
                        } else if (enableAutoTrackType.equals(EEnableAutoTrackType.ByDynamicCallback) && autoTrackDynamicCallback != null) {
                            // The callback's JSON is fetched at the moment of the crash, not
                            // reused from earlier auto-track events.
                            properties = GsonHelper.string2JSONObject(autoTrackDynamicCallback.GetPropertiesJson());
                        } else {
                            // Also reached when dynamic mode is set but its getter is null.
                            properties = null;
                        }

                        if (properties == null) {
                            properties = new JSONObject();
                        }
                        try {
                            // If put throws, the stack trace is printed and the event is still
                            // sent without the reason.
                            properties.put("#app_crashed_reason", crashReason);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sent through track, so its name check, logging and TryFlush apply; that
                        // TryFlush drains any other queued crashes.
                        track("ta_app_crash", properties);
                    })
                    .finish(isSuc -> {
                        LogHelper.v(String.format("Track %s!", isSuc ? "success" : "fail"));
                        LogHelper.v(String.format("[Finish trackException >> evtName:%s]", "ta_app_crash"));
                    }).run();
            TryFlush();
        }
    }

    public static void timeEvent(String evtName) {
        SequenceHelper.sequence().start(String.format("[Start timeEvent >> evtName:%s]", evtName))
                .append(() -> !Util.isNullOrEmpty(evtName), "The evtName is null or empty or empty!")
                .append(() -> TDAnalytics.timeEvent(evtName))
                .finish(isSuc -> {
                    LogHelper.v(String.format("TimeEvent %s!", isSuc ? "success" : "fail"));
                    LogHelper.v(String.format("[Finish timeEvent >> evtName:%s]", evtName));
                }).run();
        TryFlush();
    }

    public static void userSet(JSONObject properties) {
        // The user-property calls forward without a null check, then run TryFlush just like
        // events.
        TDAnalytics.userSet(properties);
        TryFlush();
    }

    public static void userSetOnce(JSONObject properties) {
        TDAnalytics.userSetOnce(properties);
        TryFlush();
    }

    public static void userAdd(JSONObject properties) {
        TDAnalytics.userAdd(properties);
        TryFlush();
    }

    public static void userUnset(String propertyName) {
        TDAnalytics.userUnset(propertyName);
        TryFlush();
    }

    public static void userDelete() {
        TDAnalytics.userDelete();
        TryFlush();
    }

    public static void userAppend(JSONObject properties) {
        TDAnalytics.userAppend(properties);
        TryFlush();
    }

    public static void userUniqAppend(JSONObject properties) {
        TDAnalytics.userUniqAppend(properties);
        TryFlush();
    }

    public static void setDistinctId(String distinctId) {
        // The identity, bridge and lookup calls below forward directly and, unlike events, do not
        // call TryFlush.
        TDAnalytics.setDistinctId(distinctId);
    }

    public static String getDistinctId() {
        return TDAnalytics.getDistinctId();
    }

    public static void setJsBridge(WebView webview) {
        TDAnalytics.setJsBridge(webview);
    }

    public static String getDeviceId() {
        return TDAnalytics.getDeviceId();
    }

    /**
     * 校准时间
     */
    public static void calibrateTime(long timestamp) {
        TDAnalytics.calibrateTime(timestamp);
    }

    public static void calibrateTimeWithNtp(String ntpAddress) {
        // An empty or null address is only logged, and no calibration happens.
        if (Util.isNullOrEmpty(ntpAddress)) {
            LogHelper.v("ntpAddress is null or empty");
        } else {
            TDAnalytics.calibrateTimeWithNtp(ntpAddress);
        }
    }

    private static void TryFlush() {
        //try empty the crashQueue
        tryClearCrashQueue();
        if (_trackImmediately) {
            flush();
        }
    }

    /**
     * Flushes on every call, whatever _trackImmediately is.
     */
    public static void flush() {
        TDAnalytics.flush();
    }

    public static String getLocalRegion() {
        return TDAnalytics.getLocalRegion();
    }

    /**
     * Convert EEnableAutoTrackEvents value
     */
    public static Set<Integer> convertAutoTrackEvtTypeValue2Type(int enableAutoTrackEvents) {
        // Splits a bitmask into its set bits among the six lowest flags and ignores higher bits.
        // For example, 0x25 (37) gives {1, 4, 32}, and 0x40 gives an empty set.
        Set<Integer> type = new HashSet<>();
        if ((enableAutoTrackEvents & 1) > 0) {
            type.add(1);
        }
        if ((enableAutoTrackEvents & 2) > 0) {
            type.add(2);
        }
        if ((enableAutoTrackEvents & 4) > 0) {
            type.add(4);
        }
        if ((enableAutoTrackEvents & 8) > 0) {
            type.add(8);
        }
        if ((enableAutoTrackEvents & 0x10) > 0) {
            type.add(16);
        }
        if ((enableAutoTrackEvents & 0x20) > 0) {
            type.add(32);
        }
        return type;
    }

    /**
     * Convert SDKRunMode value
     */
    public static TDConfig.ModeEnum convertSDKRunMode2TDType(int sdkRunMode) {
        // 1 maps to DEBUG_ONLY and 2 to NORMAL; any other value, including 0, falls back to DEBUG.
        switch (sdkRunMode) {
            case 1:
                return TDConfig.ModeEnum.DEBUG_ONLY;
            case 2:
                return TDConfig.ModeEnum.NORMAL;
            default:
                return TDConfig.ModeEnum.DEBUG;
        }
    }

    public static TDPresetProperties getAllPresetProperties() {
        return TDAnalytics.getPresetProperties();
    }

    public static String getPresetPropertyValue(int type) {
        // Fetches a fresh preset snapshot on every call.
        TDPresetProperties properties = TDAnalytics.getPresetProperties();
        switch (type) {
            case ESDKPresetProperty.String_Bundle_Id:
                return properties.bundleId;
            case ESDKPresetProperty.String_Carrier:
                return properties.carrier;
            case ESDKPresetProperty.String_Device_Id:
                return properties.deviceId;
            case ESDKPresetProperty.String_Device_Model:
                return properties.deviceModel;
            case ESDKPresetProperty.String_Manufacture:
                return properties.manufacture;
            case ESDKPresetProperty.String_Network_Type:
                return properties.networkType;
            case ESDKPresetProperty.String_Os:
                return properties.os;
            case ESDKPresetProperty.String_Os_Version:
                return properties.osVersion;
            case ESDKPresetProperty.Int_Screen_Height:
                // Numeric and boolean fields become strings by concatenation. For example, a
                // screen height of 1920 gives "1920", and isSimulator false gives "false".
                return properties.screenHeight + "";
            case ESDKPresetProperty.Int_Screen_Width:
                return properties.screenWidth + "";
            case ESDKPresetProperty.String_System_Language:
                return properties.systemLanguage;
            case ESDKPresetProperty.Double_Zone_Offset:
                return properties.zoneOffset + "";
            case ESDKPresetProperty.String_App_Version:
                return properties.appVersion;
            case ESDKPresetProperty.String_Install_Time:
                return properties.installTime;
            case ESDKPresetProperty.Boolean_Is_Simulator:
                return properties.isSimulator + "";
            case ESDKPresetProperty.String_Ram:
                return properties.ram;
            case ESDKPresetProperty.String_Disk:
                return properties.disk;
            case ESDKPresetProperty.Int_Fps:
                return properties.fps + "";
            case ESDKPresetProperty.String_Device_Type:
                return properties.deviceType;
            default:
                // An unrecognised type yields null.
                return null;
        }
    }

    public static void enableThirdPartySharing(int type) {
        // Only a value equal to one of the listed single flags is forwarded. A combined value such
        // as 3 matches no case, so nothing is called.
        switch (type) {
            case 1:
                TDAnalytics.enableThirdPartySharing(1);
                break;
            case 2:
                TDAnalytics.enableThirdPartySharing(2);
                break;
            case 4:
                TDAnalytics.enableThirdPartySharing(4);
                break;
            case 8:
                TDAnalytics.enableThirdPartySharing(8);
                break;
            case 16:
                TDAnalytics.enableThirdPartySharing(16);
                break;
            case 32:
                TDAnalytics.enableThirdPartySharing(32);
                break;
            case 64:
                TDAnalytics.enableThirdPartySharing(64);
                break;
            case 128:
                TDAnalytics.enableThirdPartySharing(128);
                break;
            case 256:
                TDAnalytics.enableThirdPartySharing(256);
                break;
            case 512:
                TDAnalytics.enableThirdPartySharing(512);
                break;
            case 1024:
                TDAnalytics.enableThirdPartySharing(1024);
                break;
            default:
                break;
        }
    }

    private static void tryClearCrashQueue() {
        // Draining happens only once exception tracking is on; until then the queue is kept as is.
        if (enableTrackException) {
            while (!_crashQueue.isEmpty()) {
                // Each trackException call sends its reason through track, whose TryFlush
                // re-enters this method and polls the next reason. Reasons therefore still go out
                // in queue order, and the outer loop ends once the nested calls have emptied the
                // queue.
                trackException(_crashQueue.poll());
            }
        }
    }

    private static void storeCrash(String crashReason) {
        // For example, with ten reasons queued, an eleventh first removes the oldest, so the queue
        // stays at ten.
        if (_crashQueue.size() < _crashCountLimit) {
            _crashQueue.offer(crashReason);
            LogHelper.forceV(String.format("Add the new crashReason:%s", crashReason));
        } else {
            LogHelper.forceV(String.format("CrashQueue's size reaches the limit(%s)", _crashCountLimit));
            // The oldest reason is polled while the log message is built; Java evaluates the
            // argument before the call, so the removal always happens.
            LogHelper.forceV(String.format("Remove the oldest crashReason:%s", _crashQueue.poll()));
            _crashQueue.offer(crashReason);
            LogHelper.forceV(String.format("Add the new crashReason:%s", crashReason));
        }
    }
}
