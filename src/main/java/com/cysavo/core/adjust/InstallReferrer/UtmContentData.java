package com.cysavo.core.adjust.InstallReferrer;

/**
 * Every field is a string, including is_instagram, and absent keys stay null. decryptString holds
 * the full decrypted JSON text.
 */
public class UtmContentData {

    // 解密后的utm_content
    public String decryptString;
    // 广告ID
    public String ad_id;
    // 广告组ID
    public String adgroup_id;
    // 广告组名称
    public String adgroup_name;
    // 广告系列ID
    public String campaign_id;
    // 广告系列名称
    public String campaign_name;
    // 广告系列组ID
    public String campaign_group_id;
    // 广告系列组名称
    public String campaign_group_name;
    // 广告账户ID
    public String account_id;
    // 广告目标名称
    public String ad_objective_name;
    // 是否在Instagram上投放
    public String is_instagram;
    // 投放平台
    public String publisher_platform;
    // 投放位置
    public String platform_position;
}
