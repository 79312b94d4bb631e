/*
 * Log settings: whether logging is on, and its level.
 */
package com.cysavo.api.sdkdata;

/**
 * 日志模块配置
 */
public class DSDKLogCfg {
    public boolean enable;
    public int logLevel;
}
