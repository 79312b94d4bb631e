/*
 * Registers a callback for each activity event, some through
 * SDKMainActivity.registerLifecycleCallback and some through UnityHelper. A second SDKMainActivity
 * is then driven through a full cycle with Robolectric, and the events recorded in seen are
 * checked in order.
 */
package com.cysavo.core.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cysavo.SdkTestBase;
import com.cysavo.core.callback.ICallback0_0;
import com.cysavo.core.callback.ICallback0_1;
import com.cysavo.core.callback.ICallback0_3;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LifecycleTest extends SdkTestBase {
    private final List<String> seen = new ArrayList<>();

    private ICallback0_0 saw(String event) {
        return () -> seen.add(event);
    }

    /** The callbacks stay registered for later tests (statics), so they take any value, null too. */
    @Test
    public void handsEachEventToItsCallbacksOncePerRegistration() {
        // Indexes as this test pairs them with events: 0 create with the saved Bundle, 1 start, 4
        // stop, 5 destroy, 6 restart. Resume and pause are registered through UnityHelper here.
        SDKMainActivity.registerLifecycleCallback(0, (ICallback0_1<Bundle>) state -> seen.add("create " + (state == null ? null : state.getString("k"))));
        SDKMainActivity.registerLifecycleCallback(1, saw("start"));
        ICallback0_0 resume = saw("resume");
        // The same resume callback registered twice runs twice, once per registration, which gives
        // the two "resume" entries.
        UnityHelper.registerLifecycleCallback_OnResume(resume);
        UnityHelper.registerLifecycleCallback_OnResume(resume);
        UnityHelper.registerLifecycleCallback_OnPause(saw("pause"));
        SDKMainActivity.registerLifecycleCallback(4, saw("stop"));
        SDKMainActivity.registerLifecycleCallback(5, saw("destroy"));
        SDKMainActivity.registerLifecycleCallback(6, saw("restart"));
        UnityHelper.registerLifecycleCallback_OnActivityResult((ICallback0_3<Integer, Integer, Intent>) (request, result, data) ->
                seen.add("result " + request + " " + result + " " + data));

        Bundle saved = new Bundle();
        saved.putString("k", "v");
        ActivityController<SDKMainActivity> second = Robolectric.buildActivity(SDKMainActivity.class).create(saved);
        // Robolectric's restart() runs onRestart and then onStart, so "start" appears again right
        // after "restart".
        second.start().resume().pause().stop().restart();
        Intent data = new Intent("a");
        // Request 5 with RESULT_OK, whose value -1 is what shows in the expected string.
        shadowOf(second.get()).callOnActivityResult(5, Activity.RESULT_OK, data);
        second.destroy();
        assertEquals(List.of("create v", "start", "resume", "resume", "pause", "stop", "restart", "start",
                "result 5 -1 " + data, "destroy"), seen);
    }
}
