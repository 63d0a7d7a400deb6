package com.huawei.vrvirtualscreen.handle.drawer

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20.GL_ONE_MINUS_DST_COLOR
import android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA
import android.opengl.GLES20.GL_SRC_ALPHA

import com.huawei.vrvirtualscreen.R
import com.huawei.vrvirtualscreen.collision.Intersection
import com.huawei.vrvirtualscreen.collision.RectCollision
import com.huawei.vrvirtualscreen.collision.RectInfo
import com.huawei.vrvirtualscreen.gldrawer.base.TextureDrawer
import com.huawei.vrvirtualscreen.utils.BitmapLoader
import com.huawei.vrvirtualscreen.utils.VectorUtil

/**
 * 涉及光标相关计算，主要使用TextureDrawer
 * 主要调用公有方法：onIntersectionUpdate()
 */
class HandleFocus(context: Context) : TextureDrawer(TAG, RectInfo(), null) {

    private var mCircleBitmap: Bitmap? = null

    private var mHandReleaseBitmap: Bitmap? = null

    private var mHandGripBitmap: Bitmap? = null

    private var mDrawerR = FOCUS_DRAWER_DEFAULT_R

    init {
        initBitmaps(context)
        initDrawerOptions()
    }

    private fun initBitmaps(context: Context) {
        mCircleBitmap = BitmapLoader.getPicture(context, R.drawable.tex_circle)
        mHandReleaseBitmap = BitmapLoader.getPicture(context, R.drawable.tex_hand_release)
        mHandGripBitmap = BitmapLoader.getPicture(context, R.drawable.tex_hand_grip)
    }

    private fun initDrawerOptions() {
        // The cursor sits on screens, outside the handle's own frame, so it may leave its parent.
        setOutOfParent(true)
    }

    /**
     * Intersection的实时更新会反映到Focus中，外部可以通过Intersection使其更新
     *
     * @param intersection 具有准确碰撞信息的Intersection
     */
    fun onIntersectionUpdate(intersection: Intersection) {
        // No rect hit means the cursor keeps its last place and look.
        if (intersection.rect.isPresent) {
            val focusRect = intersection.rect.get() as RectCollision
            // Type is set first because it changes mDrawerR, which the corners below use.
            changeFocusType(focusRect.intersectionType)
            val vectorDownToUp = VectorUtil.getVector(focusRect.info.rightDown,
                focusRect.info.rightUp)
            val vectorLeftToRight = VectorUtil.getVector(focusRect.info.leftDown,
                focusRect.info.rightDown)
            // Edges are normalized so mDrawerR is a world distance; with the default 0.1f each
            // corner lies 0.1f from the hit point.
            VectorUtil.unitVector(vectorDownToUp)
            VectorUtil.unitVector(vectorLeftToRight)
            val newPosition = RectInfo()
            // Corners sit at the hit point plus or minus one edge direction, giving a square
            // turned 45 degrees in the screen plane with its centre at the hit point.
            newPosition.leftUp = VectorUtil.Point3F(
                intersection.location.x + mDrawerR * vectorDownToUp.x,
                intersection.location.y + mDrawerR * vectorDownToUp.y,
                intersection.location.z + mDrawerR * vectorDownToUp.z
            )
            newPosition.leftDown = VectorUtil.Point3F(
                intersection.location.x + mDrawerR * vectorLeftToRight.x,
                intersection.location.y + mDrawerR * vectorLeftToRight.y,
                intersection.location.z + mDrawerR * vectorLeftToRight.z)
            newPosition.rightUp = VectorUtil.Point3F(
                intersection.location.x - mDrawerR * vectorLeftToRight.x,
                intersection.location.y - mDrawerR * vectorLeftToRight.y,
                intersection.location.z - mDrawerR * vectorLeftToRight.z)
            newPosition.rightDown = VectorUtil.Point3F(
                intersection.location.x - mDrawerR * vectorDownToUp.x,
                intersection.location.y - mDrawerR * vectorDownToUp.y,
                intersection.location.z - mDrawerR * vectorDownToUp.z)
            setNewLocation(newPosition)
        }
    }

    // 0: 默认光标, 1: 手掌松开, 2: 手掌抓取
    private fun changeFocusType(type: Int) {
        // Unknown types fall back to the default cursor.
        when (type) {
            0 -> changeToDefault()
            1 -> changeToHandRelease()
            2 -> changeToHandGrip()
            else -> changeToDefault()
        }
    }

    private fun changeToDefault() {
        mDrawerR = FOCUS_DRAWER_DEFAULT_R
        setBitmap(mCircleBitmap)
        // Inverting blend keeps the circle visible against both light and dark content.
        setGlBlend(GL_ONE_MINUS_DST_COLOR, GL_ONE_MINUS_SRC_ALPHA)
    }

    private fun changeToHandRelease() {
        mDrawerR = FOCUS_DRAWER_HAND_R
        setBitmap(mHandReleaseBitmap)
        // Hand icons use normal alpha blending and a radius twice that of the circle.
        setGlBlend(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
    }

    private fun changeToHandGrip() {
        mDrawerR = FOCUS_DRAWER_HAND_R
        setBitmap(mHandGripBitmap)
        setGlBlend(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
    }

    companion object {
        private const val TAG = "HandleFocus"

        private const val FOCUS_DRAWER_DEFAULT_R = 0.1f
        private const val FOCUS_DRAWER_HAND_R = 0.2f
    }
}
