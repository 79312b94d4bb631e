package com.cysavo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysavo.casual.api;
import com.cysavo.core.unity.SDKMainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the host's part, as Unity would: starts SDKMainActivity, calls api.Init with the config in
 * src/test/resources/sdk-config.json (or the file that -Dsdk.config names), lets the main looper
 * run and prints the log, where the Unity stand-in shows each message sent to the game.
 * Run: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        String path = System.getProperty("sdk.config", "src/test/resources/sdk-config.json");
        String config = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);

        Robolectric.buildActivity(SDKMainActivity.class).create().start().resume();
        api.Init(config);
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }
}
