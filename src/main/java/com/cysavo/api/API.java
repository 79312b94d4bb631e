/*
 * Exposes one static entry point per native feature for a Unity caller: logging, Unity bridging,
 * Google Play billing, ThinkingData analytics, AppLovin ads, accounts, memory and vibration. Most
 * methods take a JSON string, turn it with GsonHelper into either a config or data class or a
 * JSONObject, and hand the result to one matching helper; listener objects and plain values pass
 * through unchanged. The class keeps no state of its own, so ordering rules come from the helpers.
 * For example, InitAnalytics passes in whatever activity UnityHelper currently holds.
 */
package com.cysavo.api;

import com.google.gson.reflect.TypeToken;
import com.cysavo.api.sdkdata.DSDKAccountCfg;
import com.cysavo.api.sdkdata.DSDKAdCfg;
import com.cysavo.api.sdkdata.DSDKAnalyticsCfg;
import com.cysavo.api.sdkdata.DSDKBillingCfg;
import com.cysavo.api.sdkdata.DSDKLogCfg;
import com.cysavo.api.sdkdata.DSDKOrderInfo;
import com.cysavo.api.sdkdata.DSDKProductInfo;
import com.cysavo.api.sdkdata.DSDKUnityCfg;
import com.cysavo.api.sdkinterface.ISDKAdDisplayCallback;
import com.cysavo.api.sdkinterface.ISDKAdLifecycleListener;
import com.cysavo.api.sdkinterface.ISDKAutoTrackEvtExtraPropertyGetter;
import com.cysavo.api.sdkinterface.ISDKDynamicSuperPropertyGetter;
import com.cysavo.api.sdkinterface.ISDKLoginListener;
import com.cysavo.api.sdkinterface.ISDKPurchaseFollowListener;
import com.cysavo.core.account.AccountManager;
import com.cysavo.core.ad.ApplovinHelper;
import com.cysavo.core.analytics.ICustomizeAutoTrackEvtFilter;
import com.cysavo.core.analytics.ThinkingDataHelper;
import com.cysavo.core.apm.MemoryHelper;
import com.cysavo.core.apm.VibratorHelper;
import com.cysavo.core.billing.GoogleBillingHelper;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.unity.UnityHelper;
import com.cysavo.core.util.ESystemType;
import com.cysavo.core.util.GsonHelper;
import com.cysavo.core.util.Util;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class API {

    //初始化log模块
    public static void InitLog(String initLogParam) {
        DSDKLogCfg initLogInfo = GsonHelper.json2Obj(initLogParam, DSDKLogCfg.class);

        // The system type is set to Unity before init runs, so whatever init does already sees
        // that setting.
        LogHelper.setSystemType(ESystemType.Unity);
        LogHelper.init(initLogInfo);
    }

    //初始化unity模块
    public static void InitUnity(String initUnityParam) {
        DSDKUnityCfg initUnityInfo = GsonHelper.json2Obj(initUnityParam, DSDKUnityCfg.class);

        UnityHelper.init(initUnityInfo);
    }

    //初始化Billing模块
    public static void InitBilling(String initBillingParam) {
        DSDKBillingCfg initBillingInfo = GsonHelper.json2Obj(initBillingParam, DSDKBillingCfg.class);

        // Only the sdkConfirmOrder field of the parsed billing config reaches the billing helper;
        // no other field of DSDKBillingCfg is read here.
        GoogleBillingHelper.init(initBillingInfo.sdkConfirmOrder);
    }

    //查询商品信息
    public static void QueryProductDetails(String queryProductDetailsParam) {
        // The anonymous TypeToken subclass keeps the full type List<DSDKProductInfo> at runtime,
        // which erasure would lose with a plain class literal.
        List<DSDKProductInfo> queryProductDetailsInfo = GsonHelper.json2Obj(queryProductDetailsParam, new TypeToken<List<DSDKProductInfo>>() {
        }.getType());

        GoogleBillingHelper.queryProductDetails(queryProductDetailsInfo);
    }

    public static void CheckOrders(String checkOrdersParam) {
        // Uses the same TypeToken pattern as above, here to parse a JSON array into a list of
        // orders for the billing helper to check.
        List<DSDKOrderInfo> checkOrdersInfo = GsonHelper.json2Obj(checkOrdersParam, new TypeToken<List<DSDKOrderInfo>>() {
        }.getType());

        GoogleBillingHelper.checkOrders(checkOrdersInfo);
    }

    //发起购买行为
    public static void Purchase(String purchaseInfoJson) {
        DSDKOrderInfo orderInfo = GsonHelper.json2Obj(purchaseInfoJson, DSDKOrderInfo.class);
        LogHelper.v(String.format("GoogleBillingHelper purchaseInfoJson:%s", purchaseInfoJson));
        // Logging both the raw JSON and the parsed object makes it visible in the verbose log when
        // a field in the JSON did not map onto DSDKOrderInfo as expected.
        LogHelper.v(String.format("GoogleBillingHelper orderInfo:%s", orderInfo));
        GoogleBillingHelper.purchase(orderInfo);
    }

    //拉取本地订单列表
    public static void UpdateRecentPurchase() {
        // Takes no input and returns nothing, so the purchase list it refreshes stays inside
        // GoogleBillingHelper.
        GoogleBillingHelper.queryPurchasesAsync();
    }

    //设置订单跟踪监听类
    public static void SetPurchaseFollowListener(ISDKPurchaseFollowListener listener) {
        GoogleBillingHelper.setListener(listener);
    }

    //初始化Analytics模块
    public static void InitAnalytics(String initAnalyticsParam) {
        DSDKAnalyticsCfg initAnalyticsInfo = GsonHelper.json2Obj(initAnalyticsParam, DSDKAnalyticsCfg.class);

        // The activity comes from UnityHelper at call time, so analytics receives whatever
        // activity UnityHelper holds at that moment.
        ThinkingDataHelper.init(UnityHelper.getCurrentActivity(), initAnalyticsInfo);
    }

    //登陆Analytics
    public static void LoginAnalytics(String accountId) {
        ThinkingDataHelper.login(accountId);
    }

    //登出Analytics
    public static void LogoutAnalytics() {
        ThinkingDataHelper.logout();
    }

    //设置公共属性
    public static void SetSuperProperties(String superPropertiesJson) {
        // The JSON text is turned into a JSONObject here so the analytics helper never handles raw
        // strings. Most string-taking analytics methods below follow the same pattern.
        ThinkingDataHelper.setSuperProperties(GsonHelper.string2JSONObject(superPropertiesJson));
    }

    //清除公共属性
    public static void UnsetSuperProperty(String propName) {
        ThinkingDataHelper.unsetSuperProperty(propName);
    }

    //清除所有公共属性
    public static void ClearSuperProperties() {
        ThinkingDataHelper.clearSuperProperties();
    }

    //获取设置的公共属性
    public static String GetSuperProperties() {
        // Returns a String rather than a JSONObject, matching the string-based form used across
        // this bridge.
        return ThinkingDataHelper.getSuperProperties();
    }

    public static void SetDynamicSuperProperties(ISDKDynamicSuperPropertyGetter superPropertyGetter) {
        // The getter object is passed through as is, so the analytics helper can call it back
        // later instead of receiving fixed values now.
        ThinkingDataHelper.setDynamicSuperProperties(superPropertyGetter);
    }

    public static void EnableAutoTrack(int eventType, String propertiesJson) {
        // eventType is an int passed straight through. Which auto-track events it selects is
        // decided inside ThinkingDataHelper.
        ThinkingDataHelper.enableAutoTrack(eventType, GsonHelper.string2JSONObject(propertiesJson));
    }

    public static void EnableAutoTrackWithCallback(int eventType, ISDKAutoTrackEvtExtraPropertyGetter extraPropertyGetter) {
        ThinkingDataHelper.enableAutoTrackWithCallback(eventType, extraPropertyGetter);
    }

    //测试过滤非自定义属性
    public static void EnableAutoTrack4TestFilter(int eventType, ISDKAutoTrackEvtExtraPropertyGetter extraPropertyGetter) {
        // The inline filter returns null when either set is null or empty. Otherwise it returns
        // properties unchanged only if autoTrackEventTypeSet contains 1. For example, a non-empty
        // filter set with {1, 3} yields properties, while {2, 3} yields null. extraProperties is
        // never used, and the filter set is checked only for emptiness, never for its contents.
        ThinkingDataHelper.enableAutoTrackWithCallback(eventType, extraPropertyGetter, new ICustomizeAutoTrackEvtFilter() {
            //覆写invoke的判断逻辑去做过滤操作
            @Override
            public JSONObject invoke(Set<Integer> filterAutoTrackEventTypeSet, Set<Integer> autoTrackEventTypeSet, JSONObject properties, JSONObject extraProperties) {
                if (Util.isNullOrEmpty(filterAutoTrackEventTypeSet))
                    return null;
                if (Util.isNullOrEmpty(autoTrackEventTypeSet))
                    return null;
                // Integer.valueOf(1) is boxed here, so contains compares against the Integer value
                // 1 in the set.
                if (autoTrackEventTypeSet.contains(1))
                    return properties;
                return null;
            }
        });
    }

    //记录事件
    public static void Track(String eventName, String propertiesJson) {
        // Two Track overloads exist: this one parses a JSON string, while the next forwards an
        // already built JSONObject without any parsing.
        ThinkingDataHelper.track(eventName, GsonHelper.string2JSONObject(propertiesJson));
    }

    //记录事件
    public static void Track(String eventName, JSONObject propertiesJson) {
        ThinkingDataHelper.track(eventName, propertiesJson);
    }

    public static void TrackFirstEvent(String eventName, String propertiesJson, String firstCheckId) {
        // firstCheckId is passed along with the event so the analytics helper can tell repeats of
        // this first-time event apart.
        ThinkingDataHelper.trackFirstEvent(eventName, GsonHelper.string2JSONObject(propertiesJson), firstCheckId);
    }

    public static void TrackUpdatableEvent(String eventName, String propertiesJson, String updatableEventId) {
        // updatableEventId and, below, overWritableEventId identify which earlier event a later
        // call refers to. Both are forwarded unchanged.
        ThinkingDataHelper.trackUpdatableEvent(eventName, GsonHelper.string2JSONObject(propertiesJson), updatableEventId);
    }

    public static void TrackOverWritableEvent(String eventName, String propertiesJson, String overWritableEventId) {
        ThinkingDataHelper.trackOverWritableEvent(eventName, GsonHelper.string2JSONObject(propertiesJson), overWritableEventId);
    }

    public static void TrackException(String error) {
        ThinkingDataHelper.trackException(error);
    }

    public static void TimeEvent(String eventName) {
        ThinkingDataHelper.timeEvent(eventName);
    }

    public static void UserSet(String propertiesJson) {
        //首先解析josn字符串
        JSONObject targetJsonObj = GsonHelper.string2JSONObject(propertiesJson);
        //打印log
        LogHelper.v(String.format("API UserSet propertiesJson:%s", propertiesJson));
        LogHelper.v(String.format("API UserSet targetJsonObj:%s", targetJsonObj.toString()));
        // This String overload logs both the raw and the parsed form before forwarding. The
        // JSONObject overload below does no logging unless its argument is null.
        ThinkingDataHelper.userSet(targetJsonObj);

    }

    public static void UserSet(JSONObject propertyJsonObject) {
        // A null object is logged and dropped here, so ThinkingDataHelper.userSet never receives
        // null from this overload.
        if (null == propertyJsonObject) {
            LogHelper.v(String.format("UserSet失败！传入的jsonObject为null"));
            return;
        }
        ThinkingDataHelper.userSet(propertyJsonObject);
    }

    public static void UserSetOnce(String propertiesJson) {
        //首先解析josn字符串
        JSONObject targetJsonObj = GsonHelper.string2JSONObject(propertiesJson);
        //打印log
        LogHelper.v(String.format("API UserSetOnce propertiesJson:%s", propertiesJson));
        LogHelper.v(String.format("API UserSetOnce targetJsonObj:%s", targetJsonObj.toString()));
        // Mirrors UserSet's String overload, but calls userSetOnce instead of userSet.
        ThinkingDataHelper.userSetOnce(targetJsonObj);
    }

    public static void UserSetOnce(JSONObject propertyJsonObject) {
        // Uses the same null guard as UserSet(JSONObject): a null argument is logged and the
        // helper is not called.
        if (null == propertyJsonObject) {
            LogHelper.v(String.format("UserSetOnce失败！传入的jsonObject为null"));
            return;
        }
        ThinkingDataHelper.userSetOnce(propertyJsonObject);
    }

    public static void UserAdd(String propertiesJson) {
        //首先解析josn字符串
        JSONObject targetJsonObj = GsonHelper.string2JSONObject(propertiesJson);
        //打印log
        LogHelper.v(String.format("API UserAdd propertiesJson:%s", propertiesJson));
        LogHelper.v(String.format("API UserAdd targetJsonObj:%s", targetJsonObj.toString()));
        // UserAdd has only this String form and logs both forms, as UserSet does.
        ThinkingDataHelper.userAdd(targetJsonObj);
    }

    //清除用户的单个属性
    public static void UserUnset(String propName) {
        ThinkingDataHelper.userUnset(propName);
    }

    //删除用户相关的记录
    public static void UserDelete() {
        ThinkingDataHelper.userDelete();
    }

    //追加用户属性
    public static void UserAppend(String propertiesJson) {
        // UserAppend and UserUniqAppend take the same parsed object and differ only in which
        // helper method receives it.
        ThinkingDataHelper.userAppend(GsonHelper.string2JSONObject(propertiesJson));
    }

    public static void UserUniqAppend(String propertiesJson) {
        ThinkingDataHelper.userUniqAppend(GsonHelper.string2JSONObject(propertiesJson));
    }

    public static void SetDistinctId(String distinctId) {
        // The distinct id is forwarded as given; GetDistinctId below reads it back from the same
        // helper.
        ThinkingDataHelper.setDistinctId(distinctId);
    }

    public static String GetDistinctId() {
        return ThinkingDataHelper.getDistinctId();
    }

    public static String GetDeviceId() {
        return ThinkingDataHelper.getDeviceId();
    }

    public static void CalibrateTime(long timestamp) {
        // The timestamp is a long forwarded unchanged. Its unit is whatever
        // ThinkingDataHelper.calibrateTime expects.
        ThinkingDataHelper.calibrateTime(timestamp);
    }

    public static void CalibrateTimeWithNtp(String ntpServer) {
        // Here the server name is forwarded so the helper can calibrate against it, instead of
        // taking a fixed timestamp as CalibrateTime does.
        ThinkingDataHelper.calibrateTimeWithNtp(ntpServer);
    }

    public static void Flush() {
        ThinkingDataHelper.flush();
    }

    public static String GetLocalRegion() {
        return ThinkingDataHelper.getLocalRegion();
    }

    public static String GetPresetPropertyValue(int presetProperty) {
        // presetProperty is an int code chosen by the caller, and the matching value is returned
        // as a String.
        return ThinkingDataHelper.getPresetPropertyValue(presetProperty);
    }

    public static void EnableThirdPartySharing(int shareType) {
        // shareType is an int forwarded unchanged; its meaning is defined by the analytics helper.
        ThinkingDataHelper.enableThirdPartySharing(shareType);
    }

    //初始化广告sdk
    public static void InitAd(String adParamString) {
        DSDKAdCfg adParamObj = GsonHelper.json2Obj(adParamString, DSDKAdCfg.class);
        // The ad config is parsed the same way as the other module configs and handed to
        // ApplovinHelper.init.
        ApplovinHelper.init(adParamObj);
    }

    //展示广告
    public static void ShowAd() {
        // show takes no arguments, so what it displays depends on state ApplovinHelper keeps for
        // itself.
        ApplovinHelper.show();
    }

    //展示广告测试面板
    public static void ShowAdMediationDebugger() {
        ApplovinHelper.showMediationDebugger();
    }

    //设置广告监听
    public static void SetAdListener(ISDKAdLifecycleListener adListener) {
        // Two separate hooks exist here: a lifecycle listener set here, and a display callback set
        // by SetAdDisplayCallback. Each is stored through its own setter.
        ApplovinHelper.setListener(adListener);
    }

    //设置广告结果反馈
    public static void SetAdDisplayCallback(ISDKAdDisplayCallback adDisplayCallback) {
        ApplovinHelper.setCallback(adDisplayCallback);
    }

    //获取applovinAdId
    public static String GetApplovinAdId() {
        return ApplovinHelper.getApplovinAdId();
    }

    //初始化账号系统
    public static void InitAccount(String accountParam, ISDKLoginListener loginListener) {
        DSDKAccountCfg accountInfo = GsonHelper.json2Obj(accountParam, DSDKAccountCfg.class);
        // The login listener is passed at init time. SetLoginListener below hands a listener to
        // AccountManager through a separate call.
        AccountManager.init(accountInfo, loginListener);
    }

    //拉起登陆流程
    public static void Login(int accountPlatformType) {
        // accountPlatformType is an int. GetCurrentAccountType returns an int value from the same
        // AccountManager.
        AccountManager.login(accountPlatformType);
    }

    public static void Logout() {
        AccountManager.logout();
    }

    public static String GetUserId() {
        return AccountManager.getUserId();
    }

    public static String GetToken() {
        return AccountManager.getToken();
    }

    public static int GetCurrentAccountType() {
        return AccountManager.getCurrentAccountType();
    }

    //设置登录监听
    public static void SetLoginListener(ISDKLoginListener loginListener) {
        AccountManager.setLoginListener(loginListener);
    }

    //获取可用内存
    public static float GetRuntimeMemory() {
        // The value is returned as a float straight from MemoryHelper, with no conversion here.
        return MemoryHelper.getRuntimeMemory();
    }

    //震动
    public static void Vibrate(long millisecond) {
        // The duration is a long in milliseconds, passed unchanged to VibratorHelper.
        VibratorHelper.vibrate(millisecond);
    }
}
