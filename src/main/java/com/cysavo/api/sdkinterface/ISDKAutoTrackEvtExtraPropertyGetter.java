/*
 * Supplies extra properties, as a JSON string, for automatically tracked events.
 */
package com.cysavo.api.sdkinterface;

/**
 * 自动打点事件的额外属性构造器
 */
public interface ISDKAutoTrackEvtExtraPropertyGetter {
    String GetPropertiesJson();
}
