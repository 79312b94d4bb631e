/*
 * Small working replacement for the ThinkingData analytics SDK, written for this project from the
 * calls its code makes. It is not the vendor SDK and has only the members the project calls.
 *
 * Records wait in memory until flush(). Each one is
 *   {"#type", "#time" ("yyyy-MM-dd HH:mm:ss.SSS" in the config's time zone, shifted by calibrateTime
 *    or calibrateTimeWithNtp), "#distinct_id", "#account_id" (while logged in), "#uuid",
 *    "#event_name" (events), "#event_id" (updatable/overwritable), "#first_check_id" (first events),
 *    "properties"}.
 * flush() sends every pending record in one POST, on a background thread, to serverUrl + "/sync"
 * (NORMAL) or serverUrl + "/data_debug" (DEBUG, DEBUG_ONLY). The body is
 *   plain:           {"#app_id": appId, "data": [records]}
 *   enableEncrypt:   {"#app_id": appId, "pkv": key version,
 *                     "ekey": base64(RSA/ECB/PKCS1Padding(aesKey)) with the config's public key,
 *                     "payload": base64(12-byte iv + AES/GCM/NoPadding(UTF-8 JSON array of records)
 *                                with a new 128-bit aesKey and 128-bit tag)}
 * plus "dryRun": 1 in DEBUG_ONLY. The records are dropped only after a 2xx answer.
 * Auto-track produces only these kinds, and no others: ta_app_install (32, once per install),
 * ta_app_start (1), ta_app_end (2, with #duration in seconds) and ta_app_view (4, with #screen_name).
 * setJsBridge adds the JavaScript interface "TDAnalyticsBridge": track(eventName, propertiesJson).
 * enableThirdPartySharing(1) hands {"ta_distinct_id", "ta_account_id"} to AppsFlyerLib.setAdditionalData.
 * Ids live in the SharedPreferences "cn.thinkingdata.analytics". Calls before init are ignored with a
 * log line. Uploading after each call ("track immediately") is left to the caller's flush().
 */
package cn.thinkingdata.analytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.thinkingdata.analytics.model.*;

import com.appsflyer.AppsFlyerLib;

import org.apache.commons.net.ntp.*;
import org.json.*;

import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

import javax.crypto.Cipher;
import javax.crypto.spec.*;

public class TDAnalytics {
    public interface TDDynamicSuperPropertiesHandler {
        JSONObject getDynamicSuperProperties();
    }

    public interface TDAutoTrackEventHandler {
        JSONObject getAutoTrackEventProperties(int type, JSONObject properties);
    }

    private static final String TAG = "TDAnalytics";
    private static TDConfig config;
    private static SharedPreferences prefs; // distinct_id, account_id, device_id, installed
    private static boolean logEnabled;
    private static volatile long timeOffset; // ms added to the device clock
    private static JSONObject superProperties = new JSONObject();
    private static TDDynamicSuperPropertiesHandler dynamicHandler;
    private static final Map<String, Long> timers = new HashMap<>();
    private static final List<JSONObject> pending = new ArrayList<>();
    private static final ExecutorService uploader = Executors.newSingleThreadExecutor();
    private static int autoMask;
    private static JSONObject autoProperties;
    private static TDAutoTrackEventHandler autoHandler;
    private static Application lifecycleApp; // the Application whose activities are followed
    private static boolean foreground;
    private static int startedActivities;
    private static long startTime;

    public static void init(TDConfig cfg) {
        config = cfg;
        prefs = cfg.context.getSharedPreferences("cn.thinkingdata.analytics", Context.MODE_PRIVATE);
        if (!prefs.contains("distinct_id")) prefs.edit().putString("distinct_id", UUID.randomUUID().toString()).apply();
    }

    public static void enableLog(boolean enable) { logEnabled = enable; }

    private static boolean ready(String call) {
        if (config == null) Log.w(TAG, call + " ignored: TDAnalytics.init has not been called");
        return config != null;
    }

    public static void login(String accountId) {
        if (ready("login")) prefs.edit().putString("account_id", accountId).apply();
    }

    public static void logout() { if (ready("logout")) prefs.edit().remove("account_id").apply(); }

    public static void setDistinctId(String distinctId) {
        if (ready("setDistinctId")) prefs.edit().putString("distinct_id", distinctId).apply();
    }

