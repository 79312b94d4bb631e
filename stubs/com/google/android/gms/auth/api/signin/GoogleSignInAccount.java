/*
 * Stand-in for Google Sign-In's GoogleSignInAccount: the id and id token a sign-in screen gave,
 * expired once its expiry time has passed.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final long expiresAtMillis;

    GoogleSignInAccount(String id, String idToken, long expiresAtMillis) {
        this.id = id;
        this.idToken = idToken;
        this.expiresAtMillis = expiresAtMillis;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    // No server auth code is requested, so there is none.
    public String getServerAuthCode() {
        return null;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
