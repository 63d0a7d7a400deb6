/*
 * Passes every drawer it receives, including null, to its owner's handleState.
 */
package app.core.input.slide

import app.render.drawer.GlDrawer
import java.util.function.Consumer

class StateConsumer(private val owner: TouchSlideHandler) : Consumer<GlDrawer?> {
    override fun accept(drawer: GlDrawer?) {
        owner.handleState(drawer)
    }
}
