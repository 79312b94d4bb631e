/*
 * Serves as the static bridge between a Unity game and the SDK. Init parses a JSON config, stores
 * it in _sdkConfig and brings the modules up one after another. Most public methods forward
 * directly to API or to a helper class. Login, ShowAd and SetDynamicSuperProperties keep the
 * caller's object in a static field and register an inner adapter with API, and the adapter reads
 * that field when it fires. Login success, ad revenue and SDK-confirmed purchases are also
 * reported to AppsFlyerHelper. Install-referrer data from GPIRHelper and MIRHelper is tracked as
 * events and written as user properties.
 */
package com.cysavo.casual;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import com.cysavo.api.API;
import com.cysavo.api.sdkdata.DSDKAccountCfg;
import com.cysavo.api.sdkdata.DSDKAdCfg;
import com.cysavo.api.sdkdata.DSDKAdInfo;
import com.cysavo.api.sdkdata.DSDKAnalyticsCfg;
import com.cysavo.api.sdkdata.DSDKBillingCfg;
import com.cysavo.api.sdkdata.DSDKLogCfg;
import com.cysavo.api.sdkdata.DSDKOrderInfo;
import com.cysavo.api.sdkdata.DSDKProductInfo;
import com.cysavo.api.sdkdata.DSDKUnityCfg;
import com.cysavo.api.sdkinterface.ISDKAdDisplayCallback;
import com.cysavo.api.sdkinterface.ISDKAdLifecycleListener;
import com.cysavo.api.sdkinterface.ISDKPurchaseFollowListener;
import com.cysavo.core.account.AccountManager;
import com.cysavo.core.ad.ApplovinHelper;
import com.cysavo.core.adjust.GPIR.GPIRData;
import com.cysavo.core.adjust.GPIR.GPIRHelper;
import com.cysavo.core.adjust.GPIR.IGPIRListener;
import com.cysavo.core.adjust.MIR.IMIRListener;
import com.cysavo.core.adjust.MIR.MIRData;
import com.cysavo.core.adjust.MIR.MIRHelper;
import com.cysavo.core.analytics.ThinkingDataHelper;
import com.cysavo.core.appsflyer.AppsFlyerHelper;
import com.cysavo.core.billing.GoogleBillingHelper;
import com.cysavo.core.callback.ICallback0_0;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.os.OSHelper;
import com.cysavo.core.review.GoogleReviewHelper;
import com.cysavo.core.review.IReviewListener;
import com.cysavo.core.unity.UnityHelper;
import com.cysavo.core.unity.UnityMsgHelper;
import com.cysavo.core.util.ESystemType;
import com.cysavo.core.util.GsonHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Every member is static, and the four static fields are overwritten by later calls, so only one
 * login listener, ad listener, config and super-property getter is in effect at any time.
 */
public class api {
    
    /**
     * Set on every Login call. The adapter registered with API reads this field when a result
     * arrives, so a result goes to whichever listener was stored most recently.
     */
    private static ISDKLoginListener _loginListener;//登录监听器
    
    /**
     * Read by the display-callback adapter from _ShowAd when a show result arrives. While it is
     * null, ShowFail and ShowSuccess are dropped.
     */
    private static ISDKAdListener _adListener;//广告监听器
    
    /**
     * Assigned only after parsing succeeds in _Init. The login-success adapter checks it for null
     * before logging the login to AppsFlyer, so logins that complete before Init skip that
     * logging.
     */
    private static SDKConfig _sdkConfig;//SDK配置
    
    //动态超级属性构造器
    private static ISDKDynamicSuperPropertyGetter _dynamicSuperPropertyGetter;
    
    
    
    
    ///=======================
    ///初始化
    ///=======================
    //初始化SDK
    public static void Init(String sdkConfigJson) throws Exception {
        // Modules start in a fixed order: log, Unity, analytics, AppsFlyer, install-referrer
        // attribution (GPIR, MIR), account, billing, ad, review. Analytics must come before
        // billing, whose init result is sent with Track. Most module failures are only logged, so a
        // null config and the unguarded AppsFlyer and review setup are the only ways out of here by
        // exception.
        _Init(sdkConfigJson);
    }
    
    
    
    ///===========================
    ///SDK API
    ///===========================
    //设置该玩家的游戏账号
    public static void SetGamePlayerId(String gameAccount) {
        // Besides setting the analytics login identity, this also enables third-party sharing on
        // the analytics SDK each time it is called.
        _SetGamePlayerId(gameAccount);
    }
    
    //获取时区偏移量
    public static double GetTimeZone() {
        // Double.parseDouble throws NumberFormatException for non-numeric text and
        // NullPointerException for null, so this relies on the preset property returning a numeric
        // string.
        return Double.parseDouble(API.GetPresetPropertyValue(ESDKPresetProperty.Double_Zone_Offset));
    }
    
    //获取Device Id
    public static String GetDeviceId() {
        return API.GetDeviceId();
    }
    
    //获取当前账户的登录方式
    public static int GetCurrentAccountType() {
        return API.GetCurrentAccountType();
    }
    
    //获取用户AccountID
    public static String GetUserId() {
        return API.GetUserId();
    }
    
    //获取用户登录Token
    public static String GetToken() {
        return API.GetToken();
    }
    
