// Stand-in for Unity's UnityPlayerActivity, which the game brings: a plain activity, no engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
