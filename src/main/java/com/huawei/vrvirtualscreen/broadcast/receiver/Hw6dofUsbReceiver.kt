package com.huawei.vrvirtualscreen.broadcast.receiver

import app.core.broadcast.receiver.exitCoroutine
import app.display.launcher.TaskScheduler
import vrapp.framework.common.util.UsbDeviceChecks
import app.log.VrLogger
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import com.huawei.vrvirtualscreen.nolo.UsbReceiver

/**
 * Receiver for the HW 6dof device. Any attach or detach of that device ends the app instead of
 * showing a dialog.
 */
class Hw6dofUsbReceiver : UsbReceiver() {
    init {
        logTag = VrLogger.generate6dofTag("Hw6dofUsbReceiver")
    }

    override fun onUsbStateChanged(context: Context, attached: Boolean) {
        // detach or attach will all exit directly
        VrLogger.info(logTag, "Exit app when HW-6dof usb attach/detach.")
        // Exit runs as a coroutine on the render thread, so the broadcast callback returns without
        // waiting for the exit work.
        TaskScheduler.launchOnDispatcher { exitCoroutine() }
    }

    override fun isTargetDevice(intent: Intent): Boolean {
        val device = intent.getParcelableExtra<UsbDevice>("device")
        return UsbDeviceChecks.isHw6dof(device)
    }
}
