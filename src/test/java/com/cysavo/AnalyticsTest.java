/*
 * Robolectric tests that drive the analytics API through both the api and API entry points, then
 * check what the test base collected: the uploaded records, their properties and the log. They
 * cover event kinds, timing, time calibration, held uploads, empty names, upload retries, user and
 * super properties, and the account, distinct and device ids. Some tests clear super properties
 * first or restore the calibrated time afterwards.
 */
package com.cysavo;

import static org.junit.Assert.*;

import android.provider.Settings;

import com.cysavo.api.API;
import com.cysavo.casual.api;
import com.cysavo.core.appsflyer.AppsFlyerHelper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class AnalyticsTest extends SdkTestBase {
    /**
     * Parses a record's #time, a millisecond timestamp, in the JVM's default time zone, so the
     * calibration check holds only when records use that zone too.
     */
    static long time(JSONObject record) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(record.getString("#time")).getTime();
    }

    @Test
    public void eventsArriveWithTheirKindsAndIds() throws Exception {
        // The string and JSONObject overloads must both end up as event properties.
        api.Track("ev_string", "{\"a\":1}");
        api.Track("ev_object", new JSONObject().put("b", 2));
        // A first event carries the device id as its check id.
        api.TrackFirstEvent("ev_first", "{}");
        // Updatable and overwritable events keep their own id as #event_id, with types
        // track_update and track_overwrite.
        API.TrackUpdatableEvent("ev_update", "{}", "u1");
        API.TrackOverWritableEvent("ev_over", "{}", "o1");
        assertEquals(1, props("ev_string").getInt("a"));
        assertEquals(2, props("ev_object").getInt("b"));
        assertEquals(api.GetDeviceId(), awaitRecord("ev_first").getString("#first_check_id"));
        assertEquals("track_update u1", awaitRecord("ev_update").getString("#type") + " " + awaitRecord("ev_update").getString("#event_id"));
        assertEquals("track_overwrite o1", awaitRecord("ev_over").getString("#type") + " " + awaitRecord("ev_over").getString("#event_id"));
    }

    @Test
    public void timeEventGivesTheNextTrackItsDuration() throws Exception {
        api.TimeEvent("ev_timed");
        // The shadowed clock moves 2500 ms between TimeEvent and Track, so #duration must be 2.5
        // seconds, within 0.01.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        api.Track("ev_timed", "");
        assertEquals(2.5, props("ev_timed").getDouble("#duration"), 0.01);
    }

    @Test
    public void calibrateTimeSetsTheRecordsTime() throws Exception {
        try {
            // A fixed epoch time in milliseconds; the record's time must land within two seconds
            // of it.
            api.CalibrateTime(1_000_000_000_000L);
            api.Track("ev_calibrated", "");
            assertEquals(1_000_000_000_000L, time(awaitRecord("ev_calibrated")), 2000);
        } finally {
            // Restores calibration to now, so later tests see real time.
            api.CalibrateTime(System.currentTimeMillis());
        }
    }

    @Test
    public void flushSendsWhatInitAnalyticsWithoutTrackImmediatelyHolds() throws Exception {
        api.Track("ev_before", "");
        awaitRecord("ev_before");
        Thread.sleep(300); // the flushes of api.Init are done
        // With runMode 2 and no trackImmediately, the record must not upload within 500 ms, and
        // Flush must send it.
        API.InitAnalytics(new JSONObject().put("runMode", 2).put("appId", "app-2")
                .put("serverUrl", config().getString("analyticsServerUrl")).toString());
        api.Track("ev_held", "");
        Thread.sleep(500);
        assertFalse(uploads.toString().contains("ev_held"));
        API.Flush();
        awaitRecord("ev_held");
        // The last upload must name app-2 and carry the path /sync, which the JSON writes as
        // \/sync; matching that one backslash takes four backslashes in the Java literal.
        assertTrue(uploads.get(uploads.size() - 1).toString().matches(".*app-2.*\"path\":\"\\\\/sync\".*"));
    }

    @Test
    public void anEmptyEventNameSendsNothing() throws Exception {
        // Every track kind with an empty name must upload nothing, while the marker event shows
        // that later uploads went through.
        api.Track("", "{\"no_name\":1}");
        api.TrackFirstEvent("", "{\"no_name\":1}");
        API.TrackUpdatableEvent("", "{\"no_name\":1}", "u1");
        API.TrackOverWritableEvent("", "{\"no_name\":1}", "o1");
        api.Track("ev_marker", "");
        awaitRecord("ev_marker");
        assertFalse(uploads.toString().contains("no_name"));
    }

    @Test
    public void aFailedUploadIsSentAgainByTheNextOne() throws Exception {
        // Uploads are answered with HTTP 500, and the loop waits up to 5 seconds, 100 tries of 50
        // ms, for the failure to be logged.
        answerStatus = 500;
        api.Track("ev_failed", "");
        for (int i = 0; i < 100 && !logged("HTTP 500"); i++) Thread.sleep(50);
        answerStatus = 200;
        api.Track("ev_next", "");
        awaitRecord("ev_next");
        // ev_failed arriving after the status is back to 200 shows that the failed record was
        // uploaded again.
        awaitRecord("ev_failed");
    }

    @Test
    public void userPropertyCallsSendTheirRecords() throws Exception {
        api.UserSet("{\"set\":1}");
        api.UserSetOnce("{\"setOnce\":1}");
        api.UserAdd("{\"add\":1}");
        API.UserUnset("unset");
        API.UserDelete();
        API.UserAppend("{\"append\":[1]}");
        API.UserUniqAppend("{\"uniq_append\":[1]}");
        api.Track("user_marker", "");
        awaitRecord("user_marker");
        String all = uploads.toString();
        for (String t : new String[] {"set", "setOnce", "add", "unset", "append", "uniq_append"}) {
            // Each user_ type must be followed, within the same object with no closing brace
            // between, by its own key; for add that is "#type":"user_add" and then "add":.
            assertTrue(t, all.matches(".*\"#type\":\"user_" + t + "\",[^}]*\"" + t + "\":.*"));
        }
        // UserDelete sends a user_del record with an empty object.
        assertTrue(all.matches(".*\"#type\":\"user_del\",[^}]*\\{}.*"));
        // Casting null picks the JSONObject overloads, which only log a failure.
        API.UserSet((JSONObject) null);
        API.UserSetOnce((JSONObject) null);
        assertTrue(logged("UserSet失败！传入的jsonObject为null"));
        assertTrue(logged("UserSetOnce失败！传入的jsonObject为null"));
    }

    @Test
    public void superPropertiesAreSetUnsetClearedAndRead() throws Exception {
        // Starts from no static and no dynamic super properties.
        API.ClearSuperProperties();
        api.SetDynamicSuperProperties(null);
        API.SetSuperProperties("{\"s1\":1,\"s2\":2}");
        api.Track("sup_both", "");
        API.UnsetSuperProperty("s1");
        assertEquals("{\"s2\":2}", API.GetSuperProperties());
        api.Track("sup_one", "");
        API.ClearSuperProperties();
        assertEquals("{}", API.GetSuperProperties());
        api.Track("sup_none", "");
        // Each record keeps the super properties that were in force when it was tracked, not those
        // at assertion time.
        assertEquals("{\"s1\":1,\"s2\":2}", props("sup_both").toString());
        assertEquals("{\"s2\":2}", props("sup_one").toString());
        assertEquals("{}", props("sup_none").toString());
    }

    @Test
    public void dynamicSuperPropertiesAreReadAtEachEventAndSwapped() throws Exception {
        int[] calls = {0};
        API.ClearSuperProperties();
        // The counter rises on each read, so n is 1 and then 2 for the first two events: the
        // getter runs once per event.
        api.SetDynamicSuperProperties(() -> "{\"n\":" + ++calls[0] + "}");
        api.Track("dyn_1", "");
        api.Track("dyn_2", "");
        // A new getter replaces the old one, and null removes it.
        api.SetDynamicSuperProperties(() -> "{\"m\":1}");
        api.Track("dyn_swapped", "");
        api.SetDynamicSuperProperties(null);
        api.Track("dyn_none", "");
        assertEquals("{\"n\":1}", props("dyn_1").toString());
        assertEquals("{\"n\":2}", props("dyn_2").toString());
        assertEquals("{\"m\":1}", props("dyn_swapped").toString());
        assertEquals("{}", props("dyn_none").toString());
    }

    @Test
    public void gamePlayerIdIsTheAccountIdSharedWithAppsFlyerUntilLogout() throws Exception {
        String player = "player-7";
        api.SetGamePlayerId(player);
        api.Track("as_player", "");
        // The game player id becomes the record's #account_id.
        assertEquals(player, awaitRecord("as_player").getString("#account_id"));
        AppsFlyerHelper.logEvent("af_shared");
        // AppsFlyer events carry the same id as ta_account_id in their additional data, as the log
        // shows.
        assertTrue(logged("additional data {ta_account_id=" + player));
        api.Logout();
        api.Track("logged_out", "");
        // After Logout, records carry no #account_id.
        assertFalse(awaitRecord("logged_out").has("#account_id"));
    }

    @Test
    public void distinctIdIsSetAndReadAndDeviceIdIsTheAndroidId() throws Exception {
        API.SetDistinctId("distinct-9");
        assertEquals("distinct-9", api.GetDistinctId());
        api.Track("id_after", "");
        assertEquals("distinct-9", awaitRecord("id_after").getString("#distinct_id"));
        // Robolectric lets the test write ANDROID_ID, and GetDeviceId must return the new value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        assertEquals("android-7", api.GetDeviceId());
    }
}
