package com.cysavo.core.analytics;

/** 开启自动追踪的方式 */
public enum EEnableAutoTrackType
{
  /** 禁用 */
  Disable,

  /** 静态属性方式 */
  ByStaticProperty,

  /** 动态回调方式 */
  ByDynamicCallback
}
