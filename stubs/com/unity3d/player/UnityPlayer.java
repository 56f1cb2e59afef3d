// Stand-in for Unity's player classes: the engine is not rebuilt here. This view only takes the
// player's place in the activity and sets currentActivity, as the engine does when its player is made.
package com.unity3d.player;

import android.app.Activity;
import android.view.View;

/**
 * A plain View that draws nothing; Unity's player is a FrameLayout.
 */
public class UnityPlayer extends View {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
    }
}