    //获取用户DistinctId
    public static String GetDistinctId() {
        return API.GetDistinctId();
    }
    
    //获取Google Play国家代码
    public static String GetGooglePlayCountryCode() {
        return GoogleBillingHelper.getGooglePlayCountryCode();
    }
    
    //获取本地区域
    public static String GetLocalRegion() {
        return API.GetLocalRegion();
    }
    
    //获取Applovin的广告Id
    public static String GetApplovinAdId() {
        return API.GetApplovinAdId();
    }
    
    //获取当前运行时的内存
    public static float GetRuntimeMemory() {
        return API.GetRuntimeMemory();
    }
    
    //获取内置属性值
    public static String GetPresetPropertyValue(int presetPropertyType) {
        return API.GetPresetPropertyValue(presetPropertyType);
    }
    
    //调用系统Email发送邮件
    public static void SendEmail(String attachmentPath) {
        // Passes the activity Unity currently reports, together with the attachment path, to the
        // OS helper.
        OSHelper.sendEmail((Activity) UnityHelper.getCurrentActivity(), attachmentPath);
    }
    
    //执行登出
    public static void Logout() {
        // The analytics identity set by API.LoginAnalytics in _SetGamePlayerId is cleared first,
        // then the account module logs out.
        API.LogoutAnalytics();
        API.Logout();
    }
    
    //执行账号登录
    public static void Login(int forceLoginTypeValue, ISDKLoginListener loginListener) {
        // The listener is stored and the adapter registered before the login request starts, so
        // the result has somewhere to go.
        _Login(forceLoginTypeValue, loginListener);
    }
    
    //查询 ProductDetails
    public static void QueryProductDetails(String productIds) {
        API.QueryProductDetails(productIds);
    }
    
    //发起购买
    public static void Purchase(String productId) {
        // Success is delivered to the purchase listener installed in _InitBilling. There the
        // AppsFlyer IAP event is logged only if SDK order confirmation is allowed at that moment.
        API.Purchase(productId);
    }
    
    //检查订单
    public static void CheckOrders(String orderIds) {
        API.CheckOrders(orderIds);
    }
    
    //执行拉取近期订单
    public static void UpdateRecentPurchase() {
        // The same call is also registered on every onResume in _InitBilling, so recent purchases
        // are refreshed on resume without the game calling this.
        API.UpdateRecentPurchase();
    }
    
    //设置是否允许sdk主动确认订单
    public static void SetAllowSDKConfirmOrder(boolean allow) {
        // purchaseSuccess reads this flag when it fires, so changing it after Init also changes
        // whether AppsFlyer IAP events are logged. Its first value comes from
        // enableSdkConfirmOrder and is set during _InitBilling.
        GoogleBillingHelper.setAllowSDKConfirmOrder(allow);
    }
    
    //获取 是否允许sdk主动确认订单
    public static boolean GetAllowSDKConfirmOrder() {
        return GoogleBillingHelper.getAllowSDKConfirmOrder();
    }
    
    //仅设置一次属性
    public static void UserSetOnce(String propertiesJson) {
        API.UserSetOnce(propertiesJson);
    }
    
    //设置属性(覆盖原属性)
    public static void UserSet(String propertiesJson) {
        API.UserSet(propertiesJson);
    }
    
    //设置属性(自增)
    public static void UserAdd(String propertiesJson) {
        API.UserAdd(propertiesJson);
    }
    
    //设置动态超级属性构造器
    public static void SetDynamicSuperProperties(ISDKDynamicSuperPropertyGetter propertyGetter) {
        // Only the latest getter is kept. Passing null makes the registered adapter return null
        // instead of a JSON string.
        _SetDynamicSuperProperties(propertyGetter);
    }
    
    //发送一个事件
    public static void Track(String eventName, String propertiesJson) {
        // String overload. _InitAnalytics uses it with an empty properties string for its start-up
        // event.
        API.Track(eventName, propertiesJson);
    }
    
    //发送一个事件
    public static void Track(String eventName, JSONObject eventProperties) {
        // JSONObject overload, used inside this class for the billing-init, GPIR and MIR events.
        API.Track(eventName, eventProperties);
    }
    
    //发送一个首次事件
    public static void TrackFirstEvent(String eventName, String propertiesJson) {
        // The third argument of API.TrackFirstEvent is always passed as null from here.
        API.TrackFirstEvent(eventName, propertiesJson, null);
    }
    
    //发送一个异常事件
    public static void TrackException(String propertiesJson) {
        API.TrackException(propertiesJson);
    }
    

    //事件计时
    public static void TimeEvent(String eventName) {
        API.TimeEvent(eventName);
    }
    
    //校准时间
    public static void CalibrateTime(long time) {
        API.CalibrateTime(time);
    }
    
    //开启自动打点
    public static void EnableAutoTrack() {
        // _InitAnalytics already calls this during Init, so calling it again repeats the same
        // enableAutoTrack request.
        _EnableAutoTrack();
    }
    
    //展示广告
    public static void ShowAd(ISDKAdListener adListener) {
        // Each call registers both ad adapters again before showing, so the newest listener
        // receives the result.
        _ShowAd(adListener);
    }
    
    
    
