/*
 * Stand-in for Google Sign-In's GoogleSignIn. getSignedInAccountFromIntent reads the sign-in
 * screen's result: EXTRA_STATUS_CODE (non-zero) fails with that status; EXTRA_ID (with
 * EXTRA_ID_TOKEN, EXTRA_EXPIRES: expiry in epoch milliseconds, else an hour on) succeeds and
 * becomes the last signed-in account; a result without an id fails with 12501 (cancelled).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.stub.SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.stub.SERVER_CLIENT_ID";
    public static final String EXTRA_ID = "com.google.android.gms.stub.ID";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.stub.ID_TOKEN";
    public static final String EXTRA_EXPIRES = "com.google.android.gms.stub.EXPIRES";
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.stub.STATUS_CODE";

    private static final int SIGN_IN_CANCELLED = 12501;
    private static final long ID_TOKEN_LIFETIME_MILLIS = 60L * 60 * 1000;

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data == null ? 0 : data.getIntExtra(EXTRA_STATUS_CODE, 0);
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (status != 0) {
            return Task.finished(null, new ApiException(status, "sign-in failed"));
        }
        if (id == null) {
            return Task.finished(null, new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        long expires = data.getLongExtra(EXTRA_EXPIRES, System.currentTimeMillis() + ID_TOKEN_LIFETIME_MILLIS);
        lastAccount = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN), expires);
        return Task.finished(lastAccount, null);
    }
}
