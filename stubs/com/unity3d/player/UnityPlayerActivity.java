// Stand-in for the Unity engine's player activity (Unity is the host engine and is not rebuilt
// here): it creates the UnityPlayer that the subclass places in its layout.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It is not set as the content view, unlike in Unity's activity.
        mUnityPlayer = new UnityPlayer(this);
    }
}