    //获取Google Advertising Id
    public static String GetGAID() {
        // Read from AppsFlyerHelper rather than API.
        return AppsFlyerHelper.getGAID();
    }
    
    public static String GetAFID() {
        return AppsFlyerHelper.getAFID();
    }
    
    public static void Vibrate(long milliseconds) {
        // The duration in milliseconds is passed through unchanged.
        API.Vibrate(milliseconds);
    }
    
    
    ///========================
    ///应用内评论
    ///========================
    public static void LaunchReviewFlow() {
        // Completion is sent to Unity by the review listener that _InitReview installs.
        GoogleReviewHelper.launchReviewFlow((Activity) UnityHelper.getCurrentActivity());
    }
    
    
    
    
    ///=============================================
    ///API实现
    ///=============================================
    //初始化SDK
    private static void _Init(String sdkConfigJson) throws Exception {
        //解析得到sdkConfig
        SDKConfig sdkConfig = GsonHelper.json2Obj(sdkConfigJson, SDKConfig.class);
        
        // json2Obj yields null when the JSON does not map to SDKConfig. Nothing has been stored
        // yet at this point, so a failed parse leaves any earlier _sdkConfig and all modules
        // untouched.
        if(sdkConfig == null) {
            // The raw input JSON is embedded in the message so the caller can see what failed to
            // parse.
            throw new Exception(String.format("初始化SDK失败！SDK配置数据为null，传入的原始json为：\n%s", sdkConfigJson));
        }
        
        //保存
        _sdkConfig = sdkConfig;
        
        //初始化Log
        _InitLog(sdkConfig);
        //初始化Unity
        _InitUnity(sdkConfig);
        //初始化数数分析
        _InitAnalytics(sdkConfig);
        //初始化AppsFlyerHelper
        _InitAppsFlyer(sdkConfig);
        //记录GPIR、MIR归因信息
        tryLogCustomAdjustInfo();
        //初始化Account
        _InitAccount(sdkConfig);
        //初始化GoogleBilling
        _InitBilling(sdkConfig);
        //初始化Ad
        _InitAd(sdkConfig);
        //初始化Review
        _InitReview(sdkConfig);
    }
    
    /**
     * Runs first so LogHelper is configured before later steps log through it. Its own failure is
     * written with android.util.Log, because LogHelper is the part that failed to set up.
     */
    private static void _InitLog(SDKConfig sdkConfig) {
        try {
            DSDKLogCfg logCfg = new DSDKLogCfg();
            logCfg.enable = sdkConfig.enableLog;
            // Only the enable switch comes from the config. The level is fixed at 0.
            logCfg.logLevel = 0;
            
            // The system type is set before LogHelper.init so that init runs with it in place.
            LogHelper.setSystemType(ESystemType.Unity);//设置日志打印的系统
            LogHelper.init(logCfg);
        }
        catch (Exception e) {
            Log.e("[kaboom-unity]", String.format("Init log crash:\n%s", e.getMessage()));
        }
    }
    
    //初始化Unity
    private static void _InitUnity(SDKConfig sdkConfig) {
        // Copies the Unity object and function names from the config into UnityHelper. Later steps
        // depend on UnityHelper for the current activity and lifecycle callbacks.
        try {
            DSDKUnityCfg cfg = new DSDKUnityCfg();
            cfg.unityObjName = sdkConfig.unityObjName;
            cfg.unityFuncName = sdkConfig.unityFuncName;
            
            UnityHelper.init(cfg);
        }
        catch (Exception e) {
            Log.e("[kaboom-unity]", String.format("Init unity crash:\n%s", e.getMessage()));
        }
    }
    
    //初始化数数SDK
    private static void _InitAnalytics(SDKConfig sdkConfig) {
        try {
            // The Product run mode maps runMode to 2, and any other mode maps it to 0. Events are
            // set to report immediately.
            DSDKAnalyticsCfg cfg = new DSDKAnalyticsCfg();
            //是否是调试模式
            cfg.runMode = sdkConfig.runMode == ESDKRunMode.Product ? 2 : 0;
            //服务器地址
            cfg.serverUrl = sdkConfig.analyticsServerUrl;
            //项目APP ID
            cfg.appId = sdkConfig.analyticsAppId;
            //是否立即触发上报
            cfg.trackImmediately = true;
            
            // Analytics is initialised with the activity Unity currently reports.
            ThinkingDataHelper.init(UnityHelper.getCurrentActivity(), cfg);
            
            //启动自动打点
            EnableAutoTrack();
             
            // Sent after auto-tracking is enabled, with an empty properties string. This gives a
            // marker event for each successful analytics start.
            Track("init_shushu", "");
        }
        catch (Exception e) {
            // Failures here go through LogHelper, which _InitLog has already set up.
            LogHelper.e(String.format("Init analytics crash:\n%s", e.getMessage()));
        }
    }
    
