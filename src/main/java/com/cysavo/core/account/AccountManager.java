/*
 * Routes account login across three providers, Facebook, Google and a guest account, based on a
 * bit mask from the config. init turns the mask into the enabled set, stores the caller's listener
 * and initialises each enabled provider, which reports its init result through its own
 * trackInitEvent. Every provider reports back through one shared internal callback, which records
 * the provider that last succeeded; getUserId, getToken and logout then dispatch to that provider.
 * All state is static, so init must run before login, and the listener passed to init replaces any
 * set earlier.
 */
package com.cysavo.core.account;

import com.cysavo.api.sdkdata.DSDKAccountCfg;
import com.cysavo.api.sdkenum.ESDKAccountType;
import com.cysavo.api.sdkinterface.ISDKLoginListener;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.util.Util;

import java.util.HashSet;
import java.util.Set;

public class AccountManager {
    /**
     * Single callback handed to every provider; it is the only place a login changes
     * _currentAccountType, and it forwards results to _loginListener when one is set.
     */
    private static IAccountLogin _loginCallback = new IAccountLogin() {
        @Override
        public void success(int accountType, String userId, String token) {
            // Recorded before the listener runs, so a listener that calls getUserId or getToken
            // inside Success is routed to the provider that just logged in.
            _currentAccountType = accountType;

            // Guest login passes a null token, so both values go through Util.getNoNullString
            // before the listener sees them.
            userId = Util.getNoNullString(userId);
            token = Util.getNoNullString(token);

            if (_loginListener != null) {
                _loginListener.Success(userId, token);
            }
        }

        @Override
        public void cancel(int accountType) {
            if (_loginListener != null) {
                _loginListener.Cancel();
            }
        }

        @Override
        public void fail(int accountType, String errorMessage) {
            errorMessage = Util.getNoNullString(errorMessage);
            if (_loginListener != null) {
                _loginListener.Fail(errorMessage);
            }
        }
    };

    /**
     * Set by init or setLoginListener; while null, results are dropped silently.
     */
    private static ISDKLoginListener _loginListener;

    /**
     * Filled only by init from the config mask; until then it is empty, which makes login, logout
     * and the getters return early.
     */
    private static Set<Integer> _enableAccountTypeSet = new HashSet<>();

    /**
     * Provider of the last successful login; 0 at start and after logout.
     */
    private static int _currentAccountType = 0;

    /**
     * Passes a null listener, so it clears any listener set earlier by setLoginListener.
     */
    public static void init(DSDKAccountCfg configData) {
        init(configData, null);
    }
    /**
     * Call after init: init overwrites this field with its own listener argument.
     */
    public static void setLoginListener(ISDKLoginListener loginListener)
	{
		_loginListener = loginListener;
	}

    public static void init(DSDKAccountCfg configData, ISDKLoginListener loginListener) {
        LogHelper.v("[Start init >> AccountManager]");
        // A null config returns before the listener or enabled set change, so earlier state stays.
        if (configData == null) {
            LogHelper.e("Account config is null!");
            return;
        }
        int enableTypeValue = configData.enableTypeValue;
        _loginListener = loginListener;

        LogHelper.v(String.format("enableTypeValue is %s", enableTypeValue));
        // Replaces the whole set, so a second init with a smaller mask disables providers enabled
        // by the first.
        _enableAccountTypeSet = getEnableTypeSet(enableTypeValue);

        for (int accountType : _enableAccountTypeSet) {
            LogHelper.v(String.format("Enable accountType: %s", ESDKAccountType.getName(accountType)));
        }

        // Each tryInit step checks the enabled set itself, so all three run and disabled ones only
        // report a disabled init event.
        tryInitFacebookLogin();
        tryInitGuestLogin();
        tryInitGoogleLogin(configData.googleAppId);
        LogHelper.v("[Finish init >> AccountManager]");
    }

    private static void tryInitFacebookLogin() {
        LogHelper.v("Try to init FacebookLogin");

        if (!_enableAccountTypeSet.contains(ESDKAccountType.Facebook)) {
            LogHelper.v("FacebookLogin is disabled,cancel init");
            FacebookHelper.trackInitEvent(false, false, "");
            return;
        }
        try {
            // On success Facebook reports its init event from its own SDK-initialised callback, so
            // this path only tracks the crash case.
            FacebookHelper.init(_loginCallback);
        } catch (Exception e) {
            String crashMsg = e.getMessage();

            LogHelper.e(crashMsg);
            FacebookHelper.trackInitEvent(true, true, crashMsg);
        }
    }

    private static void tryInitGuestLogin() {
        LogHelper.v("Try to int GuestLogin");

        String crashMsg = "";
        boolean hasCrash = false;
        if (!_enableAccountTypeSet.contains(ESDKAccountType.Guest)) {
            LogHelper.v("GuestLogin is disabled,cancel init");
            GuestAccount.trackInitEvent(false, false, "");
            return;
        }

        try {
            GuestAccount.init(_loginCallback);
        } catch (Exception e) {
            hasCrash = true;
            crashMsg = e.getMessage();
            LogHelper.e(crashMsg);
        }
        // Unlike the Facebook path, the init event is tracked here after the attempt whether or
        // not it threw.
        GuestAccount.trackInitEvent(true, hasCrash, crashMsg);
    }

