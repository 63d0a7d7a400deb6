package com.huawei.vrvirtualscreen.gldrawer.screen.open

import com.huawei.vrvirtualscreen.gldrawer.screen.panel.ScreenPanel

/**
 * Places the main and sub screen relative to each other; both screens must be set before
 * adjusting.
 */
interface ScreenLocationManager {
    /**
     * 获取两屏的夹角
     *
     * @return 夹角
     */
    val attachAngle: Float

    /**
     * 设置两块屏幕的主副屏
     *
     * @param main 主屏
     */
    fun setMainScreen(main: ScreenPanel)

    /**
     * 设置两块屏幕的主副屏
     *
     * @param sub 副屏
     */
    fun setSubScreen(sub: ScreenPanel)

    /**
     * @param caller         调用方
     * @param isCallerCore   调用方是否是核心
     * @param isNeedAttached 是否尝试与另一块屏幕靠近
     */
    fun adjustScreenLocations(caller: ScreenPanel, isCallerCore: Boolean,
            isNeedAttached: Boolean)

    /**
     * Returns both screens to their default placement.
     */
    fun resetScreensLocation()

    /**
     * 副屏靠近右侧或者左侧
     *
     * @param isCloseToRight 是否靠近右屏
     */
    fun resetSubScreenLocation(isCloseToRight: Boolean)
}
