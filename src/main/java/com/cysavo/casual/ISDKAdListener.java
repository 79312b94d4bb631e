/*
 * Callback pair reporting whether an ad showed, with info or error text.
 */
package com.cysavo.casual;

public interface ISDKAdListener {
    void ShowSuccess(String adInfo);
    void ShowFail(String errorDetail);
}
