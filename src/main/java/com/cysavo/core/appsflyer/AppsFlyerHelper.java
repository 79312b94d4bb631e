/*
 * Wraps the AppsFlyer SDK behind static calls that share one on/off flag; setEnable must run
 * before init or logEvent, because both return early while the flag is false. init turns on debug
 * logging if asked, registers a conversion listener that only logs, seeds the customer user id
 * from the ThinkingData distinct id, and starts the SDK against the current activity. It then
 * starts a background lookup of the advertising id. The purchase, ad-view and login helpers build
 * the af_ event names and parameter maps and pass them to logEvent. Once the advertising id is
 * read, it is kept in a static field and sent on as a set-once user property.
 */
package com.cysavo.core.appsflyer;

import android.content.Context;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.cysavo.api.API;
import com.cysavo.core.analytics.ThinkingDataHelper;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.unity.UnityHelper;
import com.cysavo.core.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class AppsFlyerHelper
{

    /**
     * Shared gate read by init and logEvent. It defaults to false, so nothing reaches the SDK
     * until setEnable(true) is called.
     */
    private static boolean Enable;

    public static void setEnable(boolean enable)
    {
        Enable = enable;
    }

    //region Public

    public static void init(boolean isDebug){
        logInfo("AppsFlyers start initAppsFlyers");

        if (!Enable) {
            logInfo("AppsFlyers start initAppsFlyers Enable=false");
            return;
        }

        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        // Enable AppsFlyer Debug
        appsFlyerLib.setDebugLog(isDebug);
        // Each callback only writes log lines; none of them stores data or changes the SDK setup.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    logInfo("AppsFlyers Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
                }

                // requireNonNull makes a payload without af_status, or a non-organic payload
                // without is_first_launch, throw inside this callback instead of logging.
                String afStatus = Objects.requireNonNull(conversionData.get("af_status")).toString();
                if (afStatus.equals("Non-organic")) {
                    if (Objects.requireNonNull(conversionData.get("is_first_launch")).toString().equals("true")) {
                        logInfo("AppsFlyers Conversion: First Launch");
                    } else {
                        logInfo("AppsFlyers Conversion: Not First Launch");
                    }
                } else {
                    logInfo("AppsFlyers Conversion: This is an organic install.");
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                logError("AppsFlyers error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                logInfo("AppsFlyers onAppOpenAttribution: This is fake call.");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                logError("AppsFlyers error onAttributionFailure : " + errorMessage);
            }
        };

        // The current activity is the context for both init and start: init registers the key and
        // the listener, then start sends the launch.
        Context context = UnityHelper.getCurrentActivity();

        TDAnalytics.enableThirdPartySharing(1);

        // 预设置用户id
        appsFlyerLib.setCustomerUserId(ThinkingDataHelper.getDistinctId());
        appsFlyerLib.init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, context);
        appsFlyerLib.start(context,"YOUR_APPSFLYER_DEV_KEY",new AppsFlyerRequestListener(){
            @Override
            public void onSuccess() {
                logInfo("AppsFlyers initAppsFlyers Launch sent successfully, got 200 response code from server");
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                logError("AppsFlyers initAppsFlyers Launch failed to be sent:\n" +
                           "Error code: " + errorCode + "\n"
                           + "Error description: " + errorDesc);
            }
        });

        logInfo("AppsFlyers finish call initAppsFlyers");

        // The advertising id is fetched asynchronously, so getGAID may still return the empty
        // string after init returns.
        startGetGAID();
    }

    public static void logEvent(String eventName){
        logEvent(eventName, null);
    }


    /**
     * eventValue may be null, as it is when the one-argument overload calls this. The event is
     * dropped with only a log line when the flag is off or there is no current activity. The send
     * result arrives later through the request listener, which only logs.
     */
    public static void logEvent(String eventName, Map<String, Object> eventValue){
        if (!Enable) {
            logInfo("AppsFlyers logEvent Enable=false");
            return;
        }

        Context context = UnityHelper.getCurrentActivity();
        if(context == null){
            logInfo("AppsFlyerHelper logEvent context == null");
            return;
        }

        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        appsFlyerLib.logEvent(context, eventName, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                logInfo("AppsFlyerHelper logEvent Event sent successfully");
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                logError("AppsFlyerHelper logEvent Event failed to be sent:\n"+"Error code: "+errorCode+"\n"+"Error description: "+errorDesc);
            }
        });
    }

    /**
     * Reports ad revenue as af_ad_view. For example, 0.02 and USD give {af_revenue=0.02,
     * af_currency=USD}. Exceptions are logged through forceE and not rethrown.
     */
    public static void logEventIaa(double af_revenue, String currencyCode)
    {
        try
        {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_revenue", af_revenue);
            eventValue.put("af_currency", currencyCode);
            logEvent("af_ad_view", eventValue);
        }catch (Exception e){
            LogHelper.forceE(e.toString());
        }
    }

    /**
     * Adds af_order_id to the af_purchase payload so the event carries the order number. The
     * two-argument overload below sends the same event without it.
     */
    public static void logEventIap(double af_revenue, String currencyCode, String orderNumber)
    {
        try
        {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_revenue", af_revenue);
            eventValue.put("af_currency", currencyCode);
            eventValue.put("af_order_id", orderNumber);
            logEvent("af_purchase", eventValue);
        }catch (Exception e){
            LogHelper.forceE(e.toString());
        }
    }

    public static void logEventIap(double af_revenue, String currencyCode)
    {
        try
        {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_revenue", af_revenue);
            eventValue.put("af_currency", currencyCode);
            logEvent("af_purchase", eventValue);
        }catch (Exception e){
            LogHelper.forceE(e.toString());
        }
    }

    /**
     * Sends af_login with no parameters. The try only logs exceptions; the flag and activity
     * checks in logEvent still apply.
     */
    public static void logEventLogin()
    {
        try
        {
            logEvent("af_login");
        }catch (Exception e){
            LogHelper.forceE(e.toString());
        }
    }

    //endregion

    //region Private

    private static void logInfo(String message)
    {
        // 日志输出
        if (Util.isNullOrEmpty(message)) {
            // A null or empty message is dropped without logging.
            return;
        }
        String tag = "[KaboomSDK-Unity]";
        // Info messages go out at verbose level and errors at error level, both under the same
        // tag.
        Log.v(tag, message);
    }

    private static void logError(String message)
    {
        // 错误日志输出
        if (Util.isNullOrEmpty(message)) {
            return;
        }

        String tag = "[KaboomSDK-Unity]";

        Log.e(tag, message);
    }

    /**
     * Written by the background thread in startGetGAID and read by getGAID. It keeps its initial
     * empty string until a lookup succeeds, and for good if ad tracking is limited or the lookup
     * throws.
     */
    private static String GAID = "";

    private static void startGetGAID()
    {
        LogHelper.v(String.format("AppsFlyerHelper startGetGAID"));

        // getAdvertisingIdInfo blocks and may not run on the main thread, so the lookup runs on a
        // new thread. Each init call starts another one.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    AdvertisingIdClient.Info advertisingIdInfo =
                            AdvertisingIdClient.getAdvertisingIdInfo(UnityHelper.getCurrentActivity());

                    // 检查是否启用了限制广告追踪（Limit Ad Tracking）选项
                    if (advertisingIdInfo.isLimitAdTrackingEnabled())
                    {
                        // When ad tracking is limited, the id is neither stored nor sent as a user
                        // property.
                        LogHelper.v(String.format("AppsFlyerHelper startGetGAID advertisingIdInfo.isLimitAdTrackingEnabled() == true"));
                        return;
                    }

                    // 获取GAID
                    String gaId = advertisingIdInfo.getId();

                    GAID = gaId;

                    LogHelper.v(String.format("AppsFlyerHelper startGetGAID gaId = %s", gaId));

                    // The id is stored before it is sent, so getGAID already returns it by the
                    // time the property call runs.
                    SetUserProperty(gaId);
                }
                catch (Exception e)
                {
                    // Any exception is logged and leaves GAID unchanged.
                    logError(String.format("AppsFlyerHelper startGetGAID GetGAID error:\n%s", e));
                }
            }
        }).start();
    }

    public static String getGAID()
    {
        return GAID;
    }

    /**
     * Reads the id from the SDK on every call, using the current activity as context; it is not
     * cached here.
     */
    public static String getAFID()
    {
        LogHelper.v(String.format("AppsFlyerHelper start getAFID"));

        Context context = UnityHelper.getCurrentActivity();
        String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);

        LogHelper.v(String.format("AppsFlyerHelper getAFID appsFlyerId = %s", appsFlyerId));

        return appsFlyerId;
    }

    /**
     * 设置用户属性，只能添加不能修改
     *
     */
    public static void SetUserProperty(String gaid){
        try
        {
            // Builds the one-key object {"gaid": id} and passes it to API.UserSetOnce. JSON or API
            // errors are logged, not thrown.
            JSONObject properties = new JSONObject();
            properties.put("gaid", gaid);

            API.UserSetOnce(properties);
        }catch (Exception e){
            LogHelper.e(e.toString());
        }
    }

    //endregion
}
