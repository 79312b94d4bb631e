/*
 * Message tagged msgType 104 carrying a list of orders, which starts as an empty, non-null
 * ArrayList.
 */
package com.cysavo.api.sdkmsg;

import com.cysavo.api.sdkdata.DSDKOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起支付流程已完成
 */
public class MSDKFinishLaunchBillingFollow {
    public int msgType = 104;
    public List<DSDKOrderInfo> orderInfoList = new ArrayList<>();
}
