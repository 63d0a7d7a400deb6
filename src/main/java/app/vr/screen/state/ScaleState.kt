package app.vr.screen.state

/**
 * Per-screen scale state; clone gives an independent copy, so changing the copy leaves the
 * original untouched.
 */
data class ScaleState
(
    var scale: Float = 1.0f,
    var offsetX: Float = 1.0f,
    var offsetY: Float = 1.0f,
    var level: Int = 0,
    var visible: Boolean = false,
    var saveLevel: Int = 0
) : Cloneable {
    public override fun clone(): ScaleState {
        return ScaleState(
            scale = scale,
            offsetX = offsetX,
            offsetY = offsetY,
            level = level,
            visible = visible,
            saveLevel = saveLevel
        )
    }
}
