/*
 * Stand-in for the Unity engine's UnityPlayer (the host engine is not here). currentActivity is the
 * running UnityPlayerActivity; UnitySendMessage writes "gameObject.method: message" to logcat under
 * the tag "Unity", where the game would receive it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
