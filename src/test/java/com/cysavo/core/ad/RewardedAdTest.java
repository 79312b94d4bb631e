/*
 * Tests the rewarded ad flow behind api.ShowAd. Game records the game's success and fail calls,
 * and a proxy lifecycle listener records every callback as "Method payload".
 * MaxRewardedAd.failNextLoad and failNextDisplay make the next load or display fail. The proxy
 * re-arms load failures while failLoads is positive and notes the uptime of each
 * OnAdRequestStarted, so retry gaps can be measured. AppsFlyer events are read from log lines
 * under that tag.
 */
package com.cysavo.core.ad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.cysavo.SdkTestBase;
import com.cysavo.api.API;
import com.cysavo.api.sdkinterface.ISDKAdLifecycleListener;
import com.cysavo.casual.ISDKAdListener;
import com.cysavo.casual.api;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class RewardedAdTest extends SdkTestBase {
    /** The game's listener; also used by the AppsFlyer test. */
    public static class Game implements ISDKAdListener {
        public final List<String> success = new ArrayList<>(), fail = new ArrayList<>();
        public void ShowSuccess(String adInfo) { success.add(adInfo); }
        public void ShowFail(String errorDetail) { fail.add(errorDetail); }
    }

    final List<String> calls = new ArrayList<>();
    /**
     * Uptime in milliseconds of each OnAdRequestStarted, whose differences give the retry gaps.
     */
    final List<Long> requestTimes = new ArrayList<>();
    int failLoads;

    /** A lifecycle listener recording "Method payload"; each load failure re-arms the stand-in while failLoads lasts. */
    final ISDKAdLifecycleListener lifecycle = (ISDKAdLifecycleListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {ISDKAdLifecycleListener.class}, (proxy, method, args) -> {
                // Methods without arguments get args == null and are recorded with an empty
                // payload, as in "OnInitSuccess ".
                calls.add(method.getName() + " " + (args == null ? "" : args[0]));
                if (method.getName().equals("OnAdRequestStarted")) requestTimes.add(SystemClock.uptimeMillis());
                // Post-decrement compares first: failLoads 9 re-arms nine more times, so with the
                // first failNextLoad ten loads fail and the eleventh succeeds.
                if (method.getName().equals("OnAdLoadFailed") && failLoads-- > 0) MaxRewardedAd.failNextLoad();
                return null;
            });

    /** Lets any back-off left by earlier runs end, so the ad of this Init is loaded. */
    @Before
    public void adLoaded() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(64));
    }

    static List<String> appsFlyerEvents(String name) {
        List<String> events = new ArrayList<>();
        // The trailing comma stops a longer event name that shares the prefix from matching.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) if (item.msg.startsWith("event " + name + ",")) events.add(item.msg);
        return events;
    }

    @Test
    public void initLoadsTheConfigsAdUnit() throws Exception {
        assertTrue(awaitRecord("init_applovin").getJSONObject("properties").getBoolean("isInitialized"));
        // The listener is set before Init so that Init's callbacks are recorded: OnInitSuccess,
        // the request for the ad unit, then OnAdLoaded.
        API.SetAdListener(lifecycle);
        api.Init(config().toString());
        idle();
        assertEquals(config().getString("applovinAdId"), api.GetApplovinAdId());
        assertEquals(Arrays.asList("OnInitSuccess ", "OnAdRequestStarted " + api.GetApplovinAdId()), calls.subList(0, 2));
        assertTrue(calls.get(2).startsWith("OnAdLoaded "));
    }

    @Test
    public void showAdSucceedsReportsRevenueAndLoadsTheNext() throws Exception {
        Game game = new Game();
        api.ShowAd(game);
        idle();
        assertEquals(1, game.success.size());
        JSONObject info = new JSONObject(game.success.get(0));
        assertEquals(api.GetApplovinAdId(), info.getString("maxAdUnitId"));
        assertEquals("REWARDED", info.getString("adFormat"));
        List<String> views = appsFlyerEvents("af_ad_view");
        assertEquals(1, views.size());
        // The ad view is reported with revenue 0.0 in USD.
        assertTrue(views.get(0), views.get(0).contains("af_currency=USD") && views.get(0).contains("af_revenue=0.0"));
        // A second ShowAd succeeding shows the next ad was loaded after the first show.
        api.ShowAd(game);
        idle();
        assertEquals(2, game.success.size());
    }

    @Test
    public void showAdWhileOneIsShowingDoesNothing() throws Exception {
        Game first = new Game(), second = new Game();
        api.ShowAd(first);
        api.ShowAd(second);
        // Display callbacks run during the idle that follows, so a listener set now still records
        // them.
        API.SetAdListener(lifecycle);
        idle();
        // The second call only takes over the game's listener, which gets the one result.
        assertEquals(1, first.success.size() + second.success.size());
        assertEquals(0, first.fail.size() + second.fail.size());
        assertEquals(1, calls.stream().filter(c -> c.startsWith("OnAdDisplayed ")).count());
        assertEquals(0, calls.stream().filter(c -> c.startsWith("OnAdDisplayFailed ")).count());
        // No message of type 200 is sent, which the no-ad test shows is the game's error message
        // when no ad is ready.
        assertTrue(!gameMessageTypes().contains(200));
    }

    @Test
    public void displayFailureReachesTheGameAndTheLifecycleListenerAndShowAdWorksOnceTheNextAdLoads() throws Exception {
        Game failed = new Game();
        // The failed display gives the game's fail the ad unit id and the lifecycle listener a
        // JSON error with maxErrorCode -4205; a reload follows.
        MaxRewardedAd.failNextDisplay();
        api.ShowAd(failed);
        API.SetAdListener(lifecycle);
        idle();
        assertEquals(Arrays.asList(api.GetApplovinAdId()), failed.fail);
        String error = calls.stream().filter(c -> c.startsWith("OnAdDisplayFailed ")).findFirst().orElse("none ");
        assertEquals(-4205, new JSONObject(error.substring(error.indexOf(' ') + 1)).getInt("maxErrorCode"));
        assertTrue(calls.toString(), calls.get(calls.size() - 1).startsWith("OnAdLoaded "));
        Game game = new Game();
        api.ShowAd(game);
        idle();
        assertEquals(1, game.success.size());
    }

    @Test
    public void noAdReadyFailsAndLoadFailuresRetryWithBackOffThatStartsOverAfterTheSixth() throws Exception {
        api.ShowAd(new Game());
        API.SetAdListener(lifecycle);
        MaxRewardedAd.failNextLoad();
        failLoads = 9;
        idle(); // the ad shows, the next load fails

        Game game = new Game();
        // With no ad ready, ShowAd fails before any idle: the game's fail gets the ad unit id and
        // a type 200 message carries sdkErrorCode 200.
        api.ShowAd(game);
        assertEquals(Arrays.asList(api.GetApplovinAdId()), game.fail);
        JSONObject message = gameMessages().stream().filter(m -> m.optInt("msgType") == 200).findFirst().get();
        assertEquals(200, message.getInt("sdkErrorCode"));

        API.SetAdListener(lifecycle);
        // The ten gaps add up to 70 s after the first failure, so 70.5 s covers all eleven
        // requests.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(70500));
        List<Long> gaps = new ArrayList<>();
        for (int i = 1; i < requestTimes.size(); i++) gaps.add((requestTimes.get(i) - requestTimes.get(i - 1)) / 1000);
        // The gaps double from 1 s to 32 s; after the sixth retry the next request follows at once
        // (gap 0) and the doubling restarts.
        assertEquals(Arrays.asList(1L, 2L, 4L, 8L, 16L, 32L, 0L, 1L, 2L, 4L), gaps);
        assertTrue(calls.get(calls.size() - 1).startsWith("OnAdLoaded "));
    }

    @Test
    public void mediationDebuggerOpens() {
        API.ShowAdMediationDebugger();
        // The first AppLovinSdk log line must mention the mediation debugger.
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").get(0).msg.contains("mediation debugger"));
    }
}
