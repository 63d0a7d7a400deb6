package com.huawei.vrvirtualscreen.manager

import com.huawei.vrbase.data.Matrix4
import com.huawei.vrvirtualscreen.manager.open.OrientationManager

class OrientationManagerImpl : OrientationManager {
    override var rotation = Matrix4()
        private set
    override var currentHelmetRotation = Matrix4()

    override fun reset() {
        // The inverse of the helmet pose at reset time, so applying it to that pose gives identity
        // and the current view becomes forward.
        rotation = currentHelmetRotation.invert()
    }
}
