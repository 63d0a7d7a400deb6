package com.huawei.vrvirtualscreen.handle.presenter

import com.huawei.vrvirtualscreen.handle.drawer.Handle
import com.huawei.vrvirtualscreen.handle.open.HandleFocusProvider
import com.huawei.vrvirtualscreen.handle.open.HandleManager
import com.huawei.vrvirtualscreen.handle.open.HandleStateListener
import app.log.VrLogger

/**
 * Handle hijack mode presenter.
 */
class HijackModePresenter(private val mHandle: Handle) {
    private var mStateListener: HandleStateListener? = null
    private var mFocusProvider: HandleFocusProvider? = null
    var isHijacking = false
        private set

    fun onHandleLost() {
        // A lost handle ends hijack mode, so the hijacking view stops getting state for a dead
        // handle.
        if (isHijacking) exitHijackMode()
    }

    fun enterHijackMode(stateListener: HandleStateListener, focusProvider: HandleFocusProvider?) {
        VrLogger.info(HandleManager.TAG, "enter handle hijack mode.")
        // A second enter replaces the listener and provider without calling exit first.
        isHijacking = true
        mStateListener = stateListener
        mFocusProvider = focusProvider
    }

    fun exitHijackMode() {
        VrLogger.info(HandleManager.TAG, "exit handle hijack mode.")
        isHijacking = false
        mStateListener = null
        mFocusProvider = null
    }

    fun onNewHandleData() {
        // In hijack mode the ray line is never drawn; the dot shows only when a provider is given.
        mHandle.line.isActive = false
        mHandle.focus.isActive = mFocusProvider != null
        // focus dot follows the position given by the hijacking provider
        mFocusProvider?.run { mHandle.focus.onIntersectionUpdate(this.focusPosition) }
        // Sends the handle active flag, which stays false after a lost handle even if data keeps
        // arriving.
        mStateListener?.run { this.onNewState(mHandle.isActive, mHandle.info) }
    }
}
