// Stand-in for the Unity engine's player (Unity is the host engine and is not rebuilt here): a
// plain view in place of the game's surface, and UnitySendMessage writing one log line per
// message, which is how a run sees what the game script receives.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
    }

    public View getView() {
        return this;
    }

    public void pause() {
        // This only logs; no game loop is paused.
        Log.i(TAG, "pause");
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i(TAG, "UnitySendMessage " + gameObject + " " + method + " \"" + argument + "\"");
    }
}