    private static void tryInitGoogleLogin(String googleAppId) {
        LogHelper.v("Try to int GoogleLogin");

        boolean hasCrash = false;
        String crashMsg = "";

        if (!_enableAccountTypeSet.contains(ESDKAccountType.Google)) {
            LogHelper.v("GoogleLogin is disabled,cancel init");
            GoogleAuthHelper.trackInitEvent(false, false, "");
            return;
        }

        try {
            // The check for a null or empty googleAppId lives in GoogleAuthHelper's init sequence,
            // not here.
            GoogleAuthHelper.init(googleAppId, _loginCallback);
        } catch (Exception e) {
            hasCrash = true;
            crashMsg = e.getMessage();
            LogHelper.e(crashMsg);
        }
        GoogleAuthHelper.trackInitEvent(true, hasCrash, crashMsg);
    }

    public static void login(int accountType) {
        // Login results do not come back from this method; they arrive through _loginCallback,
        // later for Facebook and Google and synchronously for guest.
        if (!_enableAccountTypeSet.contains(accountType)) {
            LogHelper.v(String.format("AccountType[%s] is not enable!", ESDKAccountType.getName(accountType)));
            return;
        }
        switch (accountType) {
            case ESDKAccountType.Guest:
                LogHelper.v("Try to Login Guest");
                GuestAccount.login();

                break;

            case ESDKAccountType.Google:
                LogHelper.v("Try to Login Google");
                GoogleAuthHelper.login();

                break;

            case ESDKAccountType.Facebook:
                LogHelper.v("Try to Login Facebook");
                FacebookHelper.login();

                break;

            default:
                LogHelper.v(String.format("AccountType[%s] is not enable!", ESDKAccountType.getName(accountType)));
                break;
        }
    }

    public static String getUserId() {
        // The set can never hold 0, because a mask ANDed with 0 is never above 0, so before any
        // login and after logout this returns null.
        if (!_enableAccountTypeSet.contains(_currentAccountType)) {
            LogHelper.v(String.format("Current accountType[%s] is not enable!", ESDKAccountType.getName(_currentAccountType)));
            return null;
        }
        String userId;
        // Each branch queries the provider at call time; nothing is cached here.
        switch (_currentAccountType) {
            case ESDKAccountType.Guest:
                LogHelper.v("Try to get Guest userId");

                userId = GuestAccount.getUserId();
                LogHelper.v(String.format("Guest userId is %s", userId));
                return userId;

            case ESDKAccountType.Google:
                LogHelper.v("Try to get Google userId");
                userId = GoogleAuthHelper.getUserId();
                LogHelper.v(String.format("Google userId is %s", userId));
                return userId;

            case ESDKAccountType.Facebook:
                LogHelper.v("Try to get Facebook userId");
                userId = FacebookHelper.getUserId();
                LogHelper.v(String.format("Facebook userId is %s", userId));
                return userId;

            default:
                LogHelper.v(String.format("Current accountType[%s] is not enable!", ESDKAccountType.getName(_currentAccountType)));
                return null;
        }
    }

    public static String getToken() {
        if (!_enableAccountTypeSet.contains(_currentAccountType)) {
            LogHelper.v(String.format("Current accountType[%s] is not enable!", ESDKAccountType.getName(_currentAccountType)));
            return null;
        }
        String token;
        switch (_currentAccountType) {
            case ESDKAccountType.Guest:
                LogHelper.v("Try to get Guest token");

                token = GuestAccount.getToken();
                LogHelper.v(String.format("Guest token is %s", maskToken(token)));
                return token;

            case ESDKAccountType.Google:
                LogHelper.v("Try to get Google token");
                token = GoogleAuthHelper.getToken();
                LogHelper.v(String.format("Google token is %s", maskToken(token)));
                return token;

            case ESDKAccountType.Facebook:
                LogHelper.v("Try to get Facebook token");
                token = FacebookHelper.getToken();
                LogHelper.v(String.format("Facebook token is %s", maskToken(token)));
                return token;

            default:
                LogHelper.v(String.format("Current accountType[%s] is not enable!", ESDKAccountType.getName(_currentAccountType)));
                return null;
        }
    }

    // Keeps tokens out of the log; only shows whether one is present.
    private static String maskToken(String token) {
        return token == null ? null : "***";
    }

    public static void logout() {
        // Nothing happens, and the current type is kept, when no enabled provider is current.
        if (!_enableAccountTypeSet.contains(_currentAccountType)) {
            return;
        }

        switch (_currentAccountType) {
            case ESDKAccountType.Guest:
                GuestAccount.logout();

                break;

            case ESDKAccountType.Google:
                GoogleAuthHelper.logout();

                break;

            case ESDKAccountType.Facebook:
                FacebookHelper.logout();

                break;
        }
        // Reset after the provider's logout so the getters return null until the next successful
        // login.
        _currentAccountType = 0;
    }

    public static int getCurrentAccountType() {
        return _currentAccountType;
    }

    // Bit flags: 1 = Facebook, 2 = Google, 4 = Guest
    private static Set<Integer> getEnableTypeSet(int enableTypeValue) {
        // A type is added when its bit is set in the mask; with the values above, 5 (1 | 4) gives
        // Facebook and Guest, 0 gives an empty set, and bits other than these three are ignored.
        Set<Integer> typeSet = new HashSet<>();
        if ((enableTypeValue & ESDKAccountType.Facebook) > 0) {
            typeSet.add(ESDKAccountType.Facebook);
        }
        if ((enableTypeValue & ESDKAccountType.Google) > 0) {
            typeSet.add(ESDKAccountType.Google);
        }
        if ((enableTypeValue & ESDKAccountType.Guest) > 0) {
            typeSet.add(ESDKAccountType.Guest);
        }

        return typeSet;
    }
}
