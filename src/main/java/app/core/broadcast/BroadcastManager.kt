/*
 * Ties a fixed set of broadcast receivers to one Context: construction registers all of them and
 * destroy unregisters them. The registered flag, guarded by the instance lock, lets destroy act
 * once; a later call only logs a warning.
 */
package app.core.broadcast

import android.content.Context
import app.log.VrLogger
import com.huawei.vrvirtualscreen.broadcast.receiver.ExitReceiver
import com.huawei.vrvirtualscreen.broadcast.receiver.Hw6dofUsbReceiver
import com.huawei.vrvirtualscreen.broadcast.receiver.PrivateReceiver
import com.huawei.vrvirtualscreen.broadcast.receiver.ThermalWarningReceiver
import com.huawei.vrvirtualscreen.broadcast.receiver.base.BaseReceiver
import com.huawei.vrvirtualscreen.nolo.NoloUsbReceiver

/**
 * broadcast manager
 */
class BroadcastManager(private var context: Context) {
    private val receivers: List<BaseReceiver> =
        listOf(
            PrivateReceiver(), ExitReceiver(), ThermalWarningReceiver(), NoloUsbReceiver(),
            Hw6dofUsbReceiver()
        )
    private var registered: Boolean = false

    /**
     * Registration runs in the constructor, so an instance is live as soon as it exists and needs
     * no separate start call.
     */
    init {
        synchronized(this) {
            for (receiver in receivers) {
                receiver.register(context)
            }
            registered = true
        }
    }

    fun destroy() {
        synchronized(this) {
            if (!registered) {
                VrLogger.warn("BroadcastManager", "BroadcastManager not registered, do not destroy.")
                return
            }
            // Clearing the flag first means a repeated destroy never unregisters the receivers
            // twice.
            registered = false
            VrLogger.info("BroadcastManager", "BroadcastManager destroy")
            for (receiver in receivers) {
                receiver.unregister(context)
            }
        }
    }

    companion object {

    }
}
