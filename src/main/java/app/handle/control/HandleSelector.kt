/*
 * Tracks which GlDrawer the handle ray points at and keeps the line and focus markers in step with
 * it. select takes a collision result and target, shows both markers and moves them to the hit
 * point. A null result or target clears instead. setSelected moves the isFocused flag to the new
 * drawer, and registered listeners receive the current selection, null once cleared.
 */
package app.handle.control

import app.collision.Collidable
import app.collision.CollisionManager
import app.collision.CollisionResult
import app.handle2.HandleManagerNode
import app.render.drawer.GlDrawer
import java.util.function.Consumer

/**
 * 手柄选择器
 */
class HandleSelector(val handle: HandleManagerNode) {

    /**
     * Only ever holds a GlDrawer; other collidables are never stored here.
     */
    private var selected: GlDrawer? = null

    private var listeners = ArrayList<Consumer<GlDrawer?>>(3)

    /**
     * Add handle selection changed listener.
     *
     * @param listener listener.
     */
    fun addListener(listener: Consumer<GlDrawer?>) {
        listeners.add(listener)
    }

    fun clearSelection() {
        handle.lineHandle.setVisible(false)
        handle.focusHandle.setVisible(false)
        // Listeners are told only when a selection existed, so repeated clears stay quiet.
        if (selected != null) {
            deselect()
            notifyListeners()
        }
    }

    fun notifyListeners() {
        for (listener in listeners) {
            listener.accept(selected)
        }
    }

    fun reset() = clearSelection()

    fun computeCollision() {
        CollisionManager.getInstance().computeRayCollide(handle)
    }

    fun deselect() {
        selected?.let {
            it.isFocused = false
            selected = null
        }
    }

    fun select(intersection: CollisionResult?, collidable: Collidable?) {
        if (intersection == null || collidable == null) {
            clearSelection()
            return
        }
        handle.lineHandle.setVisible(true)
        handle.focusHandle.setVisible(true)
        // Reselecting the same target returns early without notifying, but the markers below still
        // move to the new hit point.
        setSelected(collidable)
        handle.lineHandle.updateFocusVertices(intersection.point.toVector3())
        handle.focusHandle.updateFocus(intersection)
    }

    fun setSelected(new: Collidable?) {
        if (selected == new) return
        // A non-GlDrawer hit leaves the previous selection and its focus in place.
        if (new != null && new !is GlDrawer) return
        deselect()
        selected = new as? GlDrawer
        selected?.isFocused = true
        notifyListeners()
    }

}
