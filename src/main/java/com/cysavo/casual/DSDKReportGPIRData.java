/*
 * Holds the result of decrypting GPIR attribution data: the report date, a success flag, a failure
 * reason and the decrypted gpir_ fields.
 */
package com.cysavo.casual;

/**
 * GPIR归因解密数据
 */
public class DSDKReportGPIRData {
    /**
     * Starts as an empty string rather than null, as does the failure reason.
     */
    public String reportDate = "";//归因日期
    /**
     * Defaults to false until it is assigned.
     */
    public boolean decryptDataSuccess;//解密数据成功
    public String decryptDataFailReason = "";//解密数据失败原因

    //gpir解密数据
    public String gpir_install_referrer;
    public String gpir_adgroup_name;//广告组名称
    public String gpir_campaign_name;//广告系列名称
    public String gpir_publisher_platform;//向用户展示的平台
    public String gpir_platform_position;//向用户展示的版位
    public String gpir_campaign_group_name;//广告系列组的名称
    public String gpir_ad_objective_name;//广告目标名称
    public String gpir_is_instagram;

    /**
     * Both timestamps default to 0 until assigned.
     */
    public long referrer_click_timestamp_seconds;
    public long referrer_click_timestamp_server_seconds;
}
