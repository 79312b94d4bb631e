/*
 * Configuration for the analytics replacement in this package (a small working replacement written
 * for this project, not the vendor SDK; see TDAnalytics): app id, server url, upload mode, the time
 * zone of #time, and the RSA public key (base64 X.509) used when uploads are encrypted.
 */
package cn.thinkingdata.analytics;

import android.content.Context;

import java.util.TimeZone;

public class TDConfig {
    public enum ModeEnum { DEBUG, DEBUG_ONLY, NORMAL }

    final Context context;
    final String appId;
    final String serverUrl;
    ModeEnum mode = ModeEnum.NORMAL;
    TimeZone timeZone = TimeZone.getDefault();
    int encryptVersion;
    String publicKey; // null: plain uploads

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }

    public void setMode(ModeEnum mode) { this.mode = mode; }

    public void setDefaultTimeZone(TimeZone timeZone) { this.timeZone = timeZone; }

    public void enableEncrypt(int version, String publicKey) {
        this.encryptVersion = version;
        this.publicKey = publicKey;
    }
}
