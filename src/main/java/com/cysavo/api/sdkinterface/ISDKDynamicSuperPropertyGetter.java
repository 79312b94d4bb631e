package com.cysavo.api.sdkinterface;

/**
 * 动态超级属性构造器: the SDK-side getter, read at each event.
 */
public interface ISDKDynamicSuperPropertyGetter extends com.cysavo.casual.ISDKDynamicSuperPropertyGetter {
}
