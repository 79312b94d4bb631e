/*
 * Stand-in for Google Sign-In's GoogleSignInClient. getSignInIntent is the sign-in screen (action
 * GoogleSignIn.ACTION_SIGN_IN, carrying the requested web client id in
 * GoogleSignIn.EXTRA_SERVER_CLIENT_ID); signOut forgets the last signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Task.finishLater(null, null);
    }
}
