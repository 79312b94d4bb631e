/*
 * Tests two device calls through api. Vibrate is checked against Robolectric's vibrator shadow,
 * advancing the main looper's clock. GetRuntimeMemory is checked against a Debug shadow that
 * reports fixed PSS figures.
 */
package com.cysavo.core.apm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Debug;
import android.os.Vibrator;

import com.cysavo.SdkTestBase;
import com.cysavo.casual.api;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.ShadowVibrator;

public class DeviceTest extends SdkTestBase {
    /** The device's report of this process's memory: 205312 kB of PSS in all. */
    @Implements(Debug.class)
    public static class ReportedMemory extends ShadowDebug {
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) {
            // Only these three PSS fields are set, all in kB; the total is 100000 + 80000 + 25312.
            info.dalvikPss = 100000;
            info.nativePss = 80000;
            info.otherPss = 25312;
        }
    }

    @Test
    public void vibrateRunsForTheTimeAndANewCallReplacesTheRunningOne() {
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        api.Vibrate(1000);
        assertTrue(vibrator.isVibrating());
        assertEquals(1000, vibrator.getMilliseconds());
        // 300 ms into the first 1000 ms vibration, a new call restarts the vibrator for 200 ms.
        // 199 ms later it still runs, and the next 1 ms ends it. So the first call's remaining 700
        // ms do not keep it going.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        api.Vibrate(200);
        assertEquals(200, vibrator.getMilliseconds());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(199));
        assertTrue(vibrator.isVibrating());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(vibrator.isVibrating());
    }

    @Test
    @Config(shadows = ReportedMemory.class)
    public void runtimeMemoryIsTheTotalPssInMb() {
        // 205312 kB / 1024 = 200.5 MB exactly, which is why the delta can be 0.
        assertEquals(200.5f, api.GetRuntimeMemory(), 0f);
    }
}
