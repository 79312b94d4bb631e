/*
 * Checks which log lines reach the game. Each line sent to the game is logged under tag "Unity" as
 * "target: json", and gameLogs keeps the msgType 1 messages as "level:content". The tests cover
 * Init with enableLog false, the level filtering of InitLog, logging before Unity setup, and the
 * init events sent on each Init.
 */
package com.cysavo;

import static org.junit.Assert.*;

import com.cysavo.api.API;
import com.cysavo.casual.api;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.unity.UnityHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SdkLogTest extends SdkTestBase {
    // the log lines sent to the game, as "level:content"
    private static List<String> gameLogs() throws Exception {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // The JSON starts after the first ": "; a line without one would fail to parse and
            // throw.
            JSONObject m = new JSONObject(item.msg.substring(item.msg.indexOf(": ") + 2));
            if (m.getInt("msgType") == 1) logs.add(m.getInt("logLevel") + ":" + m.getString("content"));
        }
        return logs;
    }

    @Test
    public void logLinesReachTheGameOnlyWithEnableLog() throws Exception {
        // An empty event name produces a level 0 error line that reaches SDKReceiver.OnSDKMessage
        // under the base's config.
        api.Track("", "");
        assertTrue(logged("SDKReceiver.OnSDKMessage: {\"msgType\":1,\"logLevel\":0,\"tag\":\"[KaboomSDK-Unity]\",\"content\":\"The evtName is null or empty!\"}"));
        api.Init(config().put("enableLog", false).toString());
        idle();
        // Clearing after the second Init leaves only the lines of the following Track to be
        // checked.
        ShadowLog.clear();
        api.Track("", "");
        assertEquals(List.of(), gameLogs());
    }

    @Test
    public void initLogLevelFiltersTheLogMessages() throws Exception {
        API.InitLog("{\"enable\":true,\"logLevel\":3}");
        ShadowLog.clear();
        LogHelper.v("v");
        LogHelper.d("d");
        LogHelper.i("i");
        LogHelper.w("w");
        LogHelper.e("e");
        // With logLevel 3 only levels 3 and 4 pass, so w and e arrive and v, d and i are dropped.
        assertEquals(List.of("3:w", "4:e"), gameLogs());
    }

    @Test
    public void beforeInitUnityLogLinesGoToLogcatOnly() throws Exception {
        // The private static flag is reset through reflection.
        Field initialized = UnityHelper.class.getDeclaredField("_isInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false); // as before the first api.Init
        LogHelper.v("early");
        API.InitUnity("{\"unityObjName\":\"OtherObject\",\"unityFuncName\":\"OtherMethod\"}");
        LogHelper.v("late");
        // Before InitUnity the line stays in logcat under the SDK's own tag; after InitUnity,
        // lines go to the object and method it named.
        assertFalse(logged("\"early\""));
        assertTrue(ShadowLog.getLogsForTag("[KaboomSDK-Unity]").stream().anyMatch(item -> item.msg.equals("early")));
        assertTrue(logged("OtherObject.OtherMethod: {\"msgType\":1,\"logLevel\":0,\"tag\":\"[KaboomSDK-Unity]\",\"content\":\"late\"}"));
    }

    @Test
    public void initSendsTheModulesInitEventsEachTime() throws Exception {
        String fields = "\"isInitialized\":true,\"hasCrash\":false,\"crashInfo\":\"\"}";
        for (int round = 0; round < 2; round++) {
            // Each round reads the records of the latest Init: first the base's, then the one made
            // after uploads are cleared; init_shushu carries no properties.
            assertEquals("{}", props("init_shushu").toString());
            for (String name : new String[] {"googleBilling", "applovin"}) assertEquals(name, "{" + fields, props("init_" + name).toString());
            for (String name : new String[] {"guestLogin", "googleLogin", "facebookLogin"}) {
                assertEquals(name, "{\"isEnabled\":true," + fields, props("init_" + name).toString());
            }
            uploads.clear();
            api.Init(config().toString());
        }
    }
}
