/*
 * Provides a guest login that needs no provider: the user id comes from
 * ThinkingDataHelper.getDistinctId and there is no token. State is just two static flags, set by
 * init and login, with the callback from init receiving login success.
 */
package com.cysavo.core.account;

import com.cysavo.api.API;
import com.cysavo.api.sdkenum.ESDKAccountType;
import com.cysavo.core.analytics.ThinkingDataHelper;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.util.SequenceHelper;

import org.json.JSONObject;

public class GuestAccount {
    private static boolean _hasInit;
    private static boolean _isLoggedIn;
    private static IAccountLogin _loginCallback;
    private static int _accountType = ESDKAccountType.Guest;

    public static void init(IAccountLogin loginCallback) {

        SequenceHelper.sequence()
                .start("[Start init >> GuestAccount]")
                .append(() -> !_hasInit, "GuestAccount has been initialized!")
                .append(() -> {
                    // _hasInit is set in the same step that stores the callback, so trackInitEvent
                    // reports true only after the callback is in place.
                    _hasInit = true;
                    _loginCallback = loginCallback;
                })
                .finish(success -> {
                    LogHelper.v(String.format("Init %s!", success ? "success" : "fail"));
                    LogHelper.v(String.format("[Finish init >> GuestAccount]"));
                })
                .run();
    }

    public static boolean isLoggedIn() {
        return _isLoggedIn;
    }

    public static String getUserId() {
        // Returns null until login and after logout.
        if (!_isLoggedIn) {
            LogHelper.v("GuestAccount is not loggedIn!");
            return null;
        }

        return ThinkingDataHelper.getDistinctId();
    }
	public static String getToken()
	{
		// Guest sessions carry no token, so callers always get null.
		return null;
	}
    public static void login() {
        // Set before the callback so a success handler calling getUserId already gets the id.
        _isLoggedIn = true;
        _loginCallback.success(_accountType, ThinkingDataHelper.getDistinctId(), null);
    }

    public static void logout() {
        _isLoggedIn = false;
    }

    public static void trackInitEvent(boolean isEnabled, boolean hasCrash, String crashInfo) {
        try {
            JSONObject json_info = new JSONObject();

            json_info.put("isEnabled", isEnabled);
            json_info.put("isInitialized", _hasInit);

            json_info.put("hasCrash", hasCrash);

            json_info.put("crashInfo", crashInfo);

            API.Track("init_guestLogin", json_info);
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
        }
    }
}
