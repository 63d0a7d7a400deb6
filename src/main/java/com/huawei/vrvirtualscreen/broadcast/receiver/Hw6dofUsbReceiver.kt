package com.huawei.vrvirtualscreen.broadcast.receiver

import app.base.core.exit.task.ExitAppBlock
import app.base.core.launch.AppCoroutineScope
import app.base.core.util.UsbDeviceChecks
import app.base.core.util.VrLog
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import kotlinx.coroutines.launch

/**
 * Receiver for the HW 6dof device. Any attach or detach of that device ends the app instead of
 * showing a dialog.
 */
class Hw6dofUsbReceiver : UsbReceiver() {
    init {
        logTag = VrLog.generate6dofTag("Hw6dofUsbReceiver")
    }

    override fun onUsbStateChanged(context: Context, attached: Boolean) {
        // detach or attach will all exit directly
        VrLog.info(logTag, "Exit app when HW-6dof usb attach/detach.")
        // Exit runs as a coroutine on the app scope, so the broadcast callback returns without
        // waiting for the exit work.
        AppCoroutineScope.launch(AppCoroutineScope.launchContext()) { ExitAppBlock() }
    }

    override fun isTargetDevice(intent: Intent): Boolean {
        val device = intent.getParcelableExtra<UsbDevice>("device")
        return UsbDeviceChecks.isHw6dof(device)
    }
}
