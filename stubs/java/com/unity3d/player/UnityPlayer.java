package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player: the game's current activity, and messages to the game's
 * scripts, which are printed as one line.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unity would deliver this to the GameObject's script method instead of printing it.
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
