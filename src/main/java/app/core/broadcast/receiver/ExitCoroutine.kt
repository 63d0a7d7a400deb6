/*
 * Logs an exit requested by broadcast and passes it on to NativeLib.requestExit(true).
 */
package app.core.broadcast.receiver

import app.log.VrLogger
import com.huawei.vrbase.NativeLib

private const val TAG = "ExitReceiver"

internal fun exitCoroutine() {
    VrLogger.info(
        TAG,
        "quit reason: receive exit broadcast message, it maybe from other app."
    )
    NativeLib.requestExit(true)
}
