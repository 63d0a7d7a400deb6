package com.huawei.vrvirtualscreen.gldrawer.screen.panel

import com.huawei.vrvirtualscreen.gldrawer.screen.content.ScreenCanvasInfo

/**
 * Screen parts implement this to follow canvas changes of their panel.
 */
interface ScreenParts {
    /**
     * 当画布信息更新时将会执行这个方法
     *
     * @param info 将要更新的canvasInfo信息
     */
    fun onScreenCanvasInfoChanged(info: ScreenCanvasInfo)
}
