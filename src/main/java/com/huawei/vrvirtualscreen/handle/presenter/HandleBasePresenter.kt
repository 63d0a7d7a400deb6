package com.huawei.vrvirtualscreen.handle.presenter

import com.huawei.vrbase.data.Matrix4
import com.huawei.vrvirtualscreen.handle.HandleManagerImpl
import com.huawei.vrvirtualscreen.handle.drawer.Handle
import com.huawei.vrvirtualscreen.handle.open.HandleDataReceiver
import com.huawei.vrvirtualscreen.handle.open.HandleManager
import app.log.VrLogger

/**
 * Presenter only for handle data.
 */
class HandleBasePresenter(private val mManager: HandleManagerImpl, private val mHandle: Handle) : HandleDataReceiver {
    /**
     * Starts false, so the first data with isAlive true is treated as a connection and activates
     * the handle.
     */
    var isAlive: Boolean = false      // handle alive state

    override fun onNewHandleData(isAlive: Boolean, rotation: Matrix4) {
        updateAliveState(isAlive)
        // The rotation is applied on every call, even while the handle is lost.
        mHandle.updateRotation(rotation)
    }

    private fun updateAliveState(isAlive: Boolean) {
        // Only a change of state acts; repeated data with the same value must not re-log or call
        // onHandleLost again.
        if (this.isAlive == isAlive) return
        if (isAlive) handleConnected() else handleLost()
    }

    private fun handleConnected() {
        VrLogger.info(HandleManager.TAG, "handle connected.")
        isAlive = true
        mHandle.isActive = true
    }

    private fun handleLost() {
        VrLogger.warn(HandleManager.TAG, "handle lost!")
        isAlive = false
        mHandle.isActive = false
        // Runs after the handle is marked inactive, so the manager reacts to a handle that is
        // already off.
        mManager.onHandleLost()
    }
}