    //初始化账号模块
    private static void _InitAccount(SDKConfig sdkConfig) {
        try {
            DSDKAccountCfg cfg = new DSDKAccountCfg();
            // enableTypeValue is a fixed value of 7 here, not taken from the config.
            cfg.enableTypeValue = 7;
            // The Google id for the account module is taken from the config's
            // accountGoogleWebClientId.
            cfg.googleAppId = sdkConfig.accountGoogleWebClientId;
            
            AccountManager.init(cfg, null);
        }
        catch (Exception e){
            // Uses e.toString(), which includes the exception class name, unlike the getMessage()
            // text logged by the other init steps.
            Log.e("[kaboom-unity]", String.format("Init account crash:\n%s", e.toString()));
        }
    }
    
    //初始化内购模块
    private static void _InitBilling(SDKConfig sdkConfig) {
        // These three values live outside the try so the tracking step below reports the outcome
        // either way. If GoogleBillingHelper.init throws, the event carries isInitialized false,
        // hasCrash true and the message as crashInfo. If init returns false without throwing, it
        // carries false, false and an empty crashInfo.
        boolean isInitialized = false;
        String crashInfo = "";
        boolean hasCrash = false;
        
        try {
            DSDKBillingCfg billingCfg = new DSDKBillingCfg();
            //是否允许sdk主动调用确认订单接口确认订单
            billingCfg.sdkConfirmOrder = sdkConfig.enableSdkConfirmOrder;
            
            //初始化内购模块
            isInitialized = GoogleBillingHelper.init(billingCfg.sdkConfirmOrder);
            
            //注册onResume生命周期事件->执行拉取最近订单
            UnityHelper.registerLifecycleCallback_OnResume(new ICallback0_0() {
                @Override
                public void invoke() {
                    // Each onResume pulls recent purchases again, the same as the public
                    // UpdateRecentPurchase.
                    API.UpdateRecentPurchase();
                }
            });
            
            //监听 GoogleBillingHelper
            GoogleBillingHelper.setListener(new ISDKPurchaseFollowListener() {
                
                @Override
                public void finishGetCountryCode(String countryCode) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("country_code", countryCode);
                        // UserSetOnce keeps the first country code recorded, so a later, different
                        // code does not overwrite it.
                        API.UserSetOnce(obj);
                    }
                    catch (Exception e) {
                        // Failures while setting the country property are logged at verbose level
                        // and otherwise ignored.
                        LogHelper.v(String.format("UserSet country_code crash,info:\n%s", e.getMessage()));
                    }
                }
                
                // Of the six purchase notifications, only the country-code and purchase-success
                // handlers take any action.
                @Override
                public void finishCheckOrders(List<DSDKOrderInfo> orderInfos) {
                }
                
                @Override
                public void finishLaunchBillingFollow(List<DSDKOrderInfo> orderInfos) {
                }
                
                @Override
                public void purchaseSuccess(List<DSDKOrderInfo> orderInfos) {
                    // A null list is ignored. Each order in a non-null list is handled on its own.
                    if(orderInfos != null) {
                        for(int i = 0; i < orderInfos.size(); ++i) {
                            DSDKOrderInfo orderInfo = orderInfos.get(i);
                            
                            DSDKProductInfo productInfo = orderInfo.productInfo;
                            
                            // An order without productInfo is logged and skipped, and the loop
                            // goes on to the next order. Otherwise the price amount, currency code
                            // and order id go to AppsFlyer, but only when SDK confirmation is
                            // allowed at that moment.
                            if(productInfo == null) {
                                LogHelper.v("ProductInfo is null");
                                continue;
                            }
                            
                            //若是SDK主动确认订单
                            if(GoogleBillingHelper.getAllowSDKConfirmOrder()) {
                                //支付成功时，追踪属性
                                AppsFlyerHelper.logEventIap(productInfo.priceAmount, productInfo.priceCurrencyCode, orderInfo.orderId);
                            }
                        }
                    }
                }
                
                @Override
                public void finishConfirmPurchase(List<DSDKOrderInfo> orderInfos) {
                }
                
                @Override
                public void notifyDistributeRewards(List<DSDKOrderInfo> orderInfos) {
                    
                }
                
                @Override
                public void notifyStoreUnfinishedOrders(List<DSDKOrderInfo> orderInfos) {
                    
                }
            });
        }
        catch (Exception e) {
            // Records the failure for the init_googleBilling event below. Any listener or callback
            // registration after the throwing call does not happen.
            hasCrash = true;
            crashInfo = e.getMessage();
            LogHelper.e(String.format("Init billing crash:\n%s", e.getMessage()));
        }
        
        //打点 initGoogleBilling
        try {
            // Built and sent whether or not setup threw, so every Init produces one
            // init_googleBilling event.
            JSONObject jobj = new JSONObject();
            jobj.put("isInitialized", isInitialized);
            jobj.put("hasCrash", hasCrash);
            jobj.put("crashInfo", crashInfo);
            
            Track("init_googleBilling", jobj);
        }
        catch (Exception e) {
            // A failure to build or send this event is only logged.
            LogHelper.e(String.format("Track init_googleBilling crash:\n%s", e.getMessage()));
        }
    }
    
    //初始化广告模块
    private static void _InitAd(SDKConfig sdkConfig) {
        try {
            DSDKAdCfg adCfg = new DSDKAdCfg();
            // Only the ad unit id comes from the config.
            adCfg.adUnitId = sdkConfig.applovinAdId;
            // The do-not-sell, consent and age-restriction flags are fixed values here, not config
            // fields.
            adCfg.doNotSell = false;
            adCfg.hasUserConsent = true;
            adCfg.isAgeRestrictedUser = false;
            
            ApplovinHelper.init(adCfg);
        }
        catch (Exception e) {
            String errInfo = e.getMessage();
            LogHelper.e(String.format("Init ad crash:\n%s", errInfo));
            // Only the exception path calls trackInitEvent from here, passing true together with
            // the error message.
            ApplovinHelper.trackInitEvent(true, errInfo);
        }
    }
    
    //初始化Review模块
    private static void _InitReview(SDKConfig sdkConfig) {
        // The Application is taken from the activity Unity currently reports, and it is what
        // GoogleReviewHelper.init receives.
        Activity at = (Activity) UnityHelper.getCurrentActivity();
        Application app = at.getApplication();
        
        //监听评论回调
        GoogleReviewHelper.setReviewListener(new IReviewListener() {
            @Override
            public void onInitSuccess() {
                
            }
            
            @Override
            public void onInitFail(int code) {
                
            }
            
            @Override
            public void onReviewComplete() {
                // Only review completion is passed on to Unity. Init success and failure are
                // ignored.
                UnityMsgHelper.sendMsg_SDK2C_Review_Complete();
            }
        });
        
        GoogleReviewHelper.init(app);
    }
    
    //执行登录
    private static void _Login(int forceLoginTypeValue, ISDKLoginListener loginListener) {
        // Stored before registration, because the adapter reads the static field rather than
        // capturing the parameter.
        _loginListener = loginListener;
        
        // A fresh adapter is registered with API on every Login call.
        API.SetLoginListener(new com.cysavo.api.sdkinterface.ISDKLoginListener() {
            @Override
            public void Success(String userId, String token) {
                // AppsFlyer login logging is nested inside this null check, so with no listener
                // stored, a successful login is neither forwarded nor logged to AppsFlyer.
                if(_loginListener != null) {
                    _loginListener.Success(userId, token);
                    
                    // Requires Init to have stored the config. Before that, only a verbose log
                    // line is written.
                    if(_sdkConfig != null) {
                        LogHelper.v("Track Adjust Login Event");
                        //追踪
                        AppsFlyerHelper.logEventLogin();
                    }
                    else {
                        LogHelper.v("SDKConfig is null!");
                    }
                }
            }
            
            @Override
            public void Cancel() {
                if(_loginListener != null) {
                    _loginListener.Cancel();
                }
            }
            
            @Override
            public void Fail(String reason) {
                if(_loginListener != null) {
                    _loginListener.Fail(reason);
                }
            }
        });
        
        // Started last, after the adapter is in place.
        API.Login(forceLoginTypeValue);
    }
    
    
    
    /**
     * Whether the getter is null is logged at verbose level before storing it.
     */
    private static void _SetDynamicSuperProperties(ISDKDynamicSuperPropertyGetter propertyGetter) {
        if(propertyGetter == null) {
            Log.v("[kaboomsdk-unity]", String.format("打点测试：propertyGetter为null"));
        }
        else {
            Log.v("[kaboomsdk-unity]", String.format("打点测试：propertyGetter不为null"));
        }
        
        _dynamicSuperPropertyGetter = propertyGetter;
        
        // The adapter reads _dynamicSuperPropertyGetter on every request, so the getter passed
        // most recently is the one used.
        API.SetDynamicSuperProperties(new com.cysavo.api.sdkinterface.ISDKDynamicSuperPropertyGetter() {
            @Override
            public String GetPropertiesJson() {
                if(_dynamicSuperPropertyGetter != null) {
                    return _dynamicSuperPropertyGetter.GetPropertiesJson();
                }
                
                // Returns null when no getter is stored, including after
                // SetDynamicSuperProperties(null).
                return null;
            }
        });
    }
    
    //初始化AppsFlyerHelper
    private static void _InitAppsFlyer(SDKConfig sdkConfig) {
        // The enable flag is the inverse of disableAdjust and is set before init. init receives
        // true only for the Debug run mode. A mode that is neither Debug nor Product gives
        // analytics runMode 0 and AppsFlyer false.
        AppsFlyerHelper.setEnable(!sdkConfig.disableAdjust);
        //是否是调试模式 1-正式服 0-测试服
        AppsFlyerHelper.init(sdkConfig.runMode == ESDKRunMode.Debug);
    }
    
    private static void _ShowAd(ISDKAdListener adListener) {
        // Stored before the adapters are registered, since the display adapter reads this field
        // when it fires.
        _adListener = adListener;
        
        //监听广告模块的事件
        API.SetAdListener(new ISDKAdLifecycleListener() {
            // Of the lifecycle events, only OnAdRevenuePaid takes any action in this adapter.
            @Override
            public void OnInitSuccess() {
            }
            @Override
            public void OnAdRequestStarted(String adUnitId) {
            }
            @Override
            public void OnAdLoaded(String adInfo) {
            }
            @Override
            public void OnAdLoadFailed(String errorInfo) {
            }
            @Override
            public void OnAdDisplayed(String adInfo) {
            }
            @Override
            public void OnAdDisplayFailed(String errorInfo) {
            }
            @Override
            public void OnUserRewarded(String adInfo) {
            }
            @Override
            public void OnAdHidden(String adInfo) {
            }
            @Override
            public void OnAdClicked(String adInfo) {
            }
            @Override
            public void OnAdRevenuePaid(String adInfoJson) {
                // Parses the JSON into DSDKAdInfo. Only revenueInUSD is then passed to AppsFlyer,
                // always paired with the currency code "USD".
                DSDKAdInfo adInfo = GsonHelper.json2Obj(adInfoJson, DSDKAdInfo.class);
                
                //字符串日志
                String validLog = String.format("Track Adjust IAA Event\nAdInfo:\n\t%s", adInfoJson);
                // The raw ad-info JSON is logged at verbose level before the revenue is tracked.
                LogHelper.v(validLog);
                
                //追踪
                AppsFlyerHelper.logEventIaa(adInfo.revenueInUSD, "USD");
            }
        });
        //监听广告展示回调
        API.SetAdDisplayCallback(new ISDKAdDisplayCallback() {
            @Override
            public void ShowFail(String reason) {
                // Forwarded only when a listener is stored. Otherwise the result is dropped.
                if(_adListener != null) {
                    _adListener.ShowFail(reason);
                }
            }
            @Override
            public void ShowSuccess(String adInfo) {
                if(_adListener != null) {
                    _adListener.ShowSuccess(adInfo);
                }
            }
        });
        
        // Called after both adapters are registered, so show results and revenue callbacks from
        // this call reach them.
        API.ShowAd();
    }
    
    private static void _SetGamePlayerId(String gameAccount) {
        LogHelper.v(String.format("SetGameAccount:%s", gameAccount));
        
        // The game account becomes the analytics login identity that Logout later clears with
        // API.LogoutAnalytics.
        API.LoginAnalytics(gameAccount);
        
        // Called directly on ThinkingData's TDAnalytics with 1, on every call, right after the
        // analytics login.
        TDAnalytics.enableThirdPartySharing(1);
    }
    
    /**
     * 开启自动打点
     *  App 启动 (1 << 0)
     *  App 退出或进入后台 (1 << 1)
     *  App 安装 (1 << 5)
     */
    private static void _EnableAutoTrack() {
        // Following the bits listed above, the mask is 1 + 2 + 32 = 35. The second argument is
        // passed as null.
        ThinkingDataHelper.enableAutoTrack(35, null);
    }
    
    
    //尝试记录一些自定义的adjust信息
    private static void tryLogCustomAdjustInfo() {
        // Both listeners share one try. If GPIRHelper.start throws, MIRHelper.start is skipped and
        // the failure is only logged.
        try {
            /*** 记录GPIR信息 ***/
            tryLogCustomAdjustInfo_GPIR();
            
            /*** 记录MIR信息 ***/
            tryLogCustomAdjustInfo_MIR();
        }
        catch (Exception e) {
            // Written with android.util.Log, using e.toString().
            Log.e("[kaboom-unity]", String.format("tryLogCustomAdjustInfo crash:\n%s", e.toString()));
        }
    }
    
    /**
     * The listener runs whenever GPIRHelper delivers data, and builds a report, an event and user
     * properties from it.
     */
    private static void tryLogCustomAdjustInfo_GPIR() {
        //当接收到GPIR数据时，产生一条打点，上报
        //玩家属性里会挂载针对GPIR各项数据各自独立的属性值，名称如下：
        //gpir_ad_objective_name gpir_adgroup_name gpir_campaign_group_name gpir_campaign_name gpir_is_instagram gpir_platform_position gpir_publisher_platform gpir_install_referrer
        
        GPIRHelper.start(new IGPIRListener() {
            @Override
            public void onReceiveData(GPIRData gpirData, boolean isGPIRDecodeSuccess, String gpirDecodeFailReason) {
                // Decode status, failure reason and a local-time report timestamp are filled in
                // even when gpirData is null.
                DSDKReportGPIRData reportGpirData = new DSDKReportGPIRData();
                reportGpirData.decryptDataSuccess = isGPIRDecodeSuccess;
                reportGpirData.decryptDataFailReason = gpirDecodeFailReason;
                // A new SimpleDateFormat is built for each report, using the default time zone and
                // locale.
                reportGpirData.reportDate = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                
                // With null gpirData, the referrer and campaign fields keep the defaults of
                // DSDKReportGPIRData and are still reported.
                if(gpirData != null) {
                    // Reads sourceData and decryptData.utmContent directly.
                    reportGpirData.gpir_install_referrer = gpirData.sourceData.install_referrer;//安装来源的referrer
                    reportGpirData.referrer_click_timestamp_seconds = gpirData.sourceData.referrer_click_timestamp_seconds;
                    reportGpirData.referrer_click_timestamp_server_seconds = gpirData.sourceData.referrer_click_timestamp_server_seconds;
                    reportGpirData.gpir_adgroup_name = gpirData.decryptData.utmContent.adgroup_name;//广告组名称
                    reportGpirData.gpir_campaign_name = gpirData.decryptData.utmContent.campaign_name;//战役名称
                    reportGpirData.gpir_campaign_group_name = gpirData.decryptData.utmContent.campaign_group_name;//战役组名称
                    reportGpirData.gpir_ad_objective_name = gpirData.decryptData.utmContent.ad_objective_name;//广告目标名称
                    reportGpirData.gpir_is_instagram = gpirData.decryptData.utmContent.is_instagram;//是否是ins广告
                    reportGpirData.gpir_publisher_platform = gpirData.decryptData.utmContent.publisher_platform;//发布平台
                    reportGpirData.gpir_platform_position = gpirData.decryptData.utmContent.platform_position;//具体展示位置
                }
                else {
                    //上报时传入的gpirData为null
                    LogHelper.w(String.format("GPIR: 上报时传入的GPIRData为null,自动重置为默认值"));
                }
                
                //根据上述获取到的数据，上报一个打点
                try {
                    // Round-trips through Gson JSON text into a JSONObject, so the event carries
                    // every serialised field of the report, including decode status, timestamps
                    // and reportDate.
                    JSONObject jobj = GsonHelper.string2JSONObject(GsonHelper.obj2Json(reportGpirData));
                    
                    Track("event_gpir", jobj);
                    
                    //更新用户属性
                    JSONObject userPropertyObj = new JSONObject();
                    // User properties get only the eight gpir_ fields. Decode status and click
                    // timestamps appear in the event only.
                    userPropertyObj.put("gpir_install_referrer", reportGpirData.gpir_install_referrer);
                    userPropertyObj.put("gpir_ad_objective_name", reportGpirData.gpir_ad_objective_name);
                    userPropertyObj.put("gpir_adgroup_name", reportGpirData.gpir_adgroup_name);
                    userPropertyObj.put("gpir_campaign_group_name", reportGpirData.gpir_campaign_group_name);
                    userPropertyObj.put("gpir_campaign_name", reportGpirData.gpir_campaign_name);
                    userPropertyObj.put("gpir_is_instagram", reportGpirData.gpir_is_instagram);
                    userPropertyObj.put("gpir_platform_position", reportGpirData.gpir_platform_position);
                    userPropertyObj.put("gpir_publisher_platform", reportGpirData.gpir_publisher_platform);
                    
                    // UserSet overwrites these properties each time new GPIR data arrives.
                    API.UserSet(userPropertyObj);
                    
                    
                    LogHelper.w(String.format("GPIR: 上报成功！"));
                }
                catch (Exception e) {
                    // A failure at any step here is logged as a warning, and the event or
                    // properties may be only partly sent.
                    LogHelper.w(String.format("GPIR: 上报失败！Crash原因：\n%s", e.getMessage()));
                }
            }
        });
    }
    
    
    /**
     * Waits for GPIRHelper like the real handler, but ignores the received arguments and fills the
     * report with fixed literal values.
     */
    private static void tryLogCustomAdjustInfo_SampleGPIR() {
        GPIRHelper.start(new IGPIRListener() {
            @Override
            public void onReceiveData(GPIRData gpirData, boolean isGPIRDecodeSuccess, String gpirDecodeFailReason) {
                DSDKReportGPIRData reportGpirData = new DSDKReportGPIRData();
                //伪造数据
                reportGpirData.decryptDataSuccess = true;
                reportGpirData.decryptDataFailReason = "SampleReason";
                reportGpirData.reportDate = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                reportGpirData.gpir_install_referrer = "install_referrer";//安装来源的referrer
                reportGpirData.referrer_click_timestamp_seconds = 0L;
                reportGpirData.referrer_click_timestamp_server_seconds = 0L;
                reportGpirData.gpir_adgroup_name = "adgroup_name";//广告组名称
                reportGpirData.gpir_campaign_name = "campaign_name";//战役名称
                reportGpirData.gpir_campaign_group_name = "campaign_group_name";//战役组名称
                reportGpirData.gpir_ad_objective_name = "ad_objective_name";//广告目标名称
                reportGpirData.gpir_is_instagram = "is_instagram";//是否是ins广告
                reportGpirData.gpir_publisher_platform = "publisher_platform";//发布平台
                reportGpirData.gpir_platform_position = "platform_position";//具体展示位置
                
                //根据上述获取到的数据，上报一个打点
                try {
                    // The whole serialised report is nested under the single user property
                    // SampleGPIR, and no Track event is sent.
                    JSONObject jobj = GsonHelper.string2JSONObject(GsonHelper.obj2Json(reportGpirData));
                    
                    JSONObject setUserPropertyListJobj = new JSONObject();
                    setUserPropertyListJobj.put("SampleGPIR", jobj);
                    
                    API.UserSet(setUserPropertyListJobj);
                    
                    LogHelper.w(String.format("GPIR: 上报成功！"));
                }
                catch (Exception e) {
                    LogHelper.w(String.format("GPIR: 上报失败！Crash原因：\n%s", e.getMessage()));
                }
            }
        });
    }
    
    /**
     * Same flow as the GPIR handler, using MIRHelper, MIRData and the mir_ property names.
     */
    private static void tryLogCustomAdjustInfo_MIR() {
        MIRHelper.start(new IMIRListener() {
            @Override
            public void onReceiveData(MIRData mirData, boolean isMIRDecodeSuccess, String mirDecodeFailReason) {
                DSDKReportMIRData reportMirData = new DSDKReportMIRData();
                reportMirData.decryptDataSuccess = isMIRDecodeSuccess;
                reportMirData.decryptDataFailReason = mirDecodeFailReason;
                reportMirData.reportDate = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                
                if(mirData != null) {
                    // MIR source data supplies installReferrer, actualTimestamp and isCT.
                    reportMirData.mir_install_referrer = mirData.sourceData.installReferrer;//安装来源的referrer
                    reportMirData.actualTimestamp = mirData.sourceData.actualTimestamp;
                    reportMirData.mir_isCT = mirData.sourceData.isCT;
                    reportMirData.mir_adgroup_name = mirData.decryptData.utmContent.adgroup_name;//广告组名称
                    reportMirData.mir_campaign_name = mirData.decryptData.utmContent.campaign_name;//战役名称
                    reportMirData.mir_campaign_group_name = mirData.decryptData.utmContent.campaign_group_name;//战役组名称
                    reportMirData.mir_ad_objective_name = mirData.decryptData.utmContent.ad_objective_name;//广告目标名称
                    reportMirData.mir_is_instagram = mirData.decryptData.utmContent.is_instagram;//是否是ins广告
                    reportMirData.mir_publisher_platform = mirData.decryptData.utmContent.publisher_platform;//发布平台
                    reportMirData.mir_platform_position = mirData.decryptData.utmContent.platform_position;//具体展示位置
                }
                else {
                    //上报时传入的mirData为null
                    LogHelper.w(String.format("MIR: 上报时传入的MIRData为null,自动重置为默认值"));
                }
                
                //根据上述获取到的数据，上报一个打点
                try {
                    // The event carries every serialised field of DSDKReportMIRData, including
                    // actualTimestamp and decode status.
                    JSONObject jobj = GsonHelper.string2JSONObject(GsonHelper.obj2Json(reportMirData));
                    
                    Track("event_mir", jobj);
                    
                    JSONObject userPropertyObj = new JSONObject();
                    
                    userPropertyObj.put("mir_install_referrer", reportMirData.mir_install_referrer);
                    // Unlike the GPIR user properties, mir_isCT from the source data is also
                    // stored as a user property.
                    userPropertyObj.put("mir_isCT", reportMirData.mir_isCT);
                    userPropertyObj.put("mir_ad_objective_name", reportMirData.mir_ad_objective_name);
                    userPropertyObj.put("mir_adgroup_name", reportMirData.mir_adgroup_name);
                    userPropertyObj.put("mir_campaign_group_name", reportMirData.mir_campaign_group_name);
                    userPropertyObj.put("mir_campaign_name", reportMirData.mir_campaign_name);
                    userPropertyObj.put("mir_is_instagram", reportMirData.mir_is_instagram);
                    userPropertyObj.put("mir_platform_position", reportMirData.mir_platform_position);
                    userPropertyObj.put("mir_publisher_platform", reportMirData.mir_publisher_platform);
                    
                    // Overwrites the nine mir_ properties each time MIR data arrives.
                    API.UserSet(userPropertyObj);
                    
                    
                    LogHelper.w(String.format("MIR: 上报成功！"));
                }
                catch (Exception e) {
                    LogHelper.w(String.format("MIR: 上报失败！Crash原因：\n%s", e.getMessage()));
                }
            }
        });
    }
    
    /**
     * Unlike the GPIR variant, this does not wait for MIRHelper and runs straight through in the
     * calling thread, using fixed literal values.
     */
    private static void tryLogCustomAdjustInfo_SampleMIR() {
        DSDKReportMIRData reportMirData = new DSDKReportMIRData();
        
        reportMirData.decryptDataSuccess = true;
        reportMirData.decryptDataFailReason = "SampleReason";
        reportMirData.reportDate = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
        reportMirData.mir_install_referrer = "";//安装来源的referrer
        reportMirData.actualTimestamp = 0L;
        reportMirData.mir_isCT = 0;
        reportMirData.mir_adgroup_name = "adgroup_name";//广告组名称
        reportMirData.mir_campaign_name = "campaign_name";//战役名称
        reportMirData.mir_campaign_group_name = "campaign_group_name";//战役组名称
        reportMirData.mir_ad_objective_name = "ad_objective_name";//广告目标名称
        reportMirData.mir_is_instagram = "is_instagram";//是否是ins广告
        reportMirData.mir_publisher_platform = "publisher_platform";//发布平台
        reportMirData.mir_platform_position = "platform_position";//具体展示位置
        
        //根据上述获取到的数据，上报一个打点
        try {
            // The serialised report is nested under the single user property SampleMIR, with no
            // Track event.
            JSONObject jobj = GsonHelper.string2JSONObject(GsonHelper.obj2Json(reportMirData));
            
            JSONObject setUserPropertyListJobj = new JSONObject();
            setUserPropertyListJobj.put("SampleMIR", jobj);
            
            API.UserSet(setUserPropertyListJobj);
            
            
            LogHelper.w(String.format("MIR: 上报成功！"));
        }
        catch (Exception e) {
            // Any failure in building or setting the property is only logged as a warning.
            LogHelper.w(String.format("MIR: 上报失败！Crash原因：\n%s", e.getMessage()));
        }
    }
    
}
