/*
 * Wraps Google Sign-In for the account layer. init, run as a guarded step sequence, hooks activity
 * results and builds a sign-in client that asks for an ID token for the given web client ID; login
 * reuses a still-valid signed-in account or starts the sign-in activity under _requestCode. The
 * hooked result is parsed by handleSignInResult and mapped to success, cancel or fail on the
 * IAccountLogin stored at init, while getUserId and getToken read the last signed-in account
 * afresh. login also logs the app's signing certificates and their digests.
 */
package com.cysavo.core.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.cysavo.api.API;
import com.cysavo.api.sdkenum.ESDKAccountType;
import com.cysavo.core.callback.ICallback0_3;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.unity.UnityHelper;
import com.cysavo.core.util.SequenceHelper;
import com.cysavo.core.util.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class GoogleAuthHelper
{
	private static boolean _isInit;
	private static IAccountLogin _loginCallback;
	/**
	 * Request code shared by login's startActivityForResult and the result hook; a result with any
	 * other code is ignored.
	 */
	private static int _requestCode = 1000;
	/**
	 * Set only by the last init step; login and logout use it.
	 */
	private static GoogleSignInClient _mGoogleSignInClient;
	private static GoogleSignInOptions _gso;
	private static int _accountType = ESDKAccountType.Google;

	public static void init(String googleAppId, IAccountLogin loginCallback)
	{
		LogHelper.v("Google WebClientId is " + googleAppId);

		// _isInit is set by the first successful finish and stays set, so a later init stops at the
		// first step; trackInitEvent reports it.
		SequenceHelper.sequence()
				.start("[Start init >> GoogleAuthHelper]")

				.append(() -> !_isInit, "GoogleAuthHelper has init!")

				.append(() -> !Util.isNullOrEmpty(googleAppId), "GoogleAppId is null or empty")

				.append(() ->
					UnityHelper.registerLifecycleCallback_OnActivityResult(new ICallback0_3()
					{
						@Override
						public void invoke(Object requestCode, Object resultCode, Object data)
						{
							LogHelper.v("onActivityResult");
							// The hook receives every activity result, so it filters on
							// _requestCode before treating the intent as a sign-in result.
							int intRequestCode = (int) requestCode;
							Intent intent = (Intent) data;
							if (intRequestCode == _requestCode)
							{
								LogHelper.v("Is Google login");
								Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
								GoogleAuthHelper.handleSignInResult(task);
							}
						}
					})
				)

				.append(() ->
				{
					_loginCallback = loginCallback;

					// Request an ID token for the given web client ID on top of the default sign-in.
					_gso = new GoogleSignInOptions
							.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestIdToken(googleAppId)
							.build();

					// Build a GoogleSignInClient with the options specified by _gso.
					_mGoogleSignInClient = GoogleSignIn.getClient(UnityHelper.getCurrentActivity(), _gso);
				})

				.finish(success ->
				{
					_isInit |= success;
					LogHelper.v(String.format("Init %s!", success ? "success" : "fail"));
					LogHelper.v(String.format("[Finish init >> GoogleAuthHelper]"));
				})
				.run();
	}

	public static void login()
	{
		// Runs on every login call and only writes to the log.
		checkAppSignature(UnityHelper.getCurrentActivity());

		GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(UnityHelper.getCurrentActivity());

		// A cached, unexpired account short-circuits to success without UI; otherwise the sign-in
		// activity is started and the result arrives later through the hook.
		if ((lastSignedInAccount != null) && (!lastSignedInAccount.isExpired()))
		{
			LogHelper.v("Has signed in Google");
			String user_message = String.format("UserId:%s\ntoken:%s\ncode:%s",lastSignedInAccount.getId(),
					maskSecret(lastSignedInAccount.getIdToken()),
					maskSecret(lastSignedInAccount.getServerAuthCode()));
			LogHelper.v(user_message);
			triggerLoginSuccess();
			return;
		} else
		{
			LogHelper.v("Start launch google login follow");
			UnityHelper.startActivityForResult(_mGoogleSignInClient.getSignInIntent(), _requestCode);
		}
	}
	public static void checkAppSignature(Context context) {
       try {
               PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
               // One set of log lines per signing certificate reported by the package manager.
               for (Signature signature : packageInfo.signatures) {
                       byte[] signatureBytes = signature.toByteArray();
                       LogHelper.i("Google签名的字节数组: " + bytesToHexString(signatureBytes));
                       LogHelper.i("Google签名的指纹SHA-256: " + hashSignature(signatureBytes, "SHA-256"));
                       LogHelper.i("Google签名的指纹MD5: " + hashSignature(signatureBytes, "MD5"));
					   LogHelper.i("Google签名的指纹SHA1: " + hashSignature(signatureBytes, "SHA1"));
               }
       } catch (PackageManager.NameNotFoundException e) {
            LogHelper.i("Google签名 未找到包！");
       } catch (NoSuchAlgorithmException e) {
               LogHelper.i("Google签名 未找到算法! ");
       }
	}
	private static String hashSignature(byte[] signatureBytes, String algorithm) throws NoSuchAlgorithmException {
	       // Digest length depends on the algorithm: SHA-256 gives 32 bytes, so 64 hex characters;
	       // MD5 gives 16 bytes, 32 characters; SHA1 gives 20 bytes, 40.
	       MessageDigest md = MessageDigest.getInstance(algorithm);
	       md.update(signatureBytes);
	       return bytesToHexString(md.digest());
	}
	private static String bytesToHexString(byte[] bytes) {
	       StringBuilder sb = new StringBuilder();
	       for (byte b : bytes) {
               // %02x renders each byte as two hex digits, treating it as unsigned, e.g. byte -1
               // becomes "ff" and 10 becomes "0a".
               sb.append(String.format("%02x", b));
            }
		return sb.toString().toLowerCase();
	}

	// Keeps tokens and auth codes out of the log; only shows whether one is present.
	private static String maskSecret(String secret)
	{
		return secret == null ? null : "***";
	}

	public static String getUserId()
	{
		// Null when no account has signed in; no expiry check is done here, unlike login.
		GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(UnityHelper.getCurrentActivity());

		if (lastSignedInAccount == null)
		{
			LogHelper.v("Google account does not login!");
			return null;
		}
		return lastSignedInAccount.getId();
	}

	public static String getToken()
	{
		GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(UnityHelper.getCurrentActivity());

		if (lastSignedInAccount == null)
		{
			LogHelper.v("Google account does not login!");
			return null;
		}
		// The ID token is present because init requested one via requestIdToken.
		return lastSignedInAccount.getIdToken();
	}

	private static void triggerLoginSuccess()
	{
		// Reads the last signed-in account again instead of taking the account from the task, so
		// success reports whatever Google Sign-In has cached at that point.
		GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(UnityHelper.getCurrentActivity());
		String userId = lastSignedInAccount.getId();
		String token = lastSignedInAccount.getIdToken();
		if (_loginCallback != null)
		{
			_loginCallback.success(_accountType, userId, token);
		}
	}

	private static void triggerLoginFail(String failMessage)
	{
		if (_loginCallback != null)
		{
			_loginCallback.fail(_accountType, failMessage);
		}
	}

	private static void triggerLoginCancel()
	{
		if (_loginCallback != null)
		{
			_loginCallback.cancel(_accountType);
		}
	}

	private static void handleSignInResult(Task<GoogleSignInAccount> completedTask)
	{
		try
		{
			// getResult throws the ApiException the task failed with, which the catch maps to
			// cancel or fail.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			String user_message = String.format("UserId:%s\ntoken:%s\ncode:%s",account.getId(),
					maskSecret(account.getIdToken()),
					maskSecret(account.getServerAuthCode()));
			LogHelper.v(user_message);

			triggerLoginSuccess();
		}
		catch (ApiException e)
		{
			// The ApiException status code indicates the detailed failure reason.
			String user_message = String.format("signInResult:failed code=%s\nmessage:%s", e.getStatusCode(), e.getStatusMessage());
			LogHelper.v(user_message);
			// 12501: sign-in cancelled by the user
			if(e.getStatusCode() == 12501)
			{
				triggerLoginCancel();
			}
			else
			{
				// The fail message is the same status text that was just logged.
				triggerLoginFail(user_message);
			}
		}
	}

	public static void logout()
	{
		// The returned Task is not observed, so sign-out completion and errors are not reported.
		_mGoogleSignInClient.signOut();
	}

	/**
	 * isInitialized is _isInit at call time; JSON or tracking errors are logged and swallowed.
	 */
	public static void trackInitEvent(boolean isEnabled, boolean hasCrash, String crashInfo)
	{
		try
		{
			JSONObject json_info = new JSONObject();

			json_info.put("isEnabled", isEnabled);
			json_info.put("isInitialized", _isInit);

			json_info.put("hasCrash", hasCrash);

			json_info.put("crashInfo", crashInfo);

			API.Track("init_googleLogin", json_info);
		}
		catch (Exception e)
		{
			LogHelper.e(e.getMessage());
		}
	}
}
