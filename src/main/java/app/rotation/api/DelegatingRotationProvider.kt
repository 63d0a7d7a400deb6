/*
 * Forwards every call and property read unchanged to the wrapped provider, so updates, listeners,
 * resets and the current matrix all live in that single instance.
 */
package app.rotation.api

import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Quaternion

import java.util.function.Consumer

/**
 * delegate provider
 */
class DelegatingRotationProvider(private val provider: RotationProvider) : RotationProvider {

    override fun updateRotation(currentRotation: Quaternion) {
        provider.updateRotation(currentRotation)
    }

    override fun addRotationListener(callback: Consumer<Matrix4>) {
        provider.addRotationListener(callback)
    }

    override val rotation: Matrix4
        get() = provider.rotation

    override fun reset() {
        provider.reset()
    }
}
