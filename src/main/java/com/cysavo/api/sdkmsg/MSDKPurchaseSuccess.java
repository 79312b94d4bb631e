/*
 * Message tagged msgType 105 carrying a list of orders, which starts as an empty, non-null
 * ArrayList.
 */
package com.cysavo.api.sdkmsg;

import com.cysavo.api.sdkdata.DSDKOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单支付成功
 */
public class MSDKPurchaseSuccess {
    public int msgType = 105;
    public List<DSDKOrderInfo> orderInfoList = new ArrayList<>();
}
