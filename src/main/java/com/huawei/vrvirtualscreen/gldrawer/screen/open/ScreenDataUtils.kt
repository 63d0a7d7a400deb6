package com.huawei.vrvirtualscreen.gldrawer.screen.open

import com.huawei.vrbase.data.DataUtils

object ScreenDataUtils {
    /**
     * Each scale ratio pairs by index with CAPTURE_RESOLUTION_LIST, so both lists must keep the
     * same length and order; 1.25f maps to 1280.
     */
    private val SCALE_RATIO_LIST = listOf(0.8f, 0.9f, 1.0f, 1.25f,
            1.5f)

    private val CAPTURE_RESOLUTION_LIST = listOf(832, 896, 1024, 1280, 1536)

    /**
     * First three ratios, 0.8f to 1.0f; the view shares the backing list.
     */
    @JvmStatic val portraitScaleRatios: List<Float>
        get() = SCALE_RATIO_LIST.subList(0, 3)

    /**
     * Last three ratios, 1.0f to 1.5f, so 1.0f appears in both orientations.
     */
    @JvmStatic val horizontalScaleRatios: List<Float>
        get() = SCALE_RATIO_LIST.subList(2, 5)

    /**
     * An unmatched scale falls back to the first resolution, 832, rather than failing.
     */
    @JvmStatic fun getCaptureResolutionByScale(currentScale: Float): Int {
        for ((index, value) in SCALE_RATIO_LIST.withIndex()) {
            if (DataUtils.isEquals(value, currentScale)) {
                return CAPTURE_RESOLUTION_LIST[index]
            }
        }
        return CAPTURE_RESOLUTION_LIST[0]
    }

    const val SCREEN_DEFAULT_LARGE_EDGE = 7.5f

    const val DEFAULT_PORTRAIT_LEVEL = 0

    const val DEFAULT_HORIZONTAL_LEVEL = 0
}