    public static String getDistinctId() {
        return ready("getDistinctId") ? prefs.getString("distinct_id", null) : null;
    }

    public static String getDeviceId() {
        if (!ready("getDeviceId")) return null;
        String id = Settings.Secure.getString(config.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) return id;
        if (!prefs.contains("device_id")) prefs.edit().putString("device_id", UUID.randomUUID().toString()).apply();
        return prefs.getString("device_id", null);
    }

    public static String getLocalRegion() { return Locale.getDefault().getCountry(); }

    public static void setSuperProperties(JSONObject properties) {
        if (ready("setSuperProperties")) merge(superProperties, properties);
    }

    public static void unsetSuperProperty(String name) {
        if (ready("unsetSuperProperty")) superProperties.remove(name);
    }

    public static void clearSuperProperties() { if (ready("clearSuperProperties")) superProperties = new JSONObject(); }
    public static JSONObject getSuperProperties() { return ready("getSuperProperties") ? copy(superProperties) : null; }

    public static void setDynamicSuperProperties(TDDynamicSuperPropertiesHandler handler) {
        if (ready("setDynamicSuperProperties")) dynamicHandler = handler;
    }

    public static void timeEvent(String eventName) {
        if (ready("timeEvent")) timers.put(eventName, SystemClock.elapsedRealtime());
    }

    public static void track(String eventName, JSONObject properties) {
        if (ready("track")) trackEvent("track", eventName, properties, null, null);
    }

    public static void track(TDFirstEventModel m) {
        if (ready("track")) {
            trackEvent("track", m.eventName, m.properties, "#first_check_id",
                    m.firstCheckId != null ? m.firstCheckId : getDeviceId());
        }
    }

    public static void track(TDUpdatableEventModel m) {
        if (ready("track")) trackEvent("track_update", m.eventName, m.properties, "#event_id", m.eventId);
    }

    public static void track(TDOverWritableEventModel m) {
        if (ready("track")) trackEvent("track_overwrite", m.eventName, m.properties, "#event_id", m.eventId);
    }

