package com.huawei.vrvirtualscreen.handle.presenter

import com.huawei.vrvirtualscreen.collision.CollisionManager
import com.huawei.vrvirtualscreen.collision.Intersection
import com.huawei.vrvirtualscreen.collision.RectCollision
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawer
import com.huawei.vrvirtualscreen.handle.drawer.Handle

import java.util.function.Consumer

/**
 * Presenter for handle focus interaction.
 */
class HandleFocusPresenter(private val mHandle: Handle) {
    /**
     * Listeners are called in registration order; adding one twice makes it called twice, and
     * remove drops only one entry.
     */
    private val mFocusStateListeners: MutableList<Consumer<GlDrawer?>> = ArrayList(3) // focus drawer changed listener
    private var mFocusDrawer: GlDrawer? = null       // focused drawer

    fun registerFocusStateListener(listener: Consumer<GlDrawer?>) {
        mFocusStateListeners.add(listener)
    }

    fun unregisterFocusStateListener(listener: Consumer<GlDrawer?>) {
        mFocusStateListeners.remove(listener)
    }

    fun onHandleLost() {
        handleLostFocus()
    }

    /**
     * Handle last focus is lost.
     */
    private fun handleLostFocus() {
        mHandle.line.isActive = false
        mHandle.focus.isActive = false
        // Listeners are only told when a drawer was really focused, so repeated lost frames send
        // no null events.
        if (mFocusDrawer != null) {
            clearFocusDrawer()
            onFocusDrawerChanged()
        }
    }

    private fun clearFocusDrawer() {
        // The old drawer is told it lost focus before the field is cleared.
        mFocusDrawer?.let {
            it.onFocusChange(false)
            mFocusDrawer = null
        }
    }

    private fun onFocusDrawerChanged() {
        for (listener in mFocusStateListeners) {
            listener.accept(mFocusDrawer)
        }
    }

    fun onNewHandleData() {
        CollisionManager.getInstance().computeRayCollide(mHandle)
    }

    /**
     * Handle has a new focus drawer, [intersection] means the collision point, and [newFocus] means the drawer focused.
     * If [newFocus] is null, means the handle lost focus.
     */
    fun onCollideWithRect(intersection: Intersection?, newFocus: RectCollision?) {
        // Both values must be present; either one null is treated as lost focus.
        if (intersection != null && newFocus != null) {
            mHandle.line.isActive = true
            mHandle.focus.isActive = true
            // The focus drawer is updated before the line and dot move, so listeners see the new
            // drawer within the same frame.
            updateFocusDrawer(newFocus)
            mHandle.line.updateFocusPosition(intersection.location.toVector3())
            mHandle.focus.onIntersectionUpdate(intersection)
        } else {
            handleLostFocus()
        }
    }

    private fun updateFocusDrawer(newFocus: RectCollision?) {
        // Nothing happens when the focus is unchanged, or when the collision target is not a
        // GlDrawer; the previous focus is then kept.
        if (mFocusDrawer != newFocus && (newFocus == null || newFocus is GlDrawer)) {
            clearFocusDrawer()
            mFocusDrawer = newFocus as GlDrawer?
            mFocusDrawer?.onFocusChange(true)
            onFocusDrawerChanged()
        }
    }
}
