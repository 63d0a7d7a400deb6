package com.huawei.vrvirtualscreen.broadcast.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.core.broadcast.receiver.DisplayStartedConsumer
import app.display2.AppDisplayManager
import app.display3.BooleanStateHolder
import app.log.VrLogger
import com.huawei.vrvirtualscreen.Constants
import com.huawei.vrvirtualscreen.broadcast.receiver.base.BaseReceiver

/**
 * Receives the app's private broadcasts: a failed start of the app list on the virtual display is
 * retried there, and a closed user guide clears the guide flag.
 */
class PrivateReceiver : BaseReceiver() {
    override fun register(context: Context) {
        val filter = IntentFilter().apply {
            addAction(Constants.BROADCAST_ACTION_VIRTUAL_LAUNCHER_ERROR)
            addAction(Constants.BROADCAST_ACTION_USER_GUIDE_QUIT)
        }
        // Not exported, so only this app's own broadcasts arrive, and senders also need the
        // private permission.
        context.registerReceiver(this, filter, Constants.PRIVATE_BROADCAST_PERMISSION, null,
            Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        VrLogger.info(TAG, "receive ${intent.action}")
        // Any other action is ignored, though the filter admits only these two.
        when (intent.action) {
            Constants.BROADCAST_ACTION_VIRTUAL_LAUNCHER_ERROR ->
                AppDisplayManager.getInstance().getVirtualDisplay().ifPresent(DisplayStartedConsumer(context))
            Constants.BROADCAST_ACTION_USER_GUIDE_QUIT -> BooleanStateHolder.instance.isEnabled = false
        }
    }

    companion object {
        private const val TAG = "PrivateReceiver"
    }
}
