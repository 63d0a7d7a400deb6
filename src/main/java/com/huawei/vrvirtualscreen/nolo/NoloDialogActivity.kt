/*
 * Shows a dialog that cannot be cancelled, with attached or detached text chosen from the
 * "usb_event" extra of the launching intent. onCreate reads the extra, builds and shows the
 * dialog, then starts listening for USB attaches. onResume reads the extra again and refreshes the
 * message, so a relaunch through onNewIntent updates the open dialog. An attach of any device that
 * UsbDeviceChecks does not report as Nolo 6dof finishes the activity. onDestroy unregisters that
 * receiver and dismisses the dialog.
 */
package com.huawei.vrvirtualscreen.nolo

import app.bundle.SafeBundle
import vrapp.framework.common.util.UsbDeviceChecks
import app.log.VrLogger
import app.usb.FinishOnClickListener
import app.usb.UsbEventConstants
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import com.huawei.secure.android.common.intent.SafeIntent
import com.huawei.vrvirtualscreen.R
import com.huawei.vrvirtualscreen.vr6dof.common.activity.VrDialogActivity

/**
 * Dialog activity for Nolo feature. Finishes when a usb device other than NOLO attaches.
 */
@SuppressLint("Registered")
class NoloDialogActivity : VrDialogActivity() {
    init {
        logTag = tag
    }

    /**
     * Set only in showDialog, and read by updateMessage, onResume and onDestroy, so showDialog
     * must run before any of them.
     */
    private lateinit var dialog: AlertDialog

    // For finishing current activity by other attach
    private var attachReceiverRegistered = false

    // For prompt exiting, whose value depends on onCreate/onResume
    private var usbEvent = UsbEventConstants.invalidValue

    /**
     * For finishing current activity by other devices attaching broadcast
     */
    private val otherUsbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, broadcastIntent: Intent?) {
            if (context == null || broadcastIntent == null) {
                return
            }
            when (broadcastIntent.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> handleAttachIntent(broadcastIntent)
            }
        }
    }

    /**
     * setCancelable(false) stops back and outside taps from closing the dialog, which leaves the
     * positive button, whose listener is given this activity, as the dialog's own way out.
     */
    private fun showDialog() {
        dialog = AlertDialog.Builder(this).setCancelable(false).setPositiveButton(
            R.string.msg_exit_no_nolo_permission_ok,
            FinishOnClickListener(this)
        ).create()
        updateMessage()
        dialog.show()
    }

    /**
     * The flag stops a second call from registering the same receiver twice, and
     * unregisterAttachReceiver clears it again.
     */
    private fun registerAttachReceiver() {
        if (!attachReceiverRegistered) {
            VrLogger.info(logTag, "register other usb device attach receiver")
            val attachFilter = IntentFilter()
            attachFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            registerReceiver(otherUsbReceiver, attachFilter)
            attachReceiverRegistered = true
        }
    }

    private fun readUsbEvent() {
        val currentIntent = intent ?: return
        val extras = SafeIntent(currentIntent).extras ?: return
        // Read through SafeIntent and SafeBundle, so a malformed extra gives -1 rather than a
        // crash.
        usbEvent = SafeBundle(extras).getIntOrDefault("usb_event", UsbEventConstants.invalidValue)
    }

    /**
     * If usbEvent holds neither state, for example when the extra is missing, the message is left
     * as it was.
     */
    private fun updateMessage() {
        if (usbEvent == UsbEventConstants.attachedState) {
            dialog.setMessage(resources.getString(R.string.msg_exit_no_nolo_permission_attached))
        } else if (usbEvent == UsbEventConstants.detachedState) {
            dialog.setMessage(resources.getString(R.string.msg_exit_no_nolo_permission_detached))
        }
    }

    private fun unregisterAttachReceiver() {
        if (attachReceiverRegistered) {
            VrLogger.info(logTag, "unregister other usb device attach receiver")
            unregisterReceiver(otherUsbReceiver)
            attachReceiverRegistered = false
        }
    }

    /**
     * The dialog is shown before the receiver is registered, so an attach broadcast that finishes
     * the activity always finds dialog set when onDestroy dismisses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readUsbEvent()
        showDialog()
        registerAttachReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterAttachReceiver()
        dialog.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // The intent may have been replaced in onNewIntent, so read usbEvent again.
        readUsbEvent()
        updateMessage()
    }

    /**
     * Only a device that is not Nolo 6dof finishes the activity, so attaching a Nolo device keeps
     * the dialog open.
     */
    private fun handleAttachIntent(intent: Intent) {
        val device = intent.getParcelableExtra<UsbDevice>("device")
        if (!UsbDeviceChecks.isNolo6dof(device)) {
            VrLogger.info(logTag, "other usb device attaches, finish current dialog activity")
            finish()
        }
    }

    companion object {
        val tag = VrLogger.generate6dofTag("NoloDialogActivity")
    }
}
