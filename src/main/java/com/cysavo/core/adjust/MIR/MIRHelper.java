/*
 * Reads the install referrer for the current Unity activity from the first of three
 * install-referrer content providers that resolves, and reports it through an IMIRListener.
 * Everything runs synchronously inside start(). It picks a provider, queries the install_referrer,
 * is_ct and actual_timestamp columns, decodes the referrer with InstallReferrerHelper.decrypt and
 * fills an MIRData. Each outcome reaches the listener through tryTriggerListener, with status
 * false and a message on failure. The finally block closes the cursor whatever path is taken.
 */
package com.cysavo.core.adjust.MIR;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cysavo.core.adjust.InstallReferrer.IRDecryptData;
import com.cysavo.core.adjust.InstallReferrer.InstallReferrerHelper;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.unity.UnityHelper;
import com.cysavo.core.util.GsonHelper;

import java.util.Map;

public class MIRHelper {

    /**
     * Appended as the last path segment of whichever provider URI is chosen.
     */
    private static String FB_APP_ID = "YOUR_FB_APP_ID";

    public static void start(final IMIRListener listener) {
        LogHelper.v("MIR: 开始获取MIR");
        final Context context = UnityHelper.getCurrentActivity();
        if (context == null) {
            LogHelper.w("MIR: 获取失败！Context为null");
            tryTriggerListener(listener, null, false, "Context为null");
            return;
        }
        // 获取cursor
        Cursor cursor = null;
        // The early return inside this try still runs finally; cursor is null there, so nothing is
        // closed.
        try {
            String[] projection = {
                    "install_referrer",
                    "is_ct",
                    "actual_timestamp"
            };
            Uri uri = null;
            // Providers are checked in this fixed order and the first one that resolves is used.
            // The later ones are never queried, even if the chosen one returns no row.
            if (context.getPackageManager().resolveContentProvider("com.facebook.katana.provider.InstallReferrerProvider", 0) != null) {
                uri = Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/" + FB_APP_ID);
                LogHelper.i("MIR: Provider类型 facebook.katana");
            } else if (context.getPackageManager().resolveContentProvider("com.instagram.contentprovider.InstallReferrerProvider", 0) != null) {
                uri = Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/" + FB_APP_ID);
                LogHelper.i("MIR: Provider类型 instagram");
            } else if (context.getPackageManager().resolveContentProvider("com.facebook.lite.provider.InstallReferrerProvider", 0) != null) {
                uri = Uri.parse("content://com.facebook.lite.provider.InstallReferrerProvider/" + FB_APP_ID);
                LogHelper.i("MIR: Provider类型 facebook.lite");
            } else {
                LogHelper.w("MIR: 获取失败！找不到ContentProvider");
                tryTriggerListener(listener, null, false, "找不到ContentProvider");
                return;
            }
            // No selection or sort order is passed, and only the first row is read.
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column positions are looked up by name rather than taken from the projection
                // order.
                int installReferrerIndex = cursor.getColumnIndex("install_referrer");
                int actualTimestampIndex = cursor.getColumnIndex("actual_timestamp");
                int isCTIndex = cursor.getColumnIndex("is_ct");
                String installReferrer = cursor.getString(installReferrerIndex);
                long actualTimeStamp = cursor.getLong(actualTimestampIndex);
                // is_ct is stored as the raw int, with no conversion to a boolean.
                int isCT = cursor.getInt(isCTIndex);

                MIRData data = new MIRData();
                // 赋值
                data.sourceData.installReferrer = installReferrer;
                data.sourceData.actualTimestamp = actualTimeStamp;
                data.sourceData.isCT = isCT;

                // Errors while logging are swallowed, so they cannot turn a successful read into a
                // failure.
                try {
                    String json = GsonHelper.obj2Json(data.sourceData);
                    LogHelper.i(String.format("MIR: 解析原始数据完毕，sourceData：\n%s", json));
                } catch (Exception e) {
                    LogHelper.i(String.format("MIR: 打印原始数据出错\n%s", e.getMessage()));
                }

                // 解析引荐来源
                IRDecryptData result = InstallReferrerHelper.decrypt(installReferrer, "MIR");
                // A null result still reports success, with decryptData left as MIRData
                // constructed it.
                if (result != null) {
                    data.decryptData.decodeInstallReferrer = result.decodeInstallReferrer;
                    data.decryptData.utmContent = result.utmContent;
                    for (Map.Entry<String, String> entry : result.referrerParams.entrySet()) {
                        data.decryptData.referrerParams.put(entry.getKey(), entry.getValue());
                    }
                    try {
                        String json = GsonHelper.obj2Json(data.decryptData);
                        LogHelper.i(String.format("MIR: 解析引荐来源完毕，decryptData：\n%s", json));
                    } catch (Exception e) {
                        LogHelper.i(String.format("MIR: 打印引荐来源出错\n%s", e.getMessage()));
                    }
                }
                // An exception thrown by the listener here is caught by the outer catch and
                // reported again as a failure.
                tryTriggerListener(listener, data, true, null);
            } else {
                // Tells a null cursor apart from a cursor with no first row.
                String message = cursor == null ? "Cursor为null" : "Cursor中无数据";
                LogHelper.w(String.format("MIR: 获取失败！context.getContentResolver().query()失败，%s", message));
                tryTriggerListener(listener, null, false, message);
            }
        } catch (Exception e) {
            String message = e.getMessage();
            LogHelper.w(String.format("MIR: 获取失败！Crash原因：\n%s", message));
            tryTriggerListener(listener, null, false, message);
        } finally {
            // Closing happens here and nowhere else, for success, failure and exception alike.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Pairs status true with data and a null error, and status false with null data and a message.
     */
    private static void tryTriggerListener(IMIRListener listener, MIRData data, boolean status, String error) {
        if (listener != null) {
            LogHelper.i(String.format("MIR: 设置了监听器，开始执行监听器逻辑"));
            listener.onReceiveData(data, status, error);
        } else {
            LogHelper.i(String.format("MIR: 监听器为null！不做任何事情"));
        }
    }
}
