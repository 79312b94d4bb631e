/*
 * Makes the device vibrate from a single static call, reaching the system vibrator service through
 * the application of the activity that UnityHelper returns.
 */
package com.cysavo.core.apm;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.cysavo.core.unity.UnityHelper;

public class VibratorHelper
{
    /**
     * Cancels any running vibration and vibrates for the given duration.
     *
     */
    public static void vibrate(long milliseconds)
    {
        Activity activity = (Activity) UnityHelper.getCurrentActivity();
        if (activity != null)
        {
            Vibrator vibrator = (Vibrator)
                    activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

            if (vibrator != null && vibrator.hasVibrator())
            {
                // Stopping the current vibration first makes back-to-back calls restart with the
                // new duration. Nothing happens when there is no current activity or no vibrator
                // hardware.
                vibrator.cancel();
                vibrator.vibrate(milliseconds);
            }
        }
    }
}
