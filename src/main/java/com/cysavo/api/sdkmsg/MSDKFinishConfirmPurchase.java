/*
 * Message tagged msgType 100 carrying a list of orders, which starts as an empty, non-null
 * ArrayList.
 */
package com.cysavo.api.sdkmsg;

import com.cysavo.api.sdkdata.DSDKOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认本轮内的购买成功订单已完成
 */
public class MSDKFinishConfirmPurchase {
    public int msgType = 100;
    public List<DSDKOrderInfo> orderInfoList = new ArrayList<>();
}
