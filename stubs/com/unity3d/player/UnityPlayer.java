/*
 * Stand-in for the Unity engine's UnityPlayer, which no registry serves. It holds the activity the
 * game runs in and, instead of handing a message to a C# script, logs what Unity would receive
 * under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
