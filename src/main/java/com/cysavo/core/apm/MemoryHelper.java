/*
 * Samples this process's total PSS memory.
 */
package com.cysavo.core.apm;

import android.os.Debug;

public class MemoryHelper {
    public static float getRuntimeMemory() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Kilobytes to megabytes: 51200 KB returns 50.0.
        return memoryInfo.getTotalPss() / 1024.0f;
    }
}
