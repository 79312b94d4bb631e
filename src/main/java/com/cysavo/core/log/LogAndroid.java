/*
 * Writes filtered log messages to Android logcat under the shared TAG, mapping each level hook to
 * the Log call of matching severity.
 */
package com.cysavo.core.log;

import android.util.Log;

public class LogAndroid extends LogBase
{
    @Override
    protected void logV(String data)
    {
        Log.v(TAG,data);
    }

    @Override
    protected void logD(String data)
    {
        Log.d(TAG,data);
    }
    @Override
    protected void logI(String data)
    {
        Log.i(TAG,data);
    }
    @Override
    protected void logW(String data)
    {
        Log.w(TAG,data);
    }
    @Override
    protected void logE(String data)
    {
        Log.e(TAG,data);
    }
}
