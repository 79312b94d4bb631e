/*
 * Stand-in for the Play Install Referrer library's InstallReferrerClient. startConnection answers
 * OK later on the main looper; getInstallReferrer gives what the store gives an organic install:
 * the organic referrer, click times 0, the install-begin time from the app's first install time,
 * the install version from its versionName.
 * Test-only knobs: setNextResponse(code) makes the next startConnection answer that code
 * (SERVICE_UNAVAILABLE, FEATURE_NOT_SUPPORTED, DEVELOPER_ERROR); setNextReferrer(referrer, clickSeconds) makes the
 * next getInstallReferrer give that (campaign) referrer and click time.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    private static final String ORGANIC_REFERRER = "utm_source=google-play&utm_medium=organic";

    private static int nextResponse = InstallReferrerResponse.OK;
    private static String nextReferrer;
    private static long nextClickSeconds;

    private final Context context;

    public static class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static void setNextResponse(int responseCode) {
        nextResponse = responseCode;
    }

    public static void setNextReferrer(String referrer, long clickSeconds) {
        nextReferrer = referrer;
        nextClickSeconds = clickSeconds;
    }

    public void startConnection(InstallReferrerStateListener listener) {
        int response = nextResponse;
        nextResponse = InstallReferrerResponse.OK;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(response));
    }

    // Nothing is held open.
    public void endConnection() {
    }

    public ReferrerDetails getInstallReferrer() {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        String referrer = nextReferrer != null ? nextReferrer : ORGANIC_REFERRER;
        long clickSeconds = nextReferrer != null ? nextClickSeconds : 0;
        nextReferrer = null;
        return new ReferrerDetails(referrer, clickSeconds, info.firstInstallTime / 1000, info.versionName);
    }
}
