package com.huawei.vrvirtualscreen.nolo

import app.display.launcher.DisplayLauncher
import app.usb.UsbEventConstants
import vrapp.framework.common.util.UsbDeviceChecks
import app.log.VrLogger
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice

/**
 * UsbReceiver for NOLO 6DOF, deals with attach and detach intent of NOLO.
 */
class NoloUsbReceiver : UsbReceiver() {
    init {
        logTag = VrLogger.generate6dofTag("NoloUsbReceiver")
    }

    /**
     * Opens the NOLO dialog and tells it which event fired. The dialog reads "usb_event", where 1
     * means attached and 2 means detached.
     */
    override fun onUsbStateChanged(context: Context, attached: Boolean) {
        val dialogIntent = Intent(context, NoloDialogActivity::class.java)
        dialogIntent.putExtra(
            "usb_event",
            if (attached) UsbEventConstants.attachedState else UsbEventConstants.detachedState
        )
        // Started from a receiver context, which is no activity: the dialog needs a task of its
        // own, and the launcher gets the log tag to report a failed start.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        DisplayLauncher.launchIntent(context, dialogIntent, logTag)
    }

    override fun isTargetDevice(intent: Intent): Boolean {
        // A missing "device" extra is passed on as null, and UsbDeviceChecks decides the result.
        val device = intent.getParcelableExtra<UsbDevice>("device")
        return UsbDeviceChecks.isNolo6dof(device)
    }
}
