package app.device.api

import com.huawei.vrbase.data.Matrix4

/**
 * device controller
 */
interface DeviceController : Lifecycle {

    /**
     * start tracking
     */
    fun startTracking()

    /**
     * update matrix
     */
    fun updateMatrices(projection: Matrix4, view: Matrix4, model: Matrix4)

    /**
     * pass a handle event to the scene
     */
    fun onHandlerEvent(eventType: Int)
}
