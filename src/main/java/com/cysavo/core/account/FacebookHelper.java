/*
 * Wraps the Facebook SDK login for the account layer: init starts the SDK and, once it reports
 * ready, registers a login callback on LoginManager; login first tries to reuse an existing
 * session and falls back to the interactive permission flow. Interactive results arrive as
 * activity results, which a lifecycle hook forwards to the shared CallbackManager. Each outcome
 * becomes success, cancel or fail on the IAccountLogin stored by init, tagged with the Facebook
 * account type.
 */
package com.cysavo.core.account;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cysavo.api.API;
import com.cysavo.api.sdkenum.ESDKAccountType;
import com.cysavo.core.callback.ICallback0_3;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.unity.UnityHelper;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookHelper
{
    /**
     * Guards only the activity-result hook, so repeated init never forwards a result twice; the
     * SDK init and LoginManager registration still run on each call.
     */
    private static boolean _hasInit;
    private static IAccountLogin _loginCallback;

    /**
     * Created at class load and shared by the activity-result hook and LoginManager; both must use
     * this same instance for login results to reach the callback.
     */
    private static CallbackManager _callbackManager = CallbackManager.Factory.create();

    private static int _accountType = ESDKAccountType.Facebook;

    public static void init(IAccountLogin loginCallback)
    {
        String className = "FacebookHelper";

        LogHelper.v(String.format("[Start init >> %s]", className));
        _loginCallback = loginCallback;

        // The unbraced if covers only the registration call below; _hasInit is set unconditionally
        // afterwards.
        if (!_hasInit)
        UnityHelper.registerLifecycleCallback_OnActivityResult(new ICallback0_3()
        {
            @Override
            public void invoke(Object requestCode, Object resultCode, Object data)
            {
                // Forwards every activity result without filtering on request code;
                // CallbackManager picks out the ones belonging to Facebook.
                _callbackManager.onActivityResult((int) requestCode, (int) resultCode, (Intent) data);
                LogHelper.v("Real call Facebook onActivityResult");
            }
        });

        _hasInit = true;

        FacebookSdk.sdkInitialize(UnityHelper.getCurrentActivity(), new FacebookSdk.InitializeCallback()
        {
            @Override
            public void onInitialized()
            {
                // Reported here with hasCrash false; AccountManager only tracks the crash case
                // itself.
                FacebookHelper.trackInitEvent(true, false, "");

                // The interactive login result is delivered here via _callbackManager; registering
                // inside onInitialized ties it to a ready SDK.
                LoginManager.getInstance().registerCallback(_callbackManager,
                        new FacebookCallback<LoginResult>()
                        {
                            @Override
                            public void onSuccess(LoginResult loginResult)
                            {
                                LogHelper.v("Login Facebook success!");

                                triggerLoginSuccess();
                            }

                            @Override
                            public void onCancel()
                            {
                                LogHelper.w("Login Facebook has been Canceled!");

                                triggerLoginCancel();
                            }

                            @Override
                            public void onError(FacebookException e)
                            {
                                String errorMsg = e.toString();
                                LogHelper.e(String.format("Login Facebook fail! ErrorDetails:%s", errorMsg));

                                triggerLoginFail(errorMsg);
                            }
                        });
            }
        });
        LogHelper.v(String.format("[Finish init >> %s]", className));
    }


    public static boolean isLoggedIn()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A present but expired token counts as logged out.
        return accessToken != null && !accessToken.isExpired();
    }

    public static String getUserId()
    {
        // Reads the SDK's current token, so it reflects whichever session the last success left in
        // place.
        return AccessToken.getCurrentAccessToken().getUserId();
    }

    public static String getToken()
    {
        return AccessToken.getCurrentAccessToken().getToken();
    }

    public static void login()
    {
        // Returns silently until sdkInitialize has completed; no fail callback is raised.
        if (!FacebookSdk.isInitialized())
        {
            LogHelper.v("Facebook is not initialized!");
            return;
        }

        // Express path: an existing session succeeds without UI; only onFailure (no token found)
        // falls back to the manual flow, while onError reports a failure.
        LoginManager.getInstance().retrieveLoginStatus(UnityHelper.getCurrentActivity(),
                new LoginStatusCallback()
                {
                    @Override
                    public void onCompleted(AccessToken accessToken)
                    {
                        LogHelper.v("Express login Facebook success!");

                        triggerLoginSuccess();
                    }

                    @Override
                    public void onFailure()
                    {
                        LogHelper.v("Express login Facebook fail! No access token could be retrieved for the user");

                        LogHelper.v("Try to launch the login-follow manually");
                        loginManually();
                    }

                    @Override
                    public void onError(Exception exception)
                    {
                        String errorMsg = exception.toString();
                        LogHelper.v(String.format("Express login Facebook fail! ErrorDetails:%s", errorMsg));

                        triggerLoginFail(errorMsg);
                    }
                });
    }

    private static void loginManually()
    {
        // Its result returns through onActivityResult into _callbackManager and then the callback
        // registered in init.
        LoginManager.getInstance().logInWithReadPermissions((Activity) UnityHelper.getCurrentActivity(), Arrays.asList("public_profile"));

    }

    private static void triggerLoginSuccess()
    {
        // User id and token come from the current AccessToken, not from the LoginResult or the
        // express-login token handed to the callbacks.
        String userId = getUserId();
        String token = getToken();
        if (_loginCallback != null)
        {
            _loginCallback.success(_accountType, userId, token);
        }
    }

    private static void triggerLoginFail(String failMsg)
    {
        if (_loginCallback != null)
        {
            _loginCallback.fail(_accountType, failMsg);
        }
    }

    private static void triggerLoginCancel()
    {
        if (_loginCallback != null)
        {
            _loginCallback.cancel(_accountType);
        }
    }

    public static void logout()
    {
        LoginManager.getInstance().logOut();
    }

    /**
     * isInitialized is read at call time, so an event from the disabled path still reports the
     * SDK's state; JSON or tracking errors are logged and swallowed.
     */
    public static void trackInitEvent(boolean isEnabled, boolean hasCrash, String crashInfo)
    {
        try
        {
            JSONObject json_info = new JSONObject();

            json_info.put("isEnabled", isEnabled);
            json_info.put("isInitialized", FacebookSdk.isInitialized());

            json_info.put("hasCrash", hasCrash);

            json_info.put("crashInfo", crashInfo);

            API.Track("init_facebookLogin", json_info);
        } catch (Exception e)
        {
            LogHelper.e(e.getMessage());
        }

    }
}
