/*
 * Base class for the SDK tests. Before each test it starts an HTTP server on a free loopback port
 * and then launches SDKMainActivity. It runs api.Init with the example config, whose analytics URL
 * points at that server. The server parses each request body as JSON, adds the request path, and
 * keeps the result in uploads only while answerStatus is 2xx. Helpers poll those uploads for event
 * records, read game messages from logs tagged "Unity", and search all log text.
 */
package com.cysavo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysavo.casual.api;
import com.cysavo.core.unity.SDKMainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts SDKMainActivity and runs api.Init as the game does, with the example config pointed at an
 * HTTP server on 127.0.0.1 that collects the analytics uploads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected HttpServer server;
    /**
     * A copy-on-write list lets the server thread add uploads while the test thread iterates or
     * clears them.
     */
    protected final List<JSONObject> uploads = new CopyOnWriteArrayList<>();
    /**
     * It is read on the server thread, so it is volatile; a test can set a non-2xx status to have
     * uploads answered but not recorded.
     */
    protected volatile int answerStatus = 200;
    protected ActivityController<SDKMainActivity> controller;
    protected SDKMainActivity activity;

    @Before
    public void startApp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                // A body that is not JSON throws here and is dropped, but the request is still
                // answered below.
                JSONObject upload = new JSONObject(body.toString("UTF-8"));
                upload.put("path", exchange.getRequestURI().getPath());
                // Integer division picks the status class: 204 gives 2 and is recorded, 500 gives
                // 5 and is not.
                if (answerStatus / 100 == 2) uploads.add(upload);
            } catch (Exception ignored) {
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(answerStatus, -1);
            exchange.close();
        });
        server.start();
        controller = Robolectric.buildActivity(SDKMainActivity.class).create().start().resume();
        activity = controller.get();
        // Clearing before Init leaves only the log lines from Init onward for the tests to search.
        ShadowLog.clear();
        api.Init(config().toString());
        // Init posts work to the main looper, which only runs when idled.
        idle();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The example config, its analytics server replaced by this test's. */
    protected JSONObject config() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/test/resources/sdk-config.json")), StandardCharsets.UTF_8));
        // The server was bound to port 0, so the real port is read back from its address.
        config.put("analyticsServerUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        return config;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages sent to the game through the Unity stand-in, other than log lines. */
    protected static List<JSONObject> gameMessages() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf(": ") + 2));
            // Log lines (msgType 1) are left to SdkLogTest's own filter.
            if (message.getInt("msgType") != 1) messages.add(message);
        }
        return messages;
    }

    protected static List<Integer> gameMessageTypes() throws Exception {
        List<Integer> types = new ArrayList<>();
        for (JSONObject message : gameMessages()) types.add(message.getInt("msgType"));
        return types;
    }

    /** Waits for the uploads (made on a background thread) until one holds a record of that event name. */
    protected JSONObject awaitRecord(String eventName) throws Exception {
        // Up to 100 rounds of 50 ms, about five seconds. Each round idles the main looper so
        // posted work can run, then scans every upload in arrival order. It returns the first
        // record whose #event_name matches, and it throws once the time runs out.
        for (int i = 0; i < 100; i++) {
            idle();
            for (JSONObject upload : uploads) {
                JSONArray data = upload.getJSONArray("data");
                for (int j = 0; j < data.length(); j++) {
                    JSONObject record = data.getJSONObject(j);
                    // optString gives "" when a record has no event name, so such records never
                    // match a non-empty name.
                    if (eventName.equals(record.optString("#event_name"))) return record;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no record of " + eventName + " in " + uploads);
    }

    protected JSONObject props(String eventName) throws Exception {
        return awaitRecord(eventName).getJSONObject("properties");
    }

    /** Whether a log line, in logcat or sent to the game, contains the text. */
    protected static boolean logged(String text) {
        // All tags are searched, so lines in logcat and lines sent to the game both count.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.contains(text)) return true;
        return false;
    }
}
