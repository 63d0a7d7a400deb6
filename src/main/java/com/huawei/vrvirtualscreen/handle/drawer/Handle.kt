package com.huawei.vrvirtualscreen.handle.drawer

import android.content.Context
import android.opengl.GLES20

import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Vector3
import com.huawei.vrvirtualscreen.collision.Intersection
import com.huawei.vrvirtualscreen.collision.RayCollision
import com.huawei.vrvirtualscreen.collision.RayInfo
import com.huawei.vrvirtualscreen.collision.RectCollision
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawerGroup
import com.huawei.vrvirtualscreen.handle.HandleManagerImpl
import com.huawei.vrvirtualscreen.utils.VectorUtil

/**
 * Handle类
 * 用于添加HandleLine、HandlePad、HandleFocus
 */
class Handle(context: Context, private val mManager: HandleManagerImpl) :
        GlDrawerGroup(), RayCollision {
    /**
     * Position is fixed at construction; only the direction follows the controller rotation.
     */
    private var mPosition = DEFAULT_START_POSITION
    private var mCurrentDirection = DEFAULT_DIRECTION
    val line = HandleLine(DEFAULT_DIRECTION)
    val pad = HandlePad(context, DEFAULT_DIRECTION)
    val focus = HandleFocus(context)

    /**
     * Returns fresh copies each call, so collision code cannot change the handle's position or
     * direction.
     */
    override fun getInfo(): RayInfo {
            val info = RayInfo()
            info.start = VectorUtil.Point3F(mPosition)
            info.direction = VectorUtil.Point3F(mCurrentDirection)
            return info
        }

    override fun onCollideWithRect(intersection: Intersection?, rect: RectCollision?) {
        mManager.onCollideWithRect(intersection, rect)
    }

    /**
     * Depth test is off while drawing children so the ray and cursor are never hidden by screens;
     * it is switched back on for later drawers.
     */
    override fun drawSelf(vpMatrix: FloatArray) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        super.drawSelf(vpMatrix)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
    }

    init {
        mDrawerTag = TAG
        // Highest order so the handle draws after other drawers in the same group.
        setOrder(Int.MAX_VALUE)
        // Inactive until the manager activates it.
        isActive = false
        initChildren()
        initPosition()
    }

    private fun initChildren() {
        // Children order: focus first, line next, pad last.
        focus.setOrder(Int.MIN_VALUE)
        line.setOrder(0)
        pad.setOrder(Int.MAX_VALUE)
        addChild(focus)
        addChild(line)
        addChild(pad)
    }

    private fun initPosition() {
        // Moves the whole group to the start position once; children are positioned relative to
        // it.
        addLocalMatrixChange(Matrix4().translate(Vector3(mPosition)).array)
    }

    fun updateRotation(rotation: Matrix4) {
        // The pad gets the full rotation while the line only needs the rotated direction.
        mCurrentDirection = rotation.times(DEFAULT_DIRECTION)
        line.updateDirection(mCurrentDirection)
        pad.updateRotation(rotation)
    }

    companion object {
        private const val TAG = "Handle"

        /**
         * 手柄初始位置
         */
        val DEFAULT_START_POSITION = Vector3(0.9f, -2.8f, 0.0f)
        /**
         * 手柄初始方向
         */
        val DEFAULT_DIRECTION = Vector3(-0.5f, 1.0f, -5f)

        /**
         * 肘关节长度
         */
        const val ELBOWS_LENGTH = 1.2f
    }
}
