/*
 * Stand-in for the AppLovin MAX SDK's rewarded ad (no ad network is reached). One ad per unit.
 * All answers are posted to the main looper. loadAd reports onAdRequestStarted, then onAdLoaded
 * with a placeholder MaxAd of the unit, or onAdLoadFailed when the unit id is empty. showAd of a
 * loaded ad reports onAdDisplayed, onAdRevenuePaid, onUserRewarded and onAdHidden in that order;
 * showAd of an ad not loaded answers onAdDisplayFailed; after a show the ad must be loaded again.
 * Test-only knobs: failNextLoad() makes the next load answer onAdLoadFailed (no fill);
 * failNextDisplay() makes the next showAd answer onAdDisplayFailed.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> ads = new HashMap<>();
    private static boolean failNextLoad;
    private static boolean failNextDisplay;

    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdRequestListener requestListener;
    private MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return ads.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public static void failNextLoad() {
        failNextLoad = true;
    }

    public static void failNextDisplay() {
        failNextDisplay = true;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setRequestListener(MaxAdRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        main.post(() -> {
            requestListener.onAdRequestStarted(adUnitId);
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "No ad unit id given"));
            } else if (fail) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill"));
            } else {
                loadedAd = new MaxAd(adUnitId);
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public void showAd() {
        boolean ready = loadedAd != null;
        MaxAd ad = ready ? loadedAd : new MaxAd(adUnitId);
        boolean fail = failNextDisplay;
        failNextDisplay = false;
        loadedAd = null;
        main.post(() -> {
            if (!ready) {
                listener.onAdDisplayFailed(ad, new MaxError(-24, "No ad is loaded"));
            } else if (fail) {
                listener.onAdDisplayFailed(ad, new MaxError(-4205, "Ad display failed"));
            } else {
                listener.onAdDisplayed(ad);
                revenueListener.onAdRevenuePaid(ad);
                listener.onUserRewarded(ad, new MaxReward("", 0));
                listener.onAdHidden(ad);
            }
        });
    }
}
