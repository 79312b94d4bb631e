/*
 * Stand-in for the Facebook login SDK's CallbackManager: it hands the login screen's activity
 * result (request code LoginManager.REQUEST_CODE) to the handler that the LoginManager stand-in
 * registers (register); other request codes are not its own.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

import java.util.function.BiConsumer;

public class CallbackManager {
    private BiConsumer<Integer, Intent> loginHandler;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    // Called by the LoginManager stand-in's registerCallback.
    public void register(BiConsumer<Integer, Intent> handler) {
        loginHandler = handler;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginHandler == null) {
            return false;
        }
        loginHandler.accept(resultCode, data);
        return true;
    }
}
