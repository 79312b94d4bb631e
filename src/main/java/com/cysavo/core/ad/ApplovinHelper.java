/*
 * Wraps AppLovin MAX rewarded video ads in a single static instance. `init` applies the privacy
 * flags and starts the SDK asynchronously. When the SDK reports it is ready, the callback marks
 * the helper initialized, reports that to tracking and the listener, then creates the rewarded ad
 * and starts loading it. Failed loads are retried with an exponential delay on a Handler. Every
 * SDK callback goes through one adapter into the `_on` methods, which pass ad data as JSON to the
 * lifecycle listener. `_show` uses the ad object, which exists only after initialization finishes;
 * the showing and revenue flags then decide whether the display callback hears success or failure.
 */
package com.cysavo.core.ad;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.cysavo.api.API;
import com.cysavo.api.sdkdata.DSDKAdCfg;
import com.cysavo.api.sdkdata.DSDKAdErrorInfo;
import com.cysavo.api.sdkdata.DSDKAdInfo;
import com.cysavo.api.sdkinterface.ISDKAdDisplayCallback;
import com.cysavo.api.sdkinterface.ISDKAdLifecycleListener;
import com.cysavo.core.callback.ICallback0_0;
import com.cysavo.core.log.EFuncModLoggerType;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.unity.UnityHelper;
import com.cysavo.core.unity.UnityMsgHelper;
import com.cysavo.core.util.GsonHelper;
import com.cysavo.core.util.Util;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ApplovinHelper {
    /**
     * Created eagerly when the class loads; every public static entry point delegates to this one
     * object, so all state below is shared process-wide.
     */
    private static ApplovinHelper instance = new ApplovinHelper();
    public static void init(DSDKAdCfg config) {instance._init(config);}
    public static void show() {instance._show();}
    public static void showMediationDebugger(){instance.getInstance().showMediationDebugger();}
    public static void setListener(ISDKAdLifecycleListener listener) {instance._setListener(listener);}
    public static void setCallback(ISDKAdDisplayCallback callback) {instance._setCallback(callback);}
    /**
     * Stays null until `init` has stored the configured unit id.
     */
    public static String getApplovinAdId(){return instance._adUnitId;}

    private MaxRewardedAd _rewardedAd;
    private String _adUnitId;
    /**
     * Counts load attempts since the last successful load; `_onAdLoaded` sets it back to 0, and
     * `loadRewardAd` wraps it to 0 once it passes `_retryAttemptLimit`.
     */
    private int _retryAttempt;
    /**
     * With a limit of 6, the retry delays run 1, 2, 4, 8, 16 and 32 seconds before the cycle
     * starts again with an immediate load.
     */
    private int _retryAttemptLimit = 6;
    private ISDKAdLifecycleListener _listener;
    private ISDKAdDisplayCallback _adCallback;
    /**
     * Stops a second `showAd` while one is in progress; only `_onAdHidden` and
     * `_onAdDisplayFailed` clear it.
     */
    private boolean _isShowing=false;
    /**
     * Set only when a revenue-paid event arrives, then read when the ad closes to choose between
     * ShowSuccess and ShowFail.
     */
    private boolean _isDisplayedSuccess=false;
    /**
     * Set only inside the SDK initialization callback and reported by `trackInitEvent`.
     */
    private boolean _hasInit = false;

    private void _setListener(ISDKAdLifecycleListener listener) {
       _listener = listener;
    }

    public void _setCallback(ISDKAdDisplayCallback callback) {
        _adCallback = callback;
    }

    private void _show() {
        // A call made while an ad is already showing does nothing at all, and no callback fires
        // for it.
        if(!_isShowing){
            if (_rewardedAd.isReady()){
                _isShowing=true;
                _rewardedAd.showAd();
            }
            else {
                LogHelper.v("RewardedAd is not ready!");
                // The not-ready path reports code 200 to Unity and ShowFail to the callback but
                // starts no load itself; loading goes on through the retry cycle.
                UnityMsgHelper.sendMsg_SDK2C_Ad_ErrorCode(200, "Ad is not ready!");
                if(_adCallback != null){_adCallback.ShowFail(_adUnitId);}
            }
        }
    }
    private void _init(DSDKAdCfg config) {
        LogHelper.v(String.format("[Start Init >> %s]","ApplovinHelper"));
        // Mediation provider and privacy flags are set before `initializeSdk`, so they are already
        // in place when the SDK starts.
        getInstance().setMediationProvider( "max" );
        AppLovinPrivacySettings.setHasUserConsent( config.hasUserConsent, UnityHelper.getCurrentActivity());
        AppLovinPrivacySettings.setIsAgeRestrictedUser( config.isAgeRestrictedUser, UnityHelper.getCurrentActivity()  );
        AppLovinPrivacySettings.setDoNotSell( config.doNotSell, UnityHelper.getCurrentActivity() );

        // Stored before initialization because the init callback builds the rewarded ad from this
        // id.
        _adUnitId = config.adUnitId;
        // Initialization is asynchronous, so the "Finish Init" log below can print before this
        // callback runs.
        AppLovinSdk.initializeSdk( UnityHelper.getCurrentActivity(), new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // AppLovin SDK is initialized, start loading ads
                LogHelper.v(String.format("ApplovinHelper init success!"));
                _hasInit = true;
                trackInitEvent( false, "" );

                // Each time Ad-module logging is toggled, this updates the SDK's verbose logging
                // to match `LogHelper.isEnable()`.
                LogHelper.setListener(EFuncModLoggerType.Ad, new ICallback0_0() {
                    @Override
                    public void invoke() {
                        getInstance().getSettings().setVerboseLogging( LogHelper.isEnable() );
                    }
                });

                if(_listener != null){
                    // A listener exception is caught here so that `createRewardedAd` still runs.
                    try{
                      _listener.OnInitSuccess();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                createRewardedAd();
            }
        } );
        LogHelper.v(String.format("[Finish Init >> %s]","ApplovinHelper"));
    }

    private void createRewardedAd()
    {
        // The same `applovinListener` object is registered for display, revenue and request
        // events.
        _rewardedAd = MaxRewardedAd.getInstance( _adUnitId, (Activity) UnityHelper.getCurrentActivity());
        _rewardedAd.setListener( applovinListener );
        _rewardedAd.setRevenueListener( applovinListener );
        _rewardedAd.setRequestListener( applovinListener );
        loadRewardAd();
    }
    private void loadRewardAd()
    {
        LogHelper.v(String.format("Try to loadRewardAd,adUnitId:%s,retryAttempt:[%s/%s]", _adUnitId,_retryAttempt,_retryAttemptLimit));
        // The first attempt loads at once; attempt n waits 2^(n-1) seconds. For example, with
        // `_retryAttempt` at 3 the wait is 4000 ms. At 6 the wait is 32000 ms, and the increment
        // to 7 then wraps the counter to 0.
        if(_retryAttempt == 0){
            _rewardedAd.loadAd();
        }else {
            long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, _retryAttempt - 1 ) );
            LogHelper.v(String.format("DelayMillis:%s", delayMillis));
            // Removing any queued task first keeps at most one delayed load pending.
            _handler.removeCallbacks(_loadAdTask);
            _handler.postDelayed( _loadAdTask, delayMillis );
        }
        _retryAttempt++;
        if(_retryAttempt > _retryAttemptLimit){_retryAttempt = 0;}
    }
    /**
     * Built during static initialization without an explicit Looper, so it posts to the Looper of
     * the thread that first loads this class.
     */
    private Handler _handler = new Handler();
    private Runnable _loadAdTask = new Runnable() {
        @Override
        public void run() {
            _rewardedAd.loadAd();
        }
    };
    /**
     * Adapter that forwards each SDK callback unchanged to the matching `_on` method below.
     */
    private IApplovinListener applovinListener = new IApplovinListener(){

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            _onUserRewarded(maxAd,maxReward);
        }

        @Override
        public void onRewardedVideoStarted(MaxAd maxAd) {
            _onRewardedVideoStarted(maxAd);
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd maxAd) {
            _onRewardedVideoCompleted(maxAd);
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            _onAdLoaded(maxAd);
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            _onAdDisplayed(maxAd);
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            _onAdHidden(maxAd);
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            _onAdClicked(maxAd);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            _onAdLoadFailed(adUnitId,maxError);
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            _onAdDisplayFailed(maxAd,maxError);
        }

        @Override
        public void onAdRequestStarted(String adUnitId) {
            _onAdRequestStarted(adUnitId);
        }

        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            _onAdRevenuePaid(maxAd);
        }
    };
    private AppLovinSdk getInstance(){
        return AppLovinSdk.getInstance( UnityHelper.getCurrentActivity());
    }
    /**
     * Accepts null for either argument: a null ad leaves the ad fields at their defaults, and a
     * null reward leaves the reward fields at theirs. The country code comes from the SDK
     * configuration, not from the ad.
     */
    private DSDKAdInfo makeAdInfo(MaxAd ad,MaxReward reward){
        DSDKAdInfo ret = new DSDKAdInfo();
        if(ad != null){
            ret.revenueInUSD = ad.getRevenue();
            ret.revenuePrecision =  ad.getRevenuePrecision();
            ret.countryCode =  getInstance().getConfiguration().getCountryCode();
            ret.networkName = ad.getNetworkName();
            ret.maxAdUnitId = ad.getAdUnitId();
            ret.adFormat = ad.getFormat().toString();
            ret.placement = ad.getPlacement();
            ret.networkPlacement = ad.getNetworkPlacement();
        }
        if(reward != null){
            ret.rewardLabel = reward.getLabel();
            ret.rewardAmount = reward.getAmount();
        }
        return ret;
    }
    /**
     * Used for display failures, where a MaxAd exists, so the full ad info is copied in.
     */
    private DSDKAdErrorInfo makeErrorInfo(MaxAd ad,MaxError error){
        DSDKAdErrorInfo ret = new DSDKAdErrorInfo();
        ret.adInfo = makeAdInfo(ad,null);

        if(error != null){
            ret.maxErrorCode = error.getCode();
            ret.errorMessage = error.getMessage();
            ret.mediatedNetworkErrorCode = error.getMediatedNetworkErrorCode();
            ret.mediatedNetworkErrorMessage = error.getMediatedNetworkErrorMessage();
        }
        return ret;
    }
    /**
     * A failed load has no MaxAd, so only the unit id is written into the error's adInfo instead
     * of building one with `makeAdInfo`.
     */
    private DSDKAdErrorInfo makeErrorInfo(String adUnitId, MaxError error){
        DSDKAdErrorInfo ret = new DSDKAdErrorInfo();
        ret.adInfo.maxAdUnitId = adUnitId;

        if(error != null){
            ret.maxErrorCode = error.getCode();
            ret.errorMessage = error.getMessage();
            ret.mediatedNetworkErrorCode = error.getMediatedNetworkErrorCode();
            ret.mediatedNetworkErrorMessage = error.getMediatedNetworkErrorMessage();
        }
        return ret;
    }

    public void _onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        LogHelper.v("onUserRewarded");
        if(_listener != null){
            DSDKAdInfo info = makeAdInfo(maxAd,maxReward);
            _listener.OnUserRewarded( GsonHelper.obj2Json( info ) );
        }
    }
    public void _onRewardedVideoStarted(MaxAd maxAd) {
        LogHelper.v("onRewardedVideoStarted");
    }
    public void _onRewardedVideoCompleted(MaxAd maxAd) {
        LogHelper.v("onRewardedVideoCompleted");

    }
    public void _onAdLoaded(MaxAd maxAd) {
        LogHelper.v("onAdLoaded");
        // A successful load resets the backoff, so the next failure retries immediately.
        _retryAttempt = 0;

        if(_listener != null){
            DSDKAdInfo adInfo = makeAdInfo(maxAd,null);
            _listener.OnAdLoaded(GsonHelper.obj2Json( adInfo ));
        }
    }
    public void _onAdDisplayed(MaxAd maxAd) {
        LogHelper.v("onAdDisplayed");
        if(_listener != null){
            DSDKAdInfo adInfo = makeAdInfo(maxAd,null);
            _listener.OnAdDisplayed(GsonHelper.obj2Json( adInfo ));
        }
    }
    public void _onAdHidden(MaxAd maxAd) {
        LogHelper.v("onAdHidden");
        // Serialized even when there is no listener, because the display callback below also
        // receives this JSON.
        DSDKAdInfo adInfo = makeAdInfo(maxAd,null);
        String info = GsonHelper.obj2Json( adInfo );
        if(_listener != null){
            try{
                _listener.OnAdHidden(info);
            }catch (Exception e){e.printStackTrace();}
        }

        if(_adCallback != null){
            // Success depends on whether a revenue-paid event arrived during this show, not on the
            // reward callback. Closing an ad that paid no revenue reports ShowFail.
            if(_isDisplayedSuccess){
               if(Util.isNullOrEmpty(info)){info = "";}
               _adCallback.ShowSuccess(info);
            }else{
                _adCallback.ShowFail(_adUnitId);
            }
        }
        // Flags are reset only after the callbacks have run, then a fresh ad is requested for the
        // next show.
        _isShowing = false;
        _isDisplayedSuccess = false;

        loadRewardAd();
    }
    public void _onAdClicked(MaxAd maxAd) {
        LogHelper.v("onAdClicked");
        if(_listener != null){
            DSDKAdInfo adInfo = makeAdInfo(maxAd,null);
            _listener.OnAdClicked(GsonHelper.obj2Json( adInfo ));
        }
    }
    public void _onAdLoadFailed(String adUnitId, MaxError maxError) {
        LogHelper.v("onAdLoadFailed");
        if(_listener != null){
            try {
                DSDKAdErrorInfo errorInfo = makeErrorInfo(adUnitId, maxError);
                _listener.OnAdLoadFailed( GsonHelper.obj2Json( errorInfo ) );
            }catch (Exception e){e.printStackTrace();}
        }

        // Every load failure moves the retry counter on and schedules the next attempt.
        loadRewardAd();
    }
    public void _onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        LogHelper.v("onAdDisplayFailed");
        if(_listener != null){
            try {
                DSDKAdErrorInfo errorInfo = makeErrorInfo(maxAd,maxError);
                _listener.OnAdDisplayFailed( GsonHelper.obj2Json( errorInfo ) );
            }catch (Exception e){e.printStackTrace();}
        }
        // A display failure always reports ShowFail, clears the flags and starts a new load, the
        // same as closing an ad without revenue.
        if(_adCallback != null){_adCallback.ShowFail(_adUnitId);}
        _isShowing=false;
        _isDisplayedSuccess = false;
        loadRewardAd();
    }
    public void _onAdRevenuePaid(MaxAd maxAd) {

        DSDKAdInfo adInfo = makeAdInfo(maxAd,null);
        LogHelper.v(String.format("onAdRevenuePaid,adInfo:%s",GsonHelper.obj2Json( adInfo )));
        if(_listener != null){_listener.OnAdRevenuePaid(GsonHelper.obj2Json( adInfo ));}
        // The only place that marks the current show as successful.
        _isDisplayedSuccess = true;
    }
    public void _onAdRequestStarted(String  adUnitId) {
        LogHelper.v(String.format("onAdRequestStarted,adUnitId:%s",adUnitId));
        if(_listener != null){_listener.OnAdRequestStarted(adUnitId);}
    }


    /**
     * Static, so it reads the flag through `instance`. The init callback calls it with false and
     * an empty crash string. JSON or tracking exceptions are logged, not thrown.
     */
    public static void trackInitEvent(boolean hasCrash, String crashInfo){
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("isInitialized", instance._hasInit);
            eventData.put("hasCrash", hasCrash);
            eventData.put("crashInfo", crashInfo);

            API.Track("init_applovin", eventData);
        }catch (Exception e){
            LogHelper.e(e.getMessage());
        }
    }
}
