package com.huawei.vrvirtualscreen.event

import com.huawei.vrvirtualscreen.event.handler.EventHandler

/**
 * Manager to sharing focus among several EventHandlers
 *
 */
object ConfirmFocusManager {

    private var mFocusHandler: EventHandler? = null

    /**
     * @return true if the given EventHandler holds the focus
     */
    @JvmStatic
    fun isHandlerFocus(handler: EventHandler): Boolean {
        return mFocusHandler == handler
    }

    /**
     * Grants focus when nobody holds it or the caller already does, so repeated calls by the
     * holder keep returning true. Any other handler gets false until the holder releases.
     */
    @JvmStatic
    fun getConfirmFocus(handler: EventHandler): Boolean {
        return if (mFocusHandler == null || mFocusHandler == handler) {
            mFocusHandler = handler
            true
        } else {
            false
        }
    }

    /**
     * Only the current holder can clear focus; a release from any other handler is ignored.
     */
    @JvmStatic
    fun releaseConfirmFocus(handler: EventHandler) {
        if (mFocusHandler == handler) {
            mFocusHandler = null
        }
    }
}
