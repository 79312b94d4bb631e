/*
 * Login callback with three outcomes: success with user id and token, failure, or cancel.
 */
package com.cysavo.casual;

public interface ISDKLoginListener {
    void Success(String userId, String token);
    void Fail(String errorDetail);
    void Cancel();
}
