/*
 * Holds a panel's size, scale, level, orientation and rotation; clone builds a new instance with
 * every field copied, so editing the copy leaves the original unchanged.
 */
package app.vr.screen.state

data class ScaleState
(
    var width: Float = 1.0f,
    var height: Float = 1.0f,
    var scale: Float = 1.0f,
    var level: Int = 0,
    var isHorizontal: Boolean = false,
    var rotation: Int = 0
) : Cloneable {
    public override fun clone(): ScaleState {
        return ScaleState(
            width = width,
            height = height,
            scale = scale,
            level = level,
            isHorizontal = isHorizontal,
            rotation = rotation
        )
    }
}
