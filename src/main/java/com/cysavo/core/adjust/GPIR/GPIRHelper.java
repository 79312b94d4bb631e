/*
 * Fetches the Google Play install referrer for the current Unity activity and reports it through
 * an IGPIRListener. start() opens an InstallReferrerClient connection, which finishes
 * asynchronously. Only an OK setup code leads on to decryptData, which reads ReferrerDetails into
 * a GPIRData, decodes the raw referrer string with InstallReferrerHelper.decrypt and reports
 * success. Failures before that point report status false, null data and a message.
 * tryTriggerListener is the one path to the listener and tolerates a null listener. The connection
 * is ended on each non-OK setup code, on disconnect, and in decryptData's finally block.
 */
package com.cysavo.core.adjust.GPIR;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.cysavo.core.adjust.InstallReferrer.IRDecryptData;
import com.cysavo.core.adjust.InstallReferrer.InstallReferrerHelper;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.unity.UnityHelper;
import com.cysavo.core.util.GsonHelper;

import java.util.Map;

/**
 * Static-only helper with no fields, so each start() builds and owns its own client.
 */
public class GPIRHelper {

    /**
     * Returns quickly. The listener runs later from the setup callback, or right away when there
     * is no activity.
     */
    public static void start(final IGPIRListener listener) {
        LogHelper.v("GPIR: 开始获取GPIR");
        // The Unity activity is the Context for the client builder. A null activity stops here,
        // before any connection is attempted.
        final Context context = UnityHelper.getCurrentActivity();
        if (context == null) {
            LogHelper.w("GPIR: 获取失败！Context为null");
            tryTriggerListener(listener, null, false, "Context为null");
            return;
        }
        LogHelper.v("GPIR: 开始连接GooglePlay");
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    // The connection is left open on OK so that decryptData can query it;
                    // decryptData closes it when done.
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        LogHelper.v("GPIR: 连接GooglePlay成功！");
                        decryptData(referrerClient, listener);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        referrerClient.endConnection();
                        LogHelper.w("GPIR: 连接GooglePlay失败！当前GooglePlay版本过低，不支持获取相关接口");
                        tryTriggerListener(listener, null, false, "GooglePlay版本过低，不支持相关接口");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        referrerClient.endConnection();
                        LogHelper.w("GPIR: 连接GooglePlay失败！无法建立连接");
                        tryTriggerListener(listener, null, false, "连接不上Google商店");
                        break;
                    // Any code not handled above is reported with its numeric value in both the
                    // log and the listener message.
                    default:
                        referrerClient.endConnection();
                        LogHelper.w(String.format("GPIR: 连接GooglePlay失败！返回码：%s", responseCode));
                        tryTriggerListener(listener, null, false, String.format("连接GooglePlay失败，返回码：%s", responseCode));
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                LogHelper.w("GPIR: GooglePlay连接中断！");
                referrerClient.endConnection();
            }
        });
    }

    /**
     * Expects a connected client, because getInstallReferrer is called on it synchronously.
     */
    private static void decryptData(InstallReferrerClient referrerClient, IGPIRListener listener) {
        if (referrerClient == null) {
            referrerClient.endConnection();
            LogHelper.w("GPIR: 解析数据出错！InstallReferrerClient为null");
            tryTriggerListener(listener, null, false, "InstallReferrerClient为null");
            return;
        }
        // An exception from reading the details or from decoding is caught and reported as a
        // failure with its message; the finally block ends the connection on both paths.
        try {
            // 获取数据源
            ReferrerDetails details = referrerClient.getInstallReferrer();
            String install_referrer = details.getInstallReferrer();
            long referrer_click_timestamp_seconds = details.getReferrerClickTimestampSeconds();
            long install_begin_timestamp_seconds = details.getInstallBeginTimestampSeconds();
            // The server-side timestamps are stored next to the client ones, all in seconds, with
            // no conversion.
            long referrer_click_timestamp_server_seconds = details.getReferrerClickTimestampServerSeconds();
            long install_begin_timestamp_server_seconds = details.getInstallBeginTimestampServerSeconds();
            String install_version = details.getInstallVersion();
            boolean google_play_instant = details.getGooglePlayInstantParam();

            GPIRData data = new GPIRData();
            // 赋值
            data.sourceData.install_referrer = install_referrer;
            data.sourceData.referrer_click_timestamp_seconds = referrer_click_timestamp_seconds;
            data.sourceData.install_begin_timestamp_seconds = install_begin_timestamp_seconds;
            data.sourceData.referrer_click_timestamp_server_seconds = referrer_click_timestamp_server_seconds;
            data.sourceData.install_begin_timestamp_server_seconds = install_begin_timestamp_server_seconds;
            data.sourceData.install_version = install_version;
            data.sourceData.google_play_instant = google_play_instant;
            // Errors while logging are swallowed, so a serialization problem cannot turn a
            // successful read into a failure.
            try {
                String json = GsonHelper.obj2Json(data.sourceData);
                LogHelper.i(String.format("GPIR: 解析原始数据完毕，sourceData：\n%s", json));
            } catch (Exception e) {
                LogHelper.i(String.format("GPIR: 打印原始数据出错\n%s", e.getMessage()));
            }

            // 解析install_referrer
            IRDecryptData result = InstallReferrerHelper.decrypt(install_referrer, "GPIR");
            // A null result still reports success, with decryptData left as GPIRData constructed
            // it.
            if (result != null) {
                data.decryptData.decodeInstallReferrer = result.decodeInstallReferrer;
                data.decryptData.utmContent = result.utmContent;
                // Entries are copied one at a time into the existing map, and put replaces any
                // value already stored under an equal key.
                for (Map.Entry<String, String> entry : result.referrerParams.entrySet()) {
                    data.decryptData.referrerParams.put(entry.getKey(), entry.getValue());
                }
                try {
                    String json = GsonHelper.obj2Json(data.decryptData);
                    LogHelper.i(String.format("GPIR: 解析引荐来源完毕，decryptData：\n%s", json));
                } catch (Exception e) {
                    LogHelper.i(String.format("GPIR: 打印引荐来源出错\n%s", e.getMessage()));
                }
            }
            // Success is reported inside the try, so an exception thrown by the listener itself is
            // caught below and reported a second time, as a failure.
            tryTriggerListener(listener, data, true, null);
        } catch (Exception e) {
            String message = e.getMessage();
            LogHelper.w(String.format("GPIR: 解析数据出错！Crash信息:\n%s", message));
            tryTriggerListener(listener, null, false, message);
        } finally {
            referrerClient.endConnection();
        }
    }

    /**
     * Pairs status true with data and a null error, and status false with null data and an error
     * message.
     */
    private static void tryTriggerListener(IGPIRListener listener, GPIRData data, boolean status, String error) {
        if (listener != null) {
            LogHelper.i(String.format("GPIR: 设置了监听器，开始执行监听器逻辑"));
            listener.onReceiveData(data, status, error);
        } else {
            LogHelper.i(String.format("GPIR: 监听器为null！不做任何事情"));
        }
    }
}
