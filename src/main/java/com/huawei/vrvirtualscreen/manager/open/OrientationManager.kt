package com.huawei.vrvirtualscreen.manager.open

import com.huawei.vrbase.data.Matrix4

/**
 * rotation is read-only to callers; only reset() recomputes it from currentHelmetRotation.
 */
interface OrientationManager {
    /**
     * 当前姿态矩阵数据
     */
    val rotation: Matrix4

    /**
     * 当前眼镜旋转矩阵数据
     */
    var currentHelmetRotation: Matrix4

    /**
     * 重置头显姿态
     */
    fun reset()
}
