package com.huawei.vrvirtualscreen.handle.open

import com.huawei.vrbase.data.Matrix4

/**
 * Data receiver of handle.
 */
interface HandleDataReceiver {
    /**
     * New rotation data callback.
     */
    fun onNewHandleData(isAlive: Boolean, rotation: Matrix4)
}
