/*
 * Shows a dialog that cannot be cancelled, with a message built from the hint_enter_hw6dof_oobe
 * format string filled with the app name. onCreate shows the dialog and then registers a receiver
 * for USB detaches. Each detach is checked with UsbDeviceChecks.isHw6dof, and only a matching
 * device finishes the activity. onDestroy unregisters the receiver and dismisses the dialog.
 */
package com.huawei.vrvirtualscreen.vr6dof.hw6dof

import vrapp.framework.common.util.UsbDeviceChecks
import app.log.VrLogger
import app.usb.FinishOnClickListener
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import com.huawei.vrvirtualscreen.R
import com.huawei.vrvirtualscreen.vr6dof.common.activity.VrDialogActivity

/**
 * Dialog activity for 6dof HW.
 */
@SuppressLint("Registered")
class Hw6dofDialogActivity : VrDialogActivity() {
    init {
        logTag = VrLogger.generate6dofTag("Hw6dofDialogActivity")
    }

    /**
     * Assigned in showDialog during onCreate; onDestroy dismisses it, so onCreate must have run
     * first.
     */
    private lateinit var dialog: AlertDialog

    // Whether the HW-6dof detach receiver is registered.
    private var detachReceiverRegistered = false

    /**
     * For finishing current activity by HW-6dof detaching broadcast
     */
    private val detachReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, broadcastIntent: Intent?) {
            if (context == null || broadcastIntent == null) {
                return
            }
            when (broadcastIntent.action) {
                UsbManager.ACTION_USB_DEVICE_DETACHED -> handleDetachIntent(broadcastIntent)
            }
        }
    }

    /**
     * With setCancelable(false), back and outside taps leave the dialog open, so the positive
     * button, whose listener is given this activity, is the dialog's own way out.
     */
    private fun showDialog() {
        dialog = AlertDialog.Builder(this).setCancelable(false).setPositiveButton(
            R.string.msg_exit_no_hw_6dof_permission_ok,
            FinishOnClickListener(this)
        ).create()
        updateMessage()
        dialog.show()
    }

    /**
     * The flag makes repeated calls register only once, and lets unregisterDetachReceiver tell
     * whether unregistering is needed.
     */
    private fun registerDetachReceiver() {
        if (!detachReceiverRegistered) {
            VrLogger.info(logTag, "register HW-6dof detach receiver")
            val filter = IntentFilter()
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            registerReceiver(detachReceiver, filter)
            detachReceiverRegistered = true
        }
    }

    private fun updateMessage() {
        val message = resources.getString(R.string.hint_enter_hw6dof_oobe)
        // The hint string is a format whose placeholder takes the app name from R.string.app_name.
        dialog.setMessage(String.format(message, resources.getString(R.string.app_name)))
    }

    private fun unregisterDetachReceiver() {
        if (detachReceiverRegistered) {
            VrLogger.info(logTag, "unregister HW-6dof detach receiver")
            unregisterReceiver(detachReceiver)
            detachReceiverRegistered = false
        }
    }

    /**
     * showDialog runs before the receiver is registered, so a detach that finishes the activity
     * always finds dialog set in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showDialog()
        registerDetachReceiver()
    }

    override fun onDestroy() {
        // Unregistered and dismissed on destroy so neither outlives the activity.
        super.onDestroy()
        unregisterDetachReceiver()
        dialog.dismiss()
    }

    /**
     * Detaches of other devices are ignored. This is the reverse of NoloDialogActivity, which
     * finishes when any device other than Nolo attaches.
     */
    private fun handleDetachIntent(intent: Intent) {
        val device = intent.getParcelableExtra<UsbDevice>("device")
        if (UsbDeviceChecks.isHw6dof(device)) {
            VrLogger.info(logTag, "HW-6dof detach, finish current dialog activity")
            finish()
        }
    }
}
