/*
 * Checks that after the base's Init every line logged under "Unity" is a message to
 * SDKReceiver.OnSDKMessage, with at least one log line (msgType 1), and that Init with an empty
 * string throws.
 */
package com.cysavo;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cysavo.casual.api;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends SdkTestBase {
    @Test
    public void initSendsTheGameLogMessages() {
        boolean sawLog = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            assertTrue(item.msg.startsWith("SDKReceiver.OnSDKMessage: {"));
            sawLog |= item.msg.contains("\"msgType\":1");
        }
        assertTrue(sawLog);
    }

    @Test
    public void initWithJsonThatParsesToNothingThrows() {
        // An empty string must throw an exception whose message contains the text checked next.
        Exception e = assertThrows(Exception.class, () -> api.Init(""));
        assertTrue(e.getMessage().contains("SDK配置数据为null"));
    }
}
