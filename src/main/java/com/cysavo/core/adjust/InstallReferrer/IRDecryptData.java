package com.cysavo.core.adjust.InstallReferrer;

import java.util.HashMap;
import java.util.Map;

public class IRDecryptData {


    // 解析后的引荐来源字符串
    public String decodeInstallReferrer;
    // 链接参数列表
    public Map<String, String> referrerParams;
    // 广告参数
    public UtmContentData utmContent;

    /**
     * The map and utmContent start non-null and stay so.
     */
    public IRDecryptData(){
        this.referrerParams = new HashMap<>();
        this.utmContent = new UtmContentData();
    }
}
