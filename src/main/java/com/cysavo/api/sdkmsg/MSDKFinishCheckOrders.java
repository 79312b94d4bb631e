/*
 * Message tagged msgType 107 carrying a list of orders, which starts as an empty, non-null
 * ArrayList.
 */
package com.cysavo.api.sdkmsg;

import com.cysavo.api.sdkdata.DSDKOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 新一轮订单信息查询已完成
 */
public class MSDKFinishCheckOrders {
    public int msgType = 107;
    public List<DSDKOrderInfo> orderInfoList = new ArrayList<>();
}
