package com.cysavo.core.util;

/**
 * Identifies the host runtime; each constant's comment names its environment.
 */
public enum ESystemType
{
    Default,        // java 环境
    Android,        // ANDROID 环境
    Unity           // CS 环境
}
