package app.vr.presenter

import android.view.Surface

/**
 * @Description vr bundle interface.
 */
interface MainView {

    /**
     * Called when the bundle starts, before any surface is set.
     */
    fun onStart()

    /**
     * Hands over the holder that gives access to the hosting activity.
     */
    fun attachActivity(helper: ActivityHolder)


    /**
     * set the surface to render.
     *
     * @param surface the surface we render to.
     */
    fun setSurface(surface: Surface)

    /**
     * Sets the exit state.
     *
     * @param exit result of leaving the native environment.
     */
    fun setExitState(exit: Boolean)

    /**
     * Checks if the view is ready.
     *
     * @return true if ready, false otherwise.
     */
    fun isReady(): Boolean

    /**
     * service refresh render
     */
    fun onRefresh()
}
