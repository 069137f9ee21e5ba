package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player: each message to the game goes to Android's log under the tag "Unity",
 * as "gameObject.method message", where tests and the start command read it.
 */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + " " + message);
	}
}
