/*
 * Stand-in for the AppLovin MAX SDK's privacy settings: the flags are kept.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    static boolean hasUserConsent;
    static boolean isAgeRestrictedUser;
    static boolean doNotSell;

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        isAgeRestrictedUser = value;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }
}
