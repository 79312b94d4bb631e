/*
 * Tests automatic app-lifecycle and crash events, device preset properties, third-party sharing
 * and NTP time calibration, checking the records that SdkTestBase's server collects. Most tests
 * call backgroundAndBack. It waits for the start record from the base's Init, empties uploads,
 * advances the clock 3 s, cycles the activity out of the foreground and back, and flushes. Records
 * are read through awaitRecord and props, which poll for about five seconds, so each checked event
 * must be uploaded within that window.
 */
package com.cysavo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.*;

import com.cysavo.api.API;
import com.cysavo.casual.api;

import java.net.*;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.regex.*;

import org.apache.commons.net.ntp.TimeStamp;
import org.junit.Test;
import org.robolectric.shadows.*;

public class AutoTrackAndDeviceTest extends SdkTestBase {
    // 3 s in the background and back; the end event waits for the next upload
    private void backgroundAndBack() throws Exception {
        // Waiting before the clear keeps the Init's start record out of uploads, so a later lookup
        // of ta_app_start finds only the one sent after resume.
        awaitRecord("ta_app_start");
        uploads.clear();
        // The end event's #duration measures this clock advance: the first test expects 3.0 with a
        // tolerance of 0.1.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        controller.pause().stop();
        controller.restart().resume();
        API.Flush();
    }

    @Test
    public void initAutoTracksInstallStartAndEnd() throws Exception {
        awaitRecord("ta_app_install");
        backgroundAndBack();
        assertEquals(3.0, props("ta_app_end").getDouble("#duration"), 0.1);
        awaitRecord("ta_app_start");
    }

    @Test
    public void enableAutoTrackAddsItsProperties() throws Exception {
        // With 3 as the first argument, the JSON properties appear on both the end and the start
        // record.
        API.EnableAutoTrack(3, "{\"static\":1}");
        backgroundAndBack();
        assertEquals(1, props("ta_app_end").getInt("static"));
        assertEquals(1, props("ta_app_start").getInt("static"));
    }

    @Test
    public void enableAutoTrackWithCallbackAsksItAtEachEvent() throws Exception {
        // The counter sits in a one-element array so the lambda can increment it.
        int[] calls = {0};
        API.EnableAutoTrackWithCallback(3, () -> "{\"n\":" + ++calls[0] + "}");
        backgroundAndBack();
        // The callback is asked once per event, in order: the end record gets n=1 and the
        // following start record gets n=2.
        assertEquals(1, props("ta_app_end").getInt("n"));
        assertEquals(2, props("ta_app_start").getInt("n"));
        // After the callback is cleared with null, a lifecycle cycle still uploads an end record,
        // which the last line waits for.
        API.EnableAutoTrackWithCallback(3, null);
        backgroundAndBack();
        awaitRecord("ta_app_end");
    }

    @Test
    public void testFilterGivesTheCallbacksPropertiesToStartEventsOnly() throws Exception {
        // Unlike EnableAutoTrackWithCallback, this variant's properties show up on the start
        // record but not on the end record.
        API.EnableAutoTrack4TestFilter(3, () -> "{\"cb\":1}");
        backgroundAndBack();
        assertFalse(props("ta_app_end").has("cb"));
        assertEquals(1, props("ta_app_start").getInt("cb"));
    }

    @Test
    public void crashesWaitForTheCrashBitKeepingTheNewestTen() throws Exception {
        // Of twelve crashes recorded before crash tracking is enabled, only the newest ten (crash2
        // to crash11) are uploaded afterwards, followed by crash12, giving crash2 to crash12.
        for (int i = 0; i < 12; i++) api.TrackException("crash" + i);
        // The marker's arrival shows that the earlier calls were handled before EnableAutoTrack
        // changes the setting.
        api.Track("crash_marker", "");
        awaitRecord("crash_marker");
        API.EnableAutoTrack(0x12, "{\"static\":1}");
        api.TrackException("crash12");
        api.Track("crash_marker2", "");
        awaitRecord("crash_marker2");
        List<String> reasons = new ArrayList<>(), expected = new ArrayList<>();
        // The regex matches across all uploads in arrival order and takes the reason from each
        // ta_app_crash record whose static:1 property comes just before it.
        Matcher m = Pattern.compile("\"static\":1,\"#app_crashed_reason\":\"(\\w+)\"\\},\"#event_name\":\"ta_app_crash").matcher(uploads.toString());
        while (m.find()) reasons.add(m.group(1));
        for (int i = 2; i <= 12; i++) expected.add("crash" + i);
        assertEquals(expected, reasons);
    }

