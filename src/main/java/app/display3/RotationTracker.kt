/*
 * Turns the device rotation into a pitch-only matrix, but only once per reset: reset arms a flag,
 * and the next updateRotation call computes the matrix, hands it to every listener and disarms.
 * Between resets, rotation keeps returning the last computed matrix.
 */
package app.display3

import app.rotation.api.RotationProvider
import com.huawei.vrbase.data.EulerAngle
import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Quaternion

import java.util.function.Consumer

/**
 * Rotation tracker
 */
class RotationTracker : RotationProvider {

    private val listeners = ArrayList<Consumer<Matrix4>>(1)

    private var needsUpdate = false

    private var matrix = Matrix4()

    /**
     * update rotation
     *
     * @param currentRotation rotation
     */
    override fun updateRotation(currentRotation: Quaternion) {
        if (needsUpdate) {
            val eulerAngle: EulerAngle = currentRotation.inverse().toEulerAngle()

            // Keeps only the pitch of the inverse rotation, clamped to zero or above; e.g. a pitch
            // of -10 becomes 0, while 15 stays 15.
            eulerAngle.yaw = 0f
            eulerAngle.roll = 0f
            eulerAngle.pitch = if (eulerAngle.pitch > 0) eulerAngle.pitch else 0f

            val quaternion = eulerAngle.toQuaternion()
            matrix = quaternion.toMatrix4()
            for (listener in listeners) {
                listener.accept(matrix)
            }
            needsUpdate = false
        }
    }

    override fun addRotationListener(callback: Consumer<Matrix4>) {
        listeners.add(callback)
    }

    override val rotation: Matrix4
        get() = matrix

    override fun reset() {
        needsUpdate = true
    }

}
