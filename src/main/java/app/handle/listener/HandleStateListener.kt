package app.handle.listener

import app.collision.Ray

/**
 *  监听手柄的劫持状态，以便依据此状态做出相应的UI变化
 */
interface HandleStateListener {
    /**
     * Called when handle is hijacked or unHijack.
     *
     * @param isHijacked when hijack is true, otherwise is false.
     * @param ray        current ray.
     */
    fun onHijackChanged(
        isHijacked: Boolean, ray: Ray
    )
}
