/*
 * Stand-in for the AppLovin MAX SDK's AppLovinSdk (the ad SDK is not here; nothing reaches the network).
 * One instance; initializeSdk answers onSdkInitialized on the main looper with the configuration,
 * whose country code is the device locale's. The mediation provider is kept; showMediationDebugger
 * writes it, the verbose-logging setting and the privacy flags to logcat (tag "AppLovinSdk").
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private String mediationProvider;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(sdk.configuration));
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger (stand-in): provider " + mediationProvider
                + ", verbose logging " + settings.verboseLogging
                + ", consent " + AppLovinPrivacySettings.hasUserConsent
                + ", age restricted " + AppLovinPrivacySettings.isAgeRestrictedUser
                + ", do not sell " + AppLovinPrivacySettings.doNotSell);
    }
}
