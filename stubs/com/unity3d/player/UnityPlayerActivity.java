package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity, which the engine supplies: it only lets GalveTorActivity
 * build and run.
 */
public class UnityPlayerActivity extends Activity {
}
