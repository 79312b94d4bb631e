/*
 * Checks the AppsFlyer integration through the log lines tagged "AppsFlyer" and through the
 * uploaded analytics records. The start line carries the AFID as uid. An ad's revenue logs an
 * af_ad_view event carrying the distinct id. The disableAdjust switch stops all of these lines.
 * The advertising id is reported once as a user property. logs and showAd are static and
 * package-visible, so other tests can reuse them.
 */
package com.cysavo.core.appsflyer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cysavo.SdkTestBase;
import com.cysavo.casual.api;
import com.cysavo.core.ad.RewardedAdTest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppsFlyerTest extends SdkTestBase {
    static List<ShadowLog.LogItem> logs() {
        return ShadowLog.getLogsForTag("AppsFlyer");
    }

    /** Shows an ad, whose revenue makes an AppsFlyer event. */
    static void showAd() {
        // Moves main-looper time 64 s ahead before showing the ad. The assertion of exactly one
        // success makes a failed show fail the calling test as well.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(64));
        RewardedAdTest.Game game = new RewardedAdTest.Game();
        api.ShowAd(game);
        idle();
        assertEquals(1, game.success.size());
    }

    @Test
    public void startRunsAndEventsCarryTheDistinctIdAndGetAfidIsTheInstallsId() {
        // The first AppsFlyer line is the start line. The trailing comma after the AFID stops a
        // longer id from matching by prefix alone.
        String start = logs().get(0).msg;
        assertTrue(start, start.startsWith("start: uid " + api.GetAFID() + ","));
        showAd();
        String event = logs().get(logs().size() - 1).msg;
        assertTrue(event, event.startsWith("event af_ad_view,") && event.contains("customer user id " + api.GetDistinctId() + ","));
    }

    @Test
    public void disabledSendsNothing() throws Exception {
        ShadowLog.clear();
        // The log is cleared first so startup lines do not count. After a new Init with
        // disableAdjust, not even an ad's revenue produces an AppsFlyer line.
        api.Init(config().put("disableAdjust", true).toString());
        idle();
        showAd();
        assertTrue(logs().isEmpty());
    }

    @Test
    public void getGaidIsTheAdvertisingIdOnceLookedUpAndSetOnceAsUserProperty() throws Exception {
        // Reads the advertising id on a pool thread, since the Play services lookup is not meant
        // for the main thread. It then polls GetGAID up to 100 times at 50 ms (5 s), because the
        // SDK fills it in asynchronously.
        String id = CompletableFuture.supplyAsync(() -> AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()).get();
        for (int i = 0; i < 100 && !id.equals(api.GetGAID()); i++) Thread.sleep(50);
        assertEquals(id, api.GetGAID());
        // Second poll, also up to 5 s. Each round idles, then scans every record of every upload
        // for that gaid. The first match ends the test, and it must be a user_setOnce record.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            idle();
            for (JSONObject upload : uploads) {
                JSONArray data = upload.getJSONArray("data");
                for (int j = 0; j < data.length(); j++) {
                    JSONObject record = data.getJSONObject(j);
                    // a lookup left running by an earlier test may report that install's id
                    if (id.equals(record.getJSONObject("properties").optString("gaid"))) {
                        assertEquals("user_setOnce", record.getString("#type"));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no gaid user property in " + uploads);
    }
}
