/*
 * Holds referrer fields as parsed before decryption: the raw referrer string, client and server
 * timestamps in seconds, the install version and the instant-app flag.
 */
package com.cysavo.core.adjust.GPIR;

public class GPIRSourceData {

    // 引荐来源数据
    public String install_referrer;
    // 引荐来源点击的时间（秒）
    public long referrer_click_timestamp_seconds;
    // 开始安装的时间（秒）
    public long install_begin_timestamp_seconds;
    // 引荐来源点击的时间（服务端）
    public long referrer_click_timestamp_server_seconds;
    // 开始安装的时间（服务端）
    public long install_begin_timestamp_server_seconds;
    // 安装版本
    public String install_version;
    // 是否瞬时应用
    public boolean google_play_instant;
}