    @Test
    public void presetPropertiesTimeZoneAndRegionComeFromTheDevice() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // An offset of +05:30 is what makes GetTimeZone return 5.5 and preset 11 read "5.5".
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            ShadowBuild.setModel("model-1");
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 500_000, 500_000);
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            time.setTimeZone(zone); // the analytics config's, taken at api.Init
            // Presets 0 to 18 are compared one by one, and -1 and 19 just outside that range must
            // give null.
            String[] expected = {activity.getPackageName(), null, api.GetDeviceId(), "model-1", "robolectric", "NULL",
                    "Android", Build.VERSION.RELEASE, "470", "320", "en", "5.5", info.versionName,
                    time.format(info.firstInstallTime), "false", "0.0/0.0", "2.0/8.2", "60", "Phone"};
            for (int i = 0; i < expected.length; i++) assertEquals("preset " + i, expected[i], api.GetPresetPropertyValue(i));
            assertNull(api.GetPresetPropertyValue(-1));
            assertNull(api.GetPresetPropertyValue(19));
            assertEquals(5.5, api.GetTimeZone(), 0);
            assertEquals(Locale.getDefault().getCountry(), api.GetLocalRegion());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void thirdPartySharingForwardsSingleBitsOnly() {
        // The checks are that 2 and 1024 are logged as ignored and 3 is not; the trailing space
        // keeps "3 " from matching a longer number.
        for (int type : new int[] {2, 3, 1024}) API.EnableThirdPartySharing(type);
        assertTrue(logged("third-party sharing 2 ignored"));
        assertTrue(logged("third-party sharing 1024 ignored"));
        assertFalse(logged("third-party sharing 3 "));
    }

    @Test
    public void calibrateTimeWithNtpTakesTheRespondersTime() throws Exception {
        // A server time one day ahead can only be reported if the calibration took effect; the
        // final assert allows 2000 ms.
        long serverTime = System.currentTimeMillis() + 86_400_000L;
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> { // one SNTP answer: server mode, origin = the request's transmit time
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[48], 48);
                    udp.receive(packet);
                    ByteBuffer b = ByteBuffer.wrap(packet.getData());
                    long ntp = TimeStamp.getNtpTime(serverTime).ntpValue();
                    // The reply keeps the request's buffer: byte 1 is set to 1, the request's
                    // transmit timestamp at offset 40 is copied to offset 24, and offsets 32 and
                    // 40 get serverTime.
                    b.put(0, (byte) 0x1c).put(1, (byte) 1).putLong(24, b.getLong(40)).putLong(32, ntp).putLong(40, ntp);
                    udp.send(packet);
                } catch (Exception ignored) {
                }
            }).start();
            String server = "127.0.0.1:" + udp.getLocalPort();
            API.CalibrateTimeWithNtp(server);
            // Polls up to 100 times 50 ms for a log line naming the server before tracking, so the
            // event is timed after calibration.
            for (int i = 0; i < 100 && !logged(server); i++) Thread.sleep(50);
            api.Track("ntp_timed", "");
            assertEquals(serverTime, AnalyticsTest.time(awaitRecord("ntp_timed")), 2000);
        } finally {
            // Calibrating back to the device clock keeps later tests from timing their events a
            // day ahead.
            api.CalibrateTime(System.currentTimeMillis());
        }
        // An empty address only produces the log line checked next.
        API.CalibrateTimeWithNtp("");
        assertTrue(logged("ntpAddress is null or empty"));
    }
}
