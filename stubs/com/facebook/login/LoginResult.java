/*
 * Stand-in for the Facebook login SDK's LoginResult: the token a successful login screen gave.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
