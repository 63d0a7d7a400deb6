package app.rotation.api

import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Quaternion

import java.util.function.Consumer

/**
 * interface of rotation provider
 */
interface RotationProvider {
    /**
     * update device rotation
     */
    fun updateRotation(currentRotation: Quaternion)

    /**
     * add rotation listener
     */
    fun addRotationListener(callback: Consumer<Matrix4>)

    /**
     * get rotation matrix
     */
    val rotation: Matrix4

    /**
     * reset provider
     */
    fun reset()
}
