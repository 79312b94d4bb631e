/*
 * Log message tagged msgType 1, holding a level, a tag and text content.
 */
package com.cysavo.api.sdkmsg;

/**
 * sdk的日志信息
 */
public class MSDKLog {
    public int msgType = 1;
    public int logLevel;
    public String tag;
    public String content;
}
