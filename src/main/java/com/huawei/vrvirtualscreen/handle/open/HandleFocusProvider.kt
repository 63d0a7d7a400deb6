package com.huawei.vrvirtualscreen.handle.open

import com.huawei.vrvirtualscreen.collision.Intersection

/**
 * Focus Position provider of handle, only update data in step of drawing frame.
 */
interface HandleFocusProvider {
    /**
     * Focus position of handle now, will only be visited in step of drawing frame.
     */
    val focusPosition: Intersection
}
