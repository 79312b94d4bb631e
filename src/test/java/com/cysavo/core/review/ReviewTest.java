/*
 * Counts msgType 300 messages as finished review flows. One launch finishes once, a launch while
 * one is running adds nothing, and after the manager and info are cleared as in a fresh process, a
 * launch sends nothing.
 */
package com.cysavo.core.review;

import static org.junit.Assert.assertEquals;

import com.cysavo.SdkTestBase;
import com.cysavo.casual.api;

import java.util.Collections;

import org.junit.Test;

public class ReviewTest extends SdkTestBase {
    static int completions() throws Exception {
        return Collections.frequency(gameMessageTypes(), 300);
    }

    @Test
    public void launchReviewFlowCompletes() throws Exception {
        api.LaunchReviewFlow();
        idle();
        assertEquals(1, completions());
    }

    @Test
    public void launchWhileOneRunsOrBeforeInitDoesNothing() throws Exception {
        api.LaunchReviewFlow();
        // Both launches happen before idle, so the second one arrives while the first is running
        // and adds no completion.
        api.LaunchReviewFlow();
        idle();
        assertEquals(1, completions());
        api.LaunchReviewFlow();
        idle();
        assertEquals(2, completions());
        // before init: as a new process, with no review manager or info yet
        for (String field : new String[] {"mManager", "mReviewInfo"}) {
            // Clears the private static fields by reflection. Renaming them in GoogleReviewHelper
            // breaks this test at run time, not at compile time.
            java.lang.reflect.Field f = GoogleReviewHelper.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        api.LaunchReviewFlow();
        idle();
        assertEquals(2, completions());
    }
}
