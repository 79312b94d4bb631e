/*
 * Message tagged msgType 102 carrying a list of orders, which starts as an empty, non-null
 * ArrayList to fill.
 */
package com.cysavo.api.sdkmsg;

import com.cysavo.api.sdkdata.DSDKOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知存储未完成的订单数据
 */
public class MSDKNotifyStoreUnfinishedOrders {
    public int msgType = 102;
    public List<DSDKOrderInfo> orderInfoList = new ArrayList<>();
}
