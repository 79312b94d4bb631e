/*
 * Single-method callback that supplies properties as a JSON string when called.
 */
package com.cysavo.casual;

public interface ISDKDynamicSuperPropertyGetter {
    String GetPropertiesJson();
}
