/*
 * Stand-in for the Unity engine's player activity (UnityPlayerActivity, which a Unity build places in
 * the plug-in's package): the engine is not here, so it is a plain Activity.
 */
package com.huawei.vrlab;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
