/*
 * Stand-in for the Facebook login SDK's FacebookSdk: sdkInitialize finishes later on the main
 * looper, where isInitialized becomes true and onInitialized is called.
 */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FacebookSdk {
    private static boolean initialized;

    public interface InitializeCallback {
        void onInitialized();
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (callback != null) {
                callback.onInitialized();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
