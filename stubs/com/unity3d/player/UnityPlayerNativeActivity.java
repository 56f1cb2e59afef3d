// Stand-in for Unity's player classes: the engine is not rebuilt here. On create it makes the
// player and shows it as the content, as the engine's activity does; nothing is rendered.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unlike Unity's activity, this passes no pause, resume or destroy to the player.
 */
public class UnityPlayerNativeActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
