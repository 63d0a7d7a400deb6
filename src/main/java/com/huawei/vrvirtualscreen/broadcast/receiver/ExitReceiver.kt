package com.huawei.vrvirtualscreen.broadcast.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.core.broadcast.receiver.exitCoroutine
import app.display.launcher.TaskScheduler
import com.huawei.vrvirtualscreen.Constants
import com.huawei.vrvirtualscreen.Manifest
import com.huawei.vrvirtualscreen.broadcast.receiver.base.BaseReceiver

/**
 * Receives the exit broadcast that other apps send and ends the VR screen on the render thread.
 */
class ExitReceiver : BaseReceiver() {
    override fun register(context: Context) {
        // Exported so other apps can reach it, but only senders holding Manifest.permission.EXIT
        // get through.
        context.registerReceiver(this, IntentFilter(Constants.BROADCAST_ACTION_EXIT_VIRTUAL_APP),
            Manifest.permission.EXIT, null, Context.RECEIVER_EXPORTED)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Constants.BROADCAST_ACTION_EXIT_VIRTUAL_APP) {
            // onReceive runs on the main thread, so the exit work is handed to the render
            // dispatcher rather than done here.
            TaskScheduler.launchOnDispatcher { exitCoroutine() }
        }
    }
}
