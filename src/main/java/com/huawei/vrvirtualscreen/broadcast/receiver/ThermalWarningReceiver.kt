package com.huawei.vrvirtualscreen.broadcast.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.display.launcher.TaskScheduler
import app.log.VrLogger
import app.vr.screen.ScreenManager
import com.huawei.vrbase.NativeLib
import com.huawei.vrvirtualscreen.R
import com.huawei.vrvirtualscreen.broadcast.receiver.base.BaseReceiver
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Thermal Warning Receiver.
 */
class ThermalWarningReceiver : BaseReceiver() {
    override fun register(context: Context) {
        val filter = IntentFilter().apply {
            addAction(BROADCAST_ACTION_THERMAL_WARNING)
        }
        // Only senders holding this permission can deliver the warning; a null handler runs
        // onReceive on the main thread.
        context.registerReceiver(this, filter, BROADCAST_WARNING_SENDER_PERMISSION, null)
    }

    override fun onReceive(appContext: Context?, broadcastIntent: Intent?) {
        appContext ?: return
        broadcastIntent ?: return
        VrLogger.info(TAG, "receive broadcast, action is ${broadcastIntent.action}")

        // The filter already limits the action, so this check only matters if the receiver is
        // registered elsewhere.
        if (broadcastIntent.action != BROADCAST_ACTION_THERMAL_WARNING) {
            // not thermal warning broadcast, ignore.
            return
        }

        handleThermalWarning(appContext, broadcastIntent)
    }

    private fun handleThermalWarning(context: Context, intent: Intent) {
        // The level arrives as a string such as "11", not an int; a missing extra gives null and
        // falls to the unknown branch.
        val thermalWarningLevel = intent.getStringExtra(BROADCAST_EXTRA_WARNING_LEVEL)
        VrLogger.info(TAG, "thermal warning, level $thermalWarningLevel")

        when (thermalWarningLevel) {
            VR_THERMAL_LEVEL1 -> {
                showToast(context, R.string.phone_hot_level1)
            }

            VR_THERMAL_LEVEL2 -> {
                val screenManager = ScreenManager.getInstance()
                // Level 2 shows a different message while the sub screen is showing.
                if (screenManager.isSubScreenShowing()) {
                    showToast(context, R.string.phone_hot_level2_sub)
                } else {
                    showToast(context, R.string.phone_hot_level2)
                }
            }

            VR_THERMAL_LEVEL3 -> {
                handleWarningExit(context)
            }

            else -> {
                VrLogger.warn(TAG, "unknown level $thermalWarningLevel")
            }
        }
    }

    private fun handleWarningExit(context: Context) {
        // Launched so the 30 second wait does not block onReceive; nothing cancels it, so the quit
        // happens even if the warning clears.
        TaskScheduler.launch {
            // EXIT_COUNT_DOWN fills the count in the text and should match the delay below.
            val toastMsg = context.resources.getString(R.string.phone_hot_level3, EXIT_COUNT_DOWN)
            showToast(context, toastMsg)
            delay(30_000L)

            VrLogger.info(TAG, "quit step 0, reason: after 30 seconds of thermal warning, exit now.")
            NativeLib.requestExit(false)
        }
    }

    private fun showToast(context: Context, textId: Int) {
        val toastMsg = context.resources.getString(textId)
        showToast(context, toastMsg)
    }

    private fun showToast(context: Context, text: String) {
        ScreenManager.getInstance().showToast(context, text)
    }

    companion object {
        private const val TAG = "ThermalWarningReceiver"

        private const val BROADCAST_ACTION_THERMAL_WARNING = "huawei.intent.action.VR_THERMAL_WARNING"
        private const val BROADCAST_EXTRA_WARNING_LEVEL = "vr_warning_level"
        private const val BROADCAST_WARNING_SENDER_PERMISSION = "com.huawei.powergenie.receiverPermission"

        private const val EXIT_COUNT_DOWN = 30

        private const val VR_THERMAL_LEVEL1 = "11"
        private const val VR_THERMAL_LEVEL2 = "12"
        private const val VR_THERMAL_LEVEL3 = "13"
    }
}
