/*
 * Stand-in for the Facebook login SDK's LoginManager. logInWithReadPermissions starts the login
 * screen (action ACTION_LOGIN, request code REQUEST_CODE, the permissions in EXTRA_PERMISSIONS)
 * with startActivityForResult. Its result, passed through CallbackManager.onActivityResult, is an
 * error when it carries EXTRA_ERROR, a success when it is RESULT_OK with EXTRA_USER_ID and
 * EXTRA_TOKEN (EXTRA_EXPIRES: expiry in epoch milliseconds, else 60 days on), else a cancel.
 * A success makes its AccessToken current until logOut.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final int REQUEST_CODE = 0xFB10;
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.PERMISSIONS";
    public static final String EXTRA_USER_ID = "com.facebook.stub.USER_ID";
    public static final String EXTRA_TOKEN = "com.facebook.stub.TOKEN";
    public static final String EXTRA_EXPIRES = "com.facebook.stub.EXPIRES";
    public static final String EXTRA_ERROR = "com.facebook.stub.ERROR";

    private static final long DEFAULT_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register((resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
                long expires = data.getLongExtra(EXTRA_EXPIRES, System.currentTimeMillis() + DEFAULT_LIFETIME_MILLIS);
                AccessToken accessToken = new AccessToken(token, userId, expires);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            } else {
                callback.onCancel();
            }
        });
    }

    // Answers later: onCompleted with the current unexpired token, else onFailure.
    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired()) {
                callback.onCompleted(accessToken);
            } else {
                callback.onFailure();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
