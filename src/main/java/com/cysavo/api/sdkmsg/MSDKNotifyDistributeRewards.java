/*
 * Message tagged msgType 103 carrying a list of orders, which starts as an empty, non-null
 * ArrayList.
 */
package com.cysavo.api.sdkmsg;

import com.cysavo.api.sdkdata.DSDKOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知发放奖励
 */
public class MSDKNotifyDistributeRewards {
    public int msgType = 103;
    public List<DSDKOrderInfo> orderInfoList = new ArrayList<>();
}
