/*
 * Message tagged msgType 108 carrying a list of products, which starts as an empty, non-null
 * ArrayList.
 */
package com.cysavo.api.sdkmsg;

import com.cysavo.api.sdkdata.DSDKProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 所请求的商品细节
 */
public class MSDKProductDetails {
    public int msgType = 108;
    public List<DSDKProductInfo> productInfoList = new ArrayList<>();
}
