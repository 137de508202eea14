// Stand-in for the Unity engine's player class (not rebuilt here): it holds the game's activity and
// logs each message that the game would receive, tag "Unity", as "object.method(param)".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String param) {
        Log.i("Unity", obj + "." + method + "(" + param + ")");
    }
}
