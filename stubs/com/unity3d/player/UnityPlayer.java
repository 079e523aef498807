/*
 * Stand-in for the game engine's player class, which the engine itself provides in a game: the
 * iap bridge sends its results to engine objects through UnitySendMessage. Here the engine is not
 * rebuilt; the stand-in logs each message (tag "UnityPlayer") as "target key message".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /**
     * Only logs, so no object ever receives the message, unlike Unity, where UnitySendMessage
     * calls the named method on the named GameObject.
     */
    public static void UnitySendMessage(String target, String method, String message) {
        Log.i("UnityPlayer", target + " " + method + " " + message);
    }
}
