package com.cysavo.core.ad;

import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * 定义MAX实例的回调接口
 * 创建了一个继承自MaxRewardedAdListener、MaxAdRevenueListener和MaxAdRequestListener的接口
 * 该接口允许实现这些监听器中的所有方法，以处理广告的不同事件和状态
 */
public interface IApplovinListener extends MaxRewardedAdListener, MaxAdRevenueListener, MaxAdRequestListener {

}
