package com.huawei.vrvirtualscreen.gldrawer.screen.content

/**
 * Size, scale and orientation of a screen canvas.
 *
**/
class ScreenCanvasInfo(
    /**
     * The width of the canvas.
     */
    var width : Float = 1.0f,
    /**
     * The height of the canvas.
     */
    var height : Float = 1.0f,
    /**
     * The scaling ratio of Canvas and Bitmap.
     */
    var scale : Float = 1.0f,
    /**
     * The index of gear levels.
     */
    var scaleLevel : Int = 0,
    /**
     * Is the screen orientation horizontal?
     */
    var isHorizontal : Boolean = false
) : Cloneable {
    /**
     * Returns a separate instance, so later changes to the copy never reach the original.
     */
    public override fun clone(): ScreenCanvasInfo{
        return ScreenCanvasInfo(width, height, scale, scaleLevel, isHorizontal)
    }
}
