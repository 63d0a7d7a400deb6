/*
 * Turns USB attach and detach broadcasts into onUsbStateChanged calls for subclasses, which choose
 * their device through isTargetDevice. register subscribes to both actions on the given context.
 * onReceive drops null input, logs the action, and calls back with true for an attach or false for
 * a detach of a target device.
 */
package com.huawei.vrvirtualscreen.nolo

import app.log.VrLogger
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import com.huawei.vrvirtualscreen.broadcast.receiver.base.BaseReceiver

abstract class UsbReceiver : BaseReceiver() {
    var logTag: String = "UsbReceiver"

    override fun onReceive(appContext: Context?, broadcastIntent: Intent?) {
        if (appContext == null || broadcastIntent == null) {
            return
        }
        VrLogger.info(logTag, "UsbReceiver receive action = ${broadcastIntent.action}")
        // isTargetDevice is asked only after the action matches, so other actions and non-target
        // devices produce no callback at all.
        if (broadcastIntent.action == UsbManager.ACTION_USB_DEVICE_ATTACHED &&
            isTargetDevice(broadcastIntent)
        ) {
            onUsbStateChanged(appContext, true)
        } else if (broadcastIntent.action == UsbManager.ACTION_USB_DEVICE_DETACHED &&
            isTargetDevice(broadcastIntent)
        ) {
            onUsbStateChanged(appContext, false)
        }
    }

    override fun register(context: Context) {
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        context.registerReceiver(this, filter)
    }

    /**
     * Execute logic according to attach or detach, context will guarantee not null
     */
    protected abstract fun onUsbStateChanged(context: Context, attached: Boolean)

    /**
     * Determine whether the intent is for the target device in receiver.
     */
    protected abstract fun isTargetDevice(intent: Intent): Boolean
}
