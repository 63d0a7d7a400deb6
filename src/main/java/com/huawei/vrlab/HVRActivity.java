/*
 * Extends the Unity player activity so that an update client runs on creation, and volume up or
 * down presses are sent to the HVRCamera object in Unity as VolumeKeyCallBack messages before
 * normal key handling continues.
 */
package com.huawei.vrlab;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.huawei.hvr.LibUpdateClient;
import com.unity3d.player.UnityPlayer;

public class HVRActivity extends UnityPlayerActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LibUpdateClient libUpdateClient = new LibUpdateClient(this);
        libUpdateClient.runUpdate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                UnityPlayer.UnitySendMessage("HVRCamera", "VolumeKeyCallBack", "KEYCODE_VOLUME_UP");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                UnityPlayer.UnitySendMessage("HVRCamera", "VolumeKeyCallBack",
                    "KEYCODE_VOLUME_DOWN");
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent){
        // Stores the new intent so later getIntent calls return it; super is not called here.
        setIntent(intent);
    }
}
