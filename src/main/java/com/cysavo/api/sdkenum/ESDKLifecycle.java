/*
 * Activity lifecycle callbacks as int codes 0 to 7, with a source-only IntDef so lint can check
 * arguments marked @Type; getName turns a code into its callback name.
 */
package com.cysavo.api.sdkenum;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ESDKLifecycle
{
    /**
     * SOURCE retention means the annotation is gone at runtime, so nothing checks the values
     * there.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({onCreate, onStart, onResume, onPause, onStop, onDestroy, onRestart, onActivityResult})
    @interface Type
    {
    }

    int onCreate = 0;
    int onStart = 1;
    int onResume = 2;
    int onPause = 3;
    int onStop = 4;
    int onDestroy = 5;
    int onRestart = 6;
    int onActivityResult = 7;

    /**
     * Any code outside 0 to 7 yields Invalid rather than throwing.
     */
    static String getName(@Type int lifecycle)
    {
        switch (lifecycle)
        {
            case onCreate:
                return "onCreate";
            case onStart:
                return "onStart";
            case onResume:
                return "onResume";
            case onPause:
                return "onPause";
            case onStop:
                return "onStop";
            case onDestroy:
                return "onDestroy";
            case onRestart:
                return "onRestart";
            case onActivityResult:
                return "onActivityResult";
            default:
                return "Invalid";
        }
    }
}
