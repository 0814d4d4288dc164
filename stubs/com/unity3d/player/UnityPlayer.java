// Stand-in for Unity's UnityPlayer, which the game brings: there is no Unity engine here.
// UnitySendMessage writes one log line naming the receiver, the method and the message.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "\t" + methodName + "\t" + message);
    }
}
