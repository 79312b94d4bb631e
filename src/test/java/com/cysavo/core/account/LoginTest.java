/*
 * Runs guest, Google and Facebook login through api.Login with Heard, a listener that records each
 * call. Before each test both providers are signed out and the package is given a signature.
 * Google and Facebook logins open a screen for a result, which screen() takes and answer()
 * delivers, idling so the listener is called. A guest login finishes during login's own idle.
 * afLogin checks whether an af_login event was logged under the AppsFlyer tag.
 */
package com.cysavo.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.cysavo.SdkTestBase;
import com.cysavo.api.API;
import com.cysavo.casual.ISDKLoginListener;
import com.cysavo.casual.api;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Guest (4), Google (2) and Facebook (1) login as the game runs them, through api.Login. */
public class LoginTest extends SdkTestBase {
    static class Heard implements ISDKLoginListener {
        /**
         * Calls are kept in order as "Success id token", "Fail detail" or "Cancel", so each test
         * can compare the whole sequence.
         */
        final List<String> calls = new ArrayList<>();
        public void Success(String userId, String token) { calls.add("Success " + userId + " " + token); }
        public void Fail(String errorDetail) { calls.add("Fail " + errorDetail); }
        public void Cancel() { calls.add("Cancel"); }
    }

    /** Signed out of both providers; the app signed, as an installed APK is. */
    @Before
    public void signedOut() throws Exception {
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        AccessToken.setCurrentAccessToken(null);
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        info.signatures = new Signature[] {new Signature("0a1b")};
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private Heard login(int type) {
        Heard heard = new Heard();
        api.Login(type, heard);
        // Idling runs the posted work, so a login that needs no screen has already called the
        // listener when this returns.
        idle();
        return heard;
    }

    private IntentForResult screen() {
        // Returns null when no screen was started for a result, as the checks after a logged-in or
        // disabled login expect.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(IntentForResult screen, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        idle();
    }

    private static Intent google(String id, String idToken) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
    }

    private static Intent facebook(String id, String token) {
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_TOKEN, token);
    }

    private static boolean afLogin() {
        return ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.startsWith("event af_login"));
    }

    @Test
    public void guestLogin() {
        // A guest login succeeds with the distinct id as user id and an empty token; Logout sets
        // the type back to 0 and the user id to null.
        assertEquals(List.of("Success " + api.GetDistinctId() + " "), login(4).calls);
        assertTrue(afLogin());
        assertEquals(4, api.GetCurrentAccountType());
        assertEquals(api.GetDistinctId(), api.GetUserId());
        api.Logout();
        assertEquals(0, api.GetCurrentAccountType());
        assertNull(api.GetUserId());
    }

    @Test
    public void googleLogin() {
        Heard heard = login(2);
        IntentForResult screen = screen();
        // The Google screen is started with request code 1000.
        assertEquals(1000, screen.requestCode);
        answer(screen, Activity.RESULT_OK, google("g1", "t1"));
        assertEquals(List.of("Success g1 t1"), heard.calls);
        assertEquals(2, api.GetCurrentAccountType());
        assertEquals("g1", api.GetUserId());
        assertEquals("t1", api.GetToken());

        // Once signed in, a second Google login answers at once from the saved account and opens
        // no screen.
        assertEquals(List.of("Success g1 t1"), login(2).calls);
        assertNull(screen());

        api.Logout();
        assertEquals(0, api.GetCurrentAccountType());
        // After Logout the Google screen is needed again.
        login(2);
        assertEquals(1000, screen().requestCode);
    }

    @Test
    public void googleCancelAndFailure() {
        Heard cancelled = login(2);
        answer(screen(), Activity.RESULT_CANCELED, null);
        Heard failed = login(2);
        // A status code of 7 in the result gives a Fail whose text begins with signInResult:failed
        // code=7.
        answer(screen(), Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 7));
        assertEquals(List.of("Cancel"), cancelled.calls);
        assertEquals(1, failed.calls.size());
        assertTrue(failed.calls.get(0), failed.calls.get(0).startsWith("Fail signInResult:failed code=7"));
    }

    @Test
    public void googleInitWithEmptyAppIdFails() throws Exception {
        // Earlier inits succeeded; as in a fresh process, this one is the first.
        ReflectionHelpers.setStaticField(GoogleAuthHelper.class, "_isInit", false);
        try {
            awaitRecord("init_googleLogin");
            uploads.clear();
            // With an empty web client id, the Google init event still reports isEnabled true but
            // isInitialized false.
            api.Init(config().put("accountGoogleWebClientId", "").toString());
            JSONObject event = awaitRecord("init_googleLogin").getJSONObject("properties");
            assertTrue(event.getBoolean("isEnabled"));
            assertFalse(event.getBoolean("isInitialized"));
        } finally {
            // The flag is set back so that later Inits in this process behave as before.
            ReflectionHelpers.setStaticField(GoogleAuthHelper.class, "_isInit", true);
        }
    }

    @Test
    public void facebookLogin() {
        // When a current Facebook token exists, login succeeds from it with no screen; Logout
        // clears that token, so the next login opens the screen.
        AccessToken.setCurrentAccessToken(new AccessToken("ft", "f1", Long.MAX_VALUE));
        assertEquals(List.of("Success f1 ft"), login(1).calls);
        assertNull(screen());
        assertEquals(1, api.GetCurrentAccountType());
        assertEquals("f1", api.GetUserId());
        api.Logout();
        assertNull(AccessToken.getCurrentAccessToken());

        Heard heard = login(1);
        IntentForResult screen = screen();
        assertEquals(LoginManager.REQUEST_CODE, screen.requestCode);
        answer(screen, Activity.RESULT_OK, facebook("f2", "ft2"));
        assertEquals(List.of("Success f2 ft2"), heard.calls);
        assertEquals("ft2", api.GetToken());
    }

    @Test
    public void facebookCancelAndFailure() {
        Heard cancelled = login(1);
        answer(screen(), Activity.RESULT_CANCELED, null);
        Heard failed = login(1);
        answer(screen(), Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "boom"));
        assertEquals(List.of("Cancel"), cancelled.calls);
        // The error extra reaches the listener as the text of a FacebookException.
        assertEquals(List.of("Fail com.facebook.FacebookException: boom"), failed.calls);
    }

    @Test
    public void loginRules() {
        // Each Login replaces the listener: the Facebook screen's answer goes to the latest one, and a null one hears nothing.
        Heard first = login(1);
        IntentForResult screen = screen();
        // This guest login succeeds at once; its Success is the single call that second holds.
        Heard second = login(4);
        ShadowLog.clear();
        api.Login(4, null);
        // After the clear, neither the guest login with a null listener nor this Facebook answer
        // logs an af_login event.
        answer(screen, Activity.RESULT_OK, facebook("f3", "ft3"));
        assertEquals(List.of(), first.calls);
        assertEquals(1, second.calls.size());
        assertFalse(afLogin());

        // A null id token reaches the listener as "".
        Heard noToken = login(2);
        answer(screen(), Activity.RESULT_OK, google("g2", null));
        assertEquals(List.of("Success g2 "), noToken.calls);

        // A type not enabled at init is only logged.
        API.InitAccount("{\"enableTypeValue\":4}", null);
        Heard disabled = login(2);
        assertNull(screen());
        assertEquals(List.of(), disabled.calls);
    }
}
