/*
 * Tracks whether the handle is connected and feeds rotation updates to the handle node.
 * onHandleUpdate passes the connection flag through setConnected, which acts only on a change. A
 * change shows or hides the node, and losing the handle also stops the facade.
 */
package app.handle.control

import app.handle.HandleFacade
import app.handle.listener.HandleRotationListener
import app.handle2.HandleManagerNode
import app.log.VrLogger
import com.huawei.vrbase.data.Matrix4

/**
 * Manager for handle connection state and rotation updating.
 */
class HandleManager(private var facade: HandleFacade, private var handle: HandleManagerNode) :
    HandleRotationListener {
    /* connected status */
    private var connected = false

    fun onLost() {
        VrLogger.warn("HandleManager", "handle lost!")
        connected = false
        handle.setVisible(false)
        facade.stop()
    }

    /**
     * Is handle connected.
     *
     * @return true if connected.
     */
    fun isConnected(): Boolean {
        return connected
    }

    fun setConnected(isConnected: Boolean) {
        // Returns early on repeats, so onConnected or onLost, and with it facade.stop, runs once
        // per change.
        if (connected == isConnected) return
        if (isConnected) onConnected()
        else onLost()
    }

    fun onConnected() {
        VrLogger.info("HandleManager", "handle connected.")
        connected = true
        handle.setVisible(true)
    }

    override fun onHandleUpdate(
        isConnected: Boolean, rotation: Matrix4
    ) {
        setConnected(isConnected)
        // Applied even when the update reports a disconnected handle.
        handle.setRotation(rotation)
    }
}
