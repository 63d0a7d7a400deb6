package com.huawei.vrvirtualscreen.broadcast.receiver

import app.base.core.launch.ActivityStarter
import app.base.core.util.UsbDeviceChecks
import app.base.core.util.VrLog
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import com.huawei.vrvirtualscreen.vr6dof.nolo6dof.NoloDialogActivity

/**
 * UsbReceiver for NOLO 6DOF, deals with attach and detach intent of NOLO.
 */
class NoloUsbReceiver : UsbReceiver() {
    init {
        logTag = VrLog.generate6dofTag("NoloUsbReceiver")
    }

    /**
     * Opens the NOLO dialog and tells it which event fired. The dialog reads "usb_event", where 1
     * means attached and 2 means detached.
     */
    override fun onUsbStateChanged(context: Context, attached: Boolean) {
        val showWayIntent = Intent(context, NoloDialogActivity::class.java)
        showWayIntent.putExtra(
            "usb_event",
            if (attached) 1 else 2
        )
        // Started from a receiver context, so ActivityStarter gets the log tag to report a failed
        // start.
        ActivityStarter.startActivity(context, showWayIntent, logTag)
    }

    override fun isTargetDevice(intent: Intent): Boolean {
        // A missing "device" extra is passed on as null, and UsbDeviceChecks decides the result.
        val device = intent.getParcelableExtra<UsbDevice>("device")
        return UsbDeviceChecks.isNolo6dof(device)
    }
}
