package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity, which the engine supplies in the real game. Unity is not
 * served as a package and is not rebuilt here: this plain Activity only lets GalveTorActivity build
 * and run.
 */
public class UnityPlayerActivity extends Activity {
}
