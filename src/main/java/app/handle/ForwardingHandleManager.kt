/*
 * Implements HandleController by passing every call, including reads of current, straight to the
 * wrapped controller with no state or checks of its own. Arguments, including a null intersection
 * source, pass through unchanged.
 */
package app.handle

import app.handle.listener.HandleController
import app.handle.listener.HandleStateListener
import app.handle.listener.IntersectionSource
import app.render.drawer.GlDrawer
import java.util.function.Consumer

internal class ForwardingHandleManager(private val handleManager: HandleController) : HandleController {

    override fun reset() {
        handleManager.reset()
    }

    override fun hijack(stateListener: HandleStateListener, intersectionSource: IntersectionSource?) {
        handleManager.hijack(stateListener, intersectionSource)
    }

    override fun addListener(listener: Consumer<GlDrawer?>) {
        handleManager.addListener(listener)
    }

    override val current: GlDrawer
        get() = handleManager.current
}
