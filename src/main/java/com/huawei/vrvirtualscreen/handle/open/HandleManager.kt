package com.huawei.vrvirtualscreen.handle.open

import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawer

import java.util.function.Consumer

/**
 * Manager of Handle. Mainly used to draw line and receive data.
 * 1. Draw line of handle.
 * 2. Draw focus dot of handle.
 * 3. Notify listeners the new rotation data.
 * 4. Notify listeners the focus drawer changed.
 */
interface HandleManager {
    /**
     * Get the handle related GL drawer. For translation and rotation configuration.
     */
    val handleDrawer: GlDrawer

    /**
     * Register a listener when handle focus state change.
     * The param is the drawer focused now, null if nothing is focused.
     */
    fun registerFocusStateListener(listener: Consumer<GlDrawer?>)

    /**
     * Unregister a registered listener.
     */
    fun unregisterFocusStateListener(listener: Consumer<GlDrawer?>)

    /**
     * Enter handle hijack mode. Handle interaction will be done by hijack view instead of drawing system.
     * Don't forget to call [exitHijackMode].
     */
    fun enterHijackMode(stateListener: HandleStateListener, focusProvider: HandleFocusProvider? = null)

    /**
     * Call this function when hijack finished, exit the hijack mode.
     */
    fun exitHijackMode()

    companion object {
        // Shared log tag for the handle package, so the base, focus and hijack presenters all log
        // under one tag.
        const val TAG = "HandleManager"
    }
}
