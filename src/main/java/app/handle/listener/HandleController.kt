package app.handle.listener

import app.render.drawer.GlDrawer
import java.util.function.Consumer

/**
 * 手柄控制器，用于控制手柄劫持模式以及监听手柄选择
 */
interface HandleController {

    companion object

    /**
     * Add handle selection changed listener.
     *
     * @param listener listener.
     */
    fun addListener(listener: Consumer<GlDrawer?>)

    /**
     * Enter handle hijack mode.
     *
     * @param listener handle hijack listener.
     * @param source   intersection source, Nullable.
     */
    fun hijack(
        listener: HandleStateListener, source: IntersectionSource?
    )

    /**
     * Exit from handle hijack mode.
     */
    fun reset()

    /**
     * Gets current handle shape.
     *
     * @return current shape.
     */
    val current: GlDrawer
}

/**
 * The name the scene and the input code look the controller up by.
 */
typealias HandleManager = HandleController
