/*
 * Holds at most one EventHandler: register fails only while a different handler is held, and
 * unregister clears the slot only for the held handler.
 */
package app.core.input

import app.core.input.handler.EventHandler

object HandlerRegistry {
    private var handler: EventHandler? = null

    @JvmStatic
    fun register(handler: EventHandler): Boolean {
        this.handler?.apply { if (this != handler) return false }
        this.handler = handler
        return true
    }

    @JvmStatic
    fun isRegistered(handler: EventHandler) = this.handler == handler

    @JvmStatic
    fun unregister(handler: EventHandler) {
        if (this.handler == handler) {
            this.handler = null
        }
    }
}
