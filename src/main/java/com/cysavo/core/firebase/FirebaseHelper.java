/*
 * Starts Firebase Analytics for the given activity by fetching its instance, logging start and end
 * markers at verbose level.
 */
package com.cysavo.core.firebase;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper {
    public static void init(Activity ac) {
        Log.v("[KaboomSDK-Unity]", "Start init FirebaseHelper");
        try {
            FirebaseAnalytics.getInstance(ac);
        } catch (Exception e) {
            Log.v("[KaboomSDK-Unity]", e.toString());
        }
        Log.v("[KaboomSDK-Unity]", "End init FirebaseHelper");
    }
}
