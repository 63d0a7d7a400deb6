package com.huawei.vrvirtualscreen.handle.open

import com.huawei.vrvirtualscreen.collision.RayInfo

/**
 * Position listener of handle, only update data in step of drawing frame.
 */
interface HandleStateListener {
    /**
     * Active state and ray info of handle now,
     * will only be visited in step of drawing frame when handle in hijack mode.
     */
    fun onNewState(isActive: Boolean, info: RayInfo)
}
