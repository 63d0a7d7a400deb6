package com.huawei.vrvirtualscreen.broadcast

import android.content.Context
import app.log.VrLogger
import com.huawei.vrvirtualscreen.broadcast.receiver.ExitReceiver
import com.huawei.vrvirtualscreen.broadcast.receiver.PrivateReceiver
import com.huawei.vrvirtualscreen.broadcast.receiver.ThermalWarningReceiver
import com.huawei.vrvirtualscreen.broadcast.receiver.base.BaseReceiver

/**
 * BroadcastManager.
 */
class BroadcastManager(private var context: Context) {
    /**
     * Every receiver is registered in init, so building this class starts listening at once.
     */
    private val receivers: List<BaseReceiver> = listOf(
            PrivateReceiver(),
            ExitReceiver(),
            ThermalWarningReceiver()
    )
    private var hasRegistered = false

    init {
        synchronized(this) {
            for (receiver in receivers) {
                receiver.register(context)
            }
            hasRegistered = true
        }
    }

    fun destroy() {
        synchronized(this) {
            // Guards against a second destroy, since unregistering a receiver twice throws on
            // Android.
            if (!hasRegistered) {
                VrLogger.warn(TAG, "BroadcastManager not registered.")
                return
            }
            hasRegistered = false
            VrLogger.info(TAG, "BroadcastManager destroy")
            for (receiver in receivers) {
                receiver.unregister(context)
            }
        }
    }

    companion object {
        private const val TAG = "BroadcastManager"
    }
}
