/*
 * Message tagged msgType 106 carrying a list of orders, which starts as an empty, non-null
 * ArrayList.
 */
package com.cysavo.api.sdkmsg;

import com.cysavo.api.sdkdata.DSDKOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单支付失败
 */
public class MSDKPurchaseFail {
    public int msgType = 106;
    public List<DSDKOrderInfo> orderInfoList = new ArrayList<>();
}
