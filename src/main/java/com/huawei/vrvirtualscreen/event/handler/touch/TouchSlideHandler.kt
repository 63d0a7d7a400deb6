package com.huawei.vrvirtualscreen.event.handler.touch

import android.graphics.PointF

/**
 * Receives one axis-locked slide: a down, then moves, then an up. Every point keeps the first
 * touch's coordinate on the axis that is not sliding.
 */
internal interface TouchSlideHandler {

    /**
     * Slide down event
     *
     * @param isHorizontalSliding true if the slide event is horizontal
     * @param point slide point
     */
    fun onSlideDown(isHorizontalSliding: Boolean, point: PointF)

    /**
     * Slide up event
     *
     * @param isHorizontalSliding true if the slide event is horizontal
     * @param point slide point
     */
    fun onSlideUp(isHorizontalSliding: Boolean, point: PointF)

    /**
     * Slide move event
     *
     * @param isHorizontalSliding true if the slide event is horizontal
     * @param point slide point
     */
    fun onSlideMove(isHorizontalSliding: Boolean, point: PointF)
}
