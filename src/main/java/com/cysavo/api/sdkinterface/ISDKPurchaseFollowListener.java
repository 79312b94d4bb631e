/*
 * Java-side receiver of billing stages: the store country code, then order lists for checks,
 * launches, purchases, confirmations, rewards to grant and orders left for the game.
 */
package com.cysavo.api.sdkinterface;

import com.cysavo.api.sdkdata.DSDKOrderInfo;

import java.util.List;

/**
 * 订单跟踪监听
 */
public interface ISDKPurchaseFollowListener {
    void finishGetCountryCode(String countryCode);
    void finishCheckOrders(List<DSDKOrderInfo> orderInfos);
    void finishLaunchBillingFollow(List<DSDKOrderInfo> orderInfos);
    void purchaseSuccess(List<DSDKOrderInfo> orderInfos);
    void finishConfirmPurchase(List<DSDKOrderInfo> orderInfos);
    void notifyDistributeRewards(List<DSDKOrderInfo> orderInfos);
    void notifyStoreUnfinishedOrders(List<DSDKOrderInfo> orderInfos);
}
