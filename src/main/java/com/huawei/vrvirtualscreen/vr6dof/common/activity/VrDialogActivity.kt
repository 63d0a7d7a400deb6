/*
 * Base for the 6dof dialog activities: it hides the title bar, keeps the latest intent, and logs
 * rather than throws a BadParcelableException from finish. While the activity exists it listens
 * for "action_app_destroy" and finishes when that arrives. The exit receiver is registered in
 * onCreate and unregistered in onDestroy, and receiverRegistered keeps each step to a single call.
 */
package com.huawei.vrvirtualscreen.vr6dof.common.activity

import app.log.VrLogger
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BadParcelableException
import android.os.Bundle
import android.view.Window

/**
 * Dialog activity for 6dof HW and Nolo.
 * Provide common methods for register/unregister [exitReceiver]
 */
@SuppressLint("Registered")
abstract class VrDialogActivity : Activity() {
    protected var receiverRegistered = false // init with false
    /**
     * Subclasses set this in their init blocks, which run after this initializer, so every log
     * from onCreate on carries the subclass tag.
     */
    var logTag: String = "VrDialogActivity"
        protected set

    /**
     * For exiting current activity by broadcast
     */
    private val exitReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, broadcastIntent: Intent?) {
            if (context == null || broadcastIntent == null) {
                return
            }
            when (broadcastIntent.action) {
                "action_app_destroy" -> {
                    VrLogger.info(logTag, "receive exit app action, finish current activity")
                    finish()
                }
            }
        }
    }

    private fun registerExitReceiver() {
        if (!receiverRegistered) {
            VrLogger.info(logTag, "register app-exit receiver")
            val filter = IntentFilter()
            filter.addAction("action_app_destroy")
            // The permission argument limits delivery to senders that hold that permission.
            registerReceiver(exitReceiver, filter, "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST", null)
            receiverRegistered = true
        }
    }

    private fun unregisterExitReceiver() {
        if (receiverRegistered) {
            VrLogger.info(logTag, "unregister app-exit receiver")
            unregisterReceiver(exitReceiver)
            receiverRegistered = false
        }
    }

    /**
     * Guards against a BadParcelableException thrown while finishing.
     */
    override fun finish() {
        try {
            super.finish()
        } catch (e: BadParcelableException) {
            VrLogger.error(logTag, "finish occurs exception, msg = ${e.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate and before any content is set, because window features
        // cannot be requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        VrLogger.info(logTag, "onCreate")

        registerExitReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        VrLogger.info(logTag, "onDestroy")

        unregisterExitReceiver()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        VrLogger.info(logTag, "onNewIntent")

        // Replacing the intent makes later getIntent calls see the newest extras, such as
        // NoloDialogActivity's read in onResume.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        VrLogger.info(logTag, "onPause")
    }

    override fun onResume() {
        super.onResume()
        VrLogger.info(logTag, "onResume")
    }
}
