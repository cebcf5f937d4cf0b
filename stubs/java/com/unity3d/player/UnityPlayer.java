package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which a game's activity holds in its field mUnityPlayer.
 * A message to the game's scripts is written to the Android log under the tag "Unity" as
 * "object.method(argument)".
 */
public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String object, String method, String argument) {
        Log.i(TAG, object + "." + method + "(" + argument + ")");
    }
}
