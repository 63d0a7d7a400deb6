/*
 * Hijack mode for the handle: enter stores a state listener and an optional intersection source,
 * and exit clears them. While they are stored, applyHijack hides the line, shows the focus marker
 * only when a source exists and moves it to that source's intersection, then reports visibility
 * and handle.get() to the listener.
 */
package app.handle.control

import app.handle.listener.HandleStateListener
import app.handle.listener.IntersectionSource
import app.handle2.HandleManagerNode
import app.log.VrLogger

/**
 * 手柄劫持器，用于辅助手柄管理器实现手柄劫持
 */
class HandleHijacker(private var handle: HandleManagerNode) {

    private var active = false
    private var listener: HandleStateListener? = null
    private var hijackTarget: IntersectionSource? = null

    fun enter(stateListener: HandleStateListener, target: IntersectionSource?) {
        VrLogger.info("HandleManager", "enter handle hijack mode.")
        active = true
        listener = stateListener
        hijackTarget = target
    }

    fun isActive() = active

    fun exitIfActive() {
        if (!active) return
        exit()
    }

    /**
     * Does not check active; after exit both fields are null, so this only hides the line and
     * focus marker and notifies nobody.
     */
    fun applyHijack() {
        handle.lineHandle.setVisible(false)
        handle.focusHandle.setVisible(hijackTarget != null)
        hijackTarget?.let { handle.focusHandle.updateFocus(it.getIntersection()) }
        listener?.onHijackChanged(handle.isVisibleInTree, handle.get())
    }

    fun exit() {
        VrLogger.info("HandleManager", "exit handle hijack mode.")
        active = false
        listener = null
        hijackTarget = null
    }
}
