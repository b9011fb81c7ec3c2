// Stand-in for Unity's engine host class (not rebuilt): only the field the project's code uses.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The activity that hosts the engine. */
    public static Activity currentActivity;
}
