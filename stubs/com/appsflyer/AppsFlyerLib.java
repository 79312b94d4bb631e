/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (no attribution server is reached). One instance.
 * start answers the request listener's onSuccess and the conversion listener given to init with an
 * organic install (af_status Organic; is_first_launch true only on the first start of an install,
 * kept in the app's SharedPreferences), posted to the main looper. logEvent writes the event name,
 * its values, the customer user id and the additional data to logcat under the tag "AppsFlyer" and
 * answers onSuccess. getAppsFlyerUID is made once per install and kept in SharedPreferences. The
 * debug-log flag, customer user id and additional data (set for third-party sharing) are kept.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private String customerUserId;
    private Map<String, Object> additionalData;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setAdditionalData(Map<String, Object> customData) {
        additionalData = customData;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        SharedPreferences prefs = prefs(context);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        Map<String, Object> conversionData = new HashMap<>();
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", firstLaunch);
        AppsFlyerConversionListener conversion = conversionListener;
        if (debugLog) {
            Log.d("AppsFlyer", "start: uid " + getAppsFlyerUID(context) + ", conversion " + conversionData);
        }
        main.post(() -> {
            listener.onSuccess();
            if (conversion != null) {
                conversion.onConversionDataSuccess(conversionData);
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
            AppsFlyerRequestListener listener) {
        Log.i("AppsFlyer", "event " + eventName + ", values " + eventValues + ", customer user id "
                + customerUserId + ", additional data " + additionalData);
        main.post(listener::onSuccess);
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (new Random().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
    }
}
