package app.handle.listener

import com.huawei.vrbase.data.Matrix4

/**
 * Listener for handle connection and rotation updates.
 */
interface HandleRotationListener {
    /**
     * Called when handle state change.
     *
     * @param connected if the handle is connected.
     * @param matrix    current rotate matrix.
     */
    fun onHandleUpdate(
        connected: Boolean, matrix: Matrix4
    )
}