    // properties: super, then dynamic super, then the event's own, then #duration of a running timer
    private static void trackEvent(String type, String name, JSONObject own, String idKey, String id) {
        JSONObject props = copy(superProperties);
        if (dynamicHandler != null) merge(props, dynamicHandler.getDynamicSuperProperties());
        merge(props, own);
        Long start = timers.remove(name);
        if (start != null) put(props, "#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
        JSONObject record = record(type, props);
        put(record, "#event_name", name);
        if (idKey != null) put(record, idKey, id);
        enqueue(record);
    }

    public static void userSet(JSONObject properties) { user("user_set", properties); }
    public static void userSetOnce(JSONObject properties) { user("user_setOnce", properties); }
    public static void userAdd(JSONObject properties) { user("user_add", properties); }

    public static void userUnset(String name) {
        JSONObject p = new JSONObject();
        put(p, name, 0);
        user("user_unset", p);
    }

    public static void userDelete() { user("user_del", new JSONObject()); }
    public static void userAppend(JSONObject properties) { user("user_append", properties); }
    public static void userUniqAppend(JSONObject properties) { user("user_uniq_append", properties); }

    private static void user(String type, JSONObject properties) {
        if (ready(type)) enqueue(record(type, copy(properties)));
    }

    /**
     * Records carry no preset properties such as #os, #device_model or #lib in this stub, unlike
     * the ThinkingData SDK, which adds them to each event.
     */
    private static JSONObject record(String type, JSONObject properties) {
        JSONObject r = new JSONObject();
        put(r, "#type", type);
        put(r, "#time", formatTime(System.currentTimeMillis() + timeOffset));
        put(r, "#distinct_id", prefs.getString("distinct_id", null));
        put(r, "#account_id", prefs.getString("account_id", null)); // a null value leaves it out
        put(r, "#uuid", UUID.randomUUID().toString());
        put(r, "properties", properties);
        return r;
    }

    /**
     * Pending records live only in memory here and are lost with the process, unlike the SDK,
     * which keeps them in a local database until they are sent.
     */
    private static void enqueue(JSONObject record) {
        if (logEnabled) Log.i(TAG, "record: " + record);
        synchronized (pending) { pending.add(record); }
    }

    /**
     * Nothing is sent until flush is called in this stub, unlike the SDK, which also uploads on
     * its own on a timer and once enough events are waiting.
     */
    public static void flush() {
        if (!ready("flush")) return;
        TDConfig cfg = config;
        uploader.execute(() -> upload(cfg));
    }

    private static void upload(TDConfig cfg) {
        JSONArray data;
        int n;
        synchronized (pending) {
            n = pending.size();
            data = new JSONArray(pending);
        }
        if (n == 0) return;
        String url = cfg.serverUrl + (cfg.mode == TDConfig.ModeEnum.NORMAL ? "/sync" : "/data_debug");
        try {
            JSONObject body = new JSONObject().put("#app_id", cfg.appId);
            if (cfg.publicKey == null) body.put("data", data);
            else encrypt(body, data.toString(), cfg);
            if (cfg.mode == TDConfig.ModeEnum.DEBUG_ONLY) body.put("dryRun", 1);
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            c.disconnect();
            if (code / 100 == 2) synchronized (pending) { pending.subList(0, n).clear(); }
            if (logEnabled || code / 100 != 2) Log.i(TAG, "upload of " + n + " records to " + url + ": HTTP " + code);
        } catch (Exception e) {
            Log.w(TAG, "upload to " + url + " failed, records kept: " + e);
        }
    }

    private static void encrypt(JSONObject body, String data, TDConfig cfg) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[16];
        byte[] iv = new byte[12];
        random.nextBytes(key);
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = aes.doFinal(data.getBytes(StandardCharsets.UTF_8));
        byte[] payload = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, payload, 0, iv.length);
        System.arraycopy(sealed, 0, payload, iv.length, sealed.length);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(cfg.publicKey, Base64.DEFAULT))));
        body.put("pkv", cfg.encryptVersion);
        body.put("ekey", Base64.encodeToString(rsa.doFinal(key), Base64.NO_WRAP));
        body.put("payload", Base64.encodeToString(payload, Base64.NO_WRAP));
    }

    public static void calibrateTime(long timestamp) { timeOffset = timestamp - System.currentTimeMillis(); }

    // server is "host" or "host:port"; the SNTP query runs on its own thread
    public static void calibrateTimeWithNtp(String server) {
        new Thread(() -> {
            NTPUDPClient client = new NTPUDPClient();
            client.setDefaultTimeout(5000);
            try {
                int colon = server.lastIndexOf(':');
                boolean hasPort = colon > 0 && server.indexOf(':') == colon;
                String host = hasPort ? server.substring(0, colon) : server;
                int port = hasPort ? Integer.parseInt(server.substring(colon + 1)) : NtpV3Packet.NTP_PORT;
                client.open();
                TimeInfo info = client.getTime(InetAddress.getByName(host), port);
                info.computeDetails();
                if (info.getOffset() != null) timeOffset = info.getOffset();
                if (logEnabled) Log.i(TAG, "NTP " + server + ": clock offset " + timeOffset + " ms");
            } catch (Exception e) {
                Log.w(TAG, "NTP calibration with " + server + " failed: " + e);
            } finally {
                client.close();
            }
        }).start();
    }

    public static void enableAutoTrack(int mask) { autoTrack(mask, null, null); }
    public static void enableAutoTrack(int mask, JSONObject properties) { autoTrack(mask, properties, null); }
    public static void enableAutoTrack(int mask, TDAutoTrackEventHandler handler) { autoTrack(mask, null, handler); }

    /**
     * Mask bits 8 and 16 produce nothing in this stub, unlike the SDK, which tracks ta_app_click
     * and ta_app_crash for them.
     */
    private static void autoTrack(int mask, JSONObject properties, TDAutoTrackEventHandler handler) {
        if (!ready("enableAutoTrack")) return;
        autoMask = mask;
        autoProperties = copy(properties); // the caller may change its object later
        autoHandler = handler;
        if (lifecycleApp != config.context) { // a new Application (process): nothing has started yet
            lifecycleApp = (Application) config.context;
            lifecycleApp.registerActivityLifecycleCallbacks(new Lifecycle());
            foreground = false;
            startedActivities = 0;
        }
        if ((mask & 32) != 0 && !prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply();
            autoEvent(32, "ta_app_install", new JSONObject());
        }
        if (!foreground) appStart();
    }

    private static void appStart() {
        foreground = true;
        startTime = SystemClock.elapsedRealtime();
        if ((autoMask & 1) != 0) autoEvent(1, "ta_app_start", new JSONObject());
    }

    // the static properties or the handler's answer, under the event's own properties
    private static void autoEvent(int type, String name, JSONObject own) {
        JSONObject props = copy(autoHandler != null
                ? autoHandler.getAutoTrackEventProperties(type, copy(own)) : autoProperties);
        merge(props, own);
        trackEvent("track", name, props, null, null);
    }

    private static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            if (!foreground) appStart();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if ((autoMask & 4) == 0) return;
            JSONObject own = new JSONObject();
            put(own, "#screen_name", activity.getClass().getName());
            autoEvent(4, "ta_app_view", own);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities = Math.max(0, startedActivities - 1);
            if (startedActivities > 0 || !foreground) return;
            foreground = false;
            if ((autoMask & 2) == 0) return;
            JSONObject own = new JSONObject();
            put(own, "#duration", (SystemClock.elapsedRealtime() - startTime) / 1000.0);
            autoEvent(2, "ta_app_end", own);
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    public static void enableThirdPartySharing(int type) {
        if (!ready("enableThirdPartySharing")) return;
        // Only type 1 (AppsFlyer) is handled here, unlike the SDK, whose other type values share
        // ids with further attribution SDKs.
        if (type != 1) {
            Log.i(TAG, "third-party sharing " + type + " ignored: no such SDK here");
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("ta_distinct_id", prefs.getString("distinct_id", null));
        String account = prefs.getString("account_id", null);
        if (account != null) data.put("ta_account_id", account);
        AppsFlyerLib.getInstance().setAdditionalData(data);
    }

    public static TDPresetProperties getPresetProperties() {
        TDPresetProperties p = new TDPresetProperties();
        if (!ready("getPresetProperties")) return p;
        Context c = config.context;
        p.bundleId = c.getPackageName();
        p.carrier = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
        p.deviceId = getDeviceId();
        p.deviceModel = Build.MODEL;
        p.manufacture = Build.MANUFACTURER;
        p.networkType = networkType(c);
        p.os = "Android";
        p.osVersion = Build.VERSION.RELEASE;
        Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        p.screenHeight = dm.heightPixels;
        p.screenWidth = dm.widthPixels;
        p.fps = Math.round(display.getRefreshRate());
        p.systemLanguage = Locale.getDefault().getLanguage();
        p.zoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            p.appVersion = info.versionName;
            p.installTime = formatTime(info.firstInstallTime);
        } catch (Exception e) {
            Log.w(TAG, "no package info: " + e);
        }
        p.isSimulator = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        ((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mem);
        p.ram = gb(mem.availMem, mem.totalMem);
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        p.disk = gb(fs.getAvailableBytes(), fs.getTotalBytes());
        int size = c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        p.deviceType = size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
        return p;
    }

    private static String networkType(Context c) {
        try {
            NetworkInfo n = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return n == null || !n.isConnected() ? "NULL" : n.getTypeName();
        } catch (SecurityException e) { // the app does not hold ACCESS_NETWORK_STATE
            return "UNKNOWN";
        }
    }

    private static String gb(long available, long total) {
        return String.format(Locale.US, "%.1f/%.1f", available / 1e9, total / 1e9);
    }

    public static void setJsBridge(WebView webView) {
        if (ready("setJsBridge")) webView.addJavascriptInterface(new JsBridge(), "TDAnalyticsBridge");
    }

    // called by page scripts on a WebView thread; the event is tracked on the main thread
    public static class JsBridge {
        @JavascriptInterface
        public void track(String eventName, String propertiesJson) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    TDAnalytics.track(eventName, propertiesJson == null ? null : new JSONObject(propertiesJson));
                } catch (JSONException e) {
                    Log.w(TAG, "page event " + eventName + " has bad properties: " + e);
                }
            });
        }
    }

    private static String formatTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        f.setTimeZone(config.timeZone);
        return f.format(new Date(millis));
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "property " + key + " dropped: " + e);
        }
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) return;
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String k = keys.next();
            put(into, k, from.opt(k));
        }
    }

    private static JSONObject copy(JSONObject o) {
        JSONObject c = new JSONObject();
        merge(c, o);
        return c;
    }
}
