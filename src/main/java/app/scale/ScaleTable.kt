/*
 * Maps each layout scale to a desktop pixel width by shared list position, and exposes two
 * overlapping views of the scales that both contain 1.0.
 */
package app.scale

import com.huawei.vrbase.data.DataUtils

object ScaleTable {
    private val scales = listOf(0.8f, 0.9f, 1.0f, 1.25f, 1.5f)
    private val widths = listOf(832, 896, 1024, 1280, 1536)

    /**
     * 获取布局比例列表
     * @return 布局比例列表
     */
    @JvmStatic
    val smallScales: List<Float>
        get() = scales.subList(0, 3)

    /**
     * 获取布局比例列表
     * @return 布局比例列表
     */
    @JvmStatic
    val largeScales: List<Float>
        get() = scales.subList(2, 5)

    /**
     * 根据比例获取对应的窗口宽度
     * @param scale 缩放比例
     * @return 桌面像素宽度
     */
    @JvmStatic
    fun widthForScale(scale: Float): Int {
        // Matches with DataUtils.isEquals, not ==; e.g. 1.25 hits index 3 and returns 1280, and an
        // unlisted scale returns 832.
        for ((index, value) in scales.withIndex()) {
            if (DataUtils.isEquals(value, scale)) {
                return widths[index]
            }
        }
        return widths[0]
    }
}
