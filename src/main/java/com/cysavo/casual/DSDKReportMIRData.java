/*
 * Holds the result of decrypting MIR attribution data: the report date, a success flag, a failure
 * reason and the decrypted mir_ fields.
 */
package com.cysavo.casual;

/**
 * MIR归因解密数据
 */
public class DSDKReportMIRData {
    /**
     * Starts as an empty string rather than null, as does the failure reason.
     */
    public String reportDate = "";//归因日期
    public boolean decryptDataSuccess;//解密数据成功
    public String decryptDataFailReason = "";//解密数据失败原因

    //mir解密数据
    public String mir_install_referrer;
    public String mir_adgroup_name;//广告组名称
    public String mir_campaign_name;//广告系列名称
    public String mir_publisher_platform;//向用户展示的平台
    public String mir_platform_position;//向用户展示的版位
    public String mir_campaign_group_name;//广告系列组的名称
    public String mir_ad_objective_name;//广告目标名称
    public String mir_is_instagram;
    /**
     * Held as an int rather than a boolean, and defaults to 0 until assigned.
     */
    public int mir_isCT;
    public long actualTimestamp;//真实的时间戳
}
