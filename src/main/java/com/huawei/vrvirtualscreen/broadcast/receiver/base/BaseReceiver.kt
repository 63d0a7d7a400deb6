package com.huawei.vrvirtualscreen.broadcast.receiver.base

import android.content.BroadcastReceiver
import android.content.Context

/**
 * A receiver that knows its own filter: register and unregister it with a context.
 */
abstract class BaseReceiver : BroadcastReceiver() {
    abstract fun register(context: Context)

    /**
     * Throws IllegalArgumentException if the receiver is not registered, so pair each register
     * with exactly one unregister.
     */
    open fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }
}
