package app.device.api

import com.huawei.vrbase.data.Matrix4

/**
 * device controller
 */
interface DeviceController : Lifecycle {

    /**
     * reset the screens' location
     */
    fun resetScreenLocation()

    /**
     * update matrix
     */
    fun updateMatrices(viewMatrix: Matrix4, projectionMatrix: Matrix4, projectionMatrixHigh: Matrix4)

    /**
     * pass a handle event to the scene
     */
    fun onHandlerEvent(eventType: Int)
}
