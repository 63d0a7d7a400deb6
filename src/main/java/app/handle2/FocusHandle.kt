/*
 * Draws the textured focus marker that sits where a ray hits a collidable rectangle. updateFocus
 * reads the hit result and picks a visual state from the hit rect's priority. That state sets the
 * bitmap, the blend factors and the marker size together. It then builds a small quad around the
 * hit point whose corners follow the rect's edge directions and hands it to updateRect. The three
 * bitmaps are loaded once in the constructor, and this class sets no bitmap until setState or
 * updateFocus runs.
 */
package app.handle2

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES30
import com.huawei.vrvirtualscreen.R
import app.collision.CollisionResult
import app.collision.RectInfo
import app.log.BitmapUtil
import app.log.VectorUtil
import app.render.drawer.TextureDrawer

/**
 * Starts with an empty RectInfo and a null third argument; real corners arrive only through
 * updateRect in updateFocus.
 */
class FocusHandle(context: Context) : TextureDrawer("HandleFocus", RectInfo(), null) {
    private var normalBitmap: Bitmap? = null
    private var pressedBitmap: Bitmap? = null
    private var hoverBitmap: Bitmap? = null
    /**
     * Distance from the hit point to each corner of the focus quad; every state method overwrites
     * it, hover and pressed with twice the normal value.
     */
    var scale = 0.05714286f

    init {
        // Bitmaps must be loaded before any state method runs, since each one passes a bitmap to
        // setBitmap.
        loadBitmaps(context)
        resetState()
    }

    protected fun useNormalState() {
        scale = 0.05714286f
        setBitmap(normalBitmap)
        // The source factor here depends on the colour already in the target, unlike hover and
        // pressed, which use plain alpha blending.
        setBlendFunc(GLES30.GL_ONE_MINUS_DST_COLOR, GLES30.GL_ONE_MINUS_SRC_ALPHA)
    }

    protected fun useHoverState() {
        scale = 0.11428572f
        setBitmap(hoverBitmap)
        setBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
    }

    protected fun usePressedState() {
        scale = 0.11428572f
        setBitmap(pressedBitmap)
        setBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
    }

    protected fun resetState() {
        setCustomMatrix(true)
    }

    private fun loadBitmaps(context: Context) {
        normalBitmap = BitmapUtil.loadBitmap(context, R.drawable.handle_focus_normal)
        pressedBitmap = BitmapUtil.loadBitmap(context, R.drawable.handle_focus_pressed)
        hoverBitmap = BitmapUtil.loadBitmap(context, R.drawable.handle_focus_hover)
    }

    /**
     * Public, but the state codes are private constants, so callers pass raw 0, 1 or 2; any other
     * value falls back to the normal look.
     */
    fun setState(state: Int) {
        when (state) {
            NORMAL -> useNormalState()
            PRESSED -> usePressedState()
            HOVER -> useHoverState()
            else -> useNormalState()
        }
    }

    /**
     * Place a new focus quad around the hit location, aligned with the edges of the hit rect
     */
    fun updateFocus(intersection: CollisionResult) {
        val collidable = intersection.getCollidable()
        // When the ray hit no collidable, nothing is moved or restyled and the marker keeps its
        // previous quad.
        if (!collidable.isPresent()) {
            return
        }
        val focusRect = intersection.getCollidable().get()
        // The hit rect's priority doubles as the state code, and this call must come before the
        // corners are built because it sets scale; priority 2, for example, gives hover and scale
        // 0.11428572.
        setState(focusRect.getPriority())
        val rect = focusRect.get()
        val v1 = VectorUtil.getVector(rect.getRightDown(), rect.getRightUp())
        val v2 = VectorUtil.getVector(rect.getLeftDown(), rect.getRightDown())
        // Both edge vectors are made unit length so each corner lies exactly scale away from the
        // hit point.
        VectorUtil.normalize(v1)
        VectorUtil.normalize(v2)
        // Corners sit at the hit point plus or minus scale along the two edge directions, so the
        // quad's diagonals run parallel to the rect's edges; with scale 0.05714286, leftUp and
        // rightDown land 0.05714286 on either side of the hit point along v1.
        val focusInfo = RectInfo()
        focusInfo.setLeftUp(
            VectorUtil.Vec3(
                intersection.getPoint().getX() + scale * v1.getX(),
                intersection.getPoint().getY() + scale * v1.getY(),
                intersection.getPoint().getZ() + scale * v1.getZ()
            )
        )
        focusInfo.setLeftDown(
            VectorUtil.Vec3(
                intersection.getPoint().getX() + scale * v2.getX(),
                intersection.getPoint().getY() + scale * v2.getY(),
                intersection.getPoint().getZ() + scale * v2.getZ()
            )
        )
        focusInfo.setRightUp(
            VectorUtil.Vec3(
                intersection.getPoint().getX() - scale * v2.getX(),
                intersection.getPoint().getY() - scale * v2.getY(),
                intersection.getPoint().getZ() - scale * v2.getZ()
            )
        )
        focusInfo.setRightDown(
            VectorUtil.Vec3(
                intersection.getPoint().getX() - scale * v1.getX(),
                intersection.getPoint().getY() - scale * v1.getY(),
                intersection.getPoint().getZ() - scale * v1.getZ()
            )
        )
        // A fresh RectInfo is passed on each call, so no corner from an earlier hit carries over.
        updateRect(focusInfo)
    }

    companion object {
        private const val NORMAL = 0
        private const val PRESSED = 1
        private const val HOVER = 2
    }
}
