/*
 * Draws a handle ray as one two-vertex GL_LINES segment. The vertices live in a CPU float array
 * that is uploaded again to a single VBO on every frame. updateDirection and updateFocusPosition
 * only edit that array, so they need no GL context, and the next drawSelf picks up the change.
 * glInit must run on the GL thread before the first draw. Drawing turns on alpha blending so that
 * the line fades along its length.
 */
package com.huawei.vrvirtualscreen.handle.drawer

import android.opengl.GLES20
import android.opengl.Matrix
import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Vector3
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawer
import com.huawei.vrvirtualscreen.utils.BufferUtil
import com.huawei.vrvirtualscreen.utils.ShaderUtil
import app.log.VrLogger

/**
 * 手柄射线绘制器，每个顶点由位置和颜色组成
 */
class HandleLine(direction: Vector3) : GlDrawer() {
    private var mGlProgram = 0
    private var mPositionLocation = 0
    private var mColorLocation = 0
    private var mMvpLocation = 0
    /**
     * Holds the one buffer id that glGenBuffers fills in prepareVbo and that destroy deletes.
     */
    private val mVbo = IntArray(BUFFER_COUNT)
    /**
     * Interleaved vertex data with 7 floats per vertex (x, y, z, r, g, b, a); it is cloned so that
     * edits never touch the shared companion default.
     */
    private var mDataArray = DEFAULT_DATA_ARRAY.clone()
    /**
     * Stops glInit from creating the program and buffer twice, and keeps destroy from deleting a
     * buffer that was never generated.
     */
    private var mIsInit = false

    init {
        mDrawerTag = TAG
        // Needs no GL context at this point, because updateDirection only writes positions into
        // mDataArray.
        updateDirection(direction)
    }

    override fun glInit() {
        if (!mIsInit) {
            VrLogger.info(TAG) { "glInit" }
            prepareShaderProgram()
            prepareVbo()
            mIsInit = true
        }
    }

    private fun prepareShaderProgram() {
        mGlProgram = ShaderUtil.prepareShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        mPositionLocation = GLES20.glGetAttribLocation(mGlProgram, "aPosition")
        mColorLocation = GLES20.glGetAttribLocation(mGlProgram, "inputColor")
        mMvpLocation = GLES20.glGetUniformLocation(mGlProgram, "uMVPMatrix")
    }

    private fun prepareVbo() {
        GLES20.glGenBuffers(BUFFER_COUNT, mVbo, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbo[0])
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
            mDataArray.size * Float.SIZE_BYTES,
            BufferUtil.toFloatBuffer(mDataArray),
            GLES20.GL_DYNAMIC_DRAW)
        // Unbinding leaves no VBO bound, so later array-buffer calls elsewhere do not write into
        // this one.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    override fun drawSelf(vpMatrix: FloatArray) {
        if (isActive()) {
            drawStatePrepare()
            setMvpData(vpMatrix)
            setDrawDataAndDraw()
            drawStateReset()
        }
    }

    private fun drawStatePrepare() {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glUseProgram(mGlProgram)
    }

    private fun setMvpData(vpMatrix: FloatArray) {
        val mvp = selfMatrix
        // Android's Matrix.multiplyMM gives an undefined result when the output overlaps an input,
        // so the right operand is a clone; the product is VP × self, so the self matrix acts on
        // vertices first.
        Matrix.multiplyMM(mvp, 0, vpMatrix, 0, mvp.clone(), 0)
        GLES20.glUniformMatrix4fv(mMvpLocation,
            MATRIX_COUNT,
            false,
            BufferUtil.toFloatBuffer(mvp))
    }

    private fun setDrawDataAndDraw() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbo[0])
        // The whole array is uploaded again on each frame so that positions changed by
        // updateDirection or updateFocusPosition since the last draw become visible; 14 floats
        // make 56 bytes.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
            mDataArray.size * Float.SIZE_BYTES,
            BufferUtil.toFloatBuffer(mDataArray),
            GLES20.GL_DYNAMIC_DRAW)

        GLES20.glEnableVertexAttribArray(mColorLocation)
        // The stride is 4·4 + 3·4 = 28 bytes, one whole vertex, and the color starts at byte 12,
        // right after x, y, z; the last argument is a byte offset into the bound VBO.
        GLES20.glVertexAttribPointer(mColorLocation,
            COLOR_SIZE,
            GLES20.GL_FLOAT,
            false,
            COLOR_SIZE * Float.SIZE_BYTES + POSITION_SIZE * Float.SIZE_BYTES,
            COLOR_OFFSET)
        GLES20.glEnableVertexAttribArray(mPositionLocation)
        GLES20.glVertexAttribPointer(mPositionLocation,
            POSITION_SIZE,
            GLES20.GL_FLOAT,
            false,
            COLOR_SIZE * Float.SIZE_BYTES + POSITION_SIZE * Float.SIZE_BYTES,
            POSITION_OFFSET)

        GLES20.glLineWidth(DEFAULT_LINE_WIDTH)
        // 绘制线
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, LINE_POINT_COUNTS)
        // Disabling the arrays and unbinding the buffer leaves no attribute state of this drawer
        // active for the next drawer.
        GLES20.glDisableVertexAttribArray(mColorLocation)
        GLES20.glDisableVertexAttribArray(mPositionLocation)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    private fun drawStateReset() {
        GLES20.glUseProgram(0)
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * 根据方向向量调整画线方向，
     *
     * @param direction 方向向量
     */
    fun updateDirection(direction: Vector3) {
        // Both points lie on one ray from the local origin. For direction (0, 0, -2) the unit
        // vector is (0, 0, -1), so the start goes to (0, 0, -1.2) and the end to (0, 0, -7).
        // POSITION_OFFSET also serves as the float index of the first vertex because both are 0.
        val dir = direction.getUnitVector()
        updatePointPosition(POSITION_OFFSET, dir.times(DEFAULT_LINE_START_LENGTH))
        updatePointPosition(END_POINT_INDEX, dir.times(DEFAULT_LINE_LENGTH))
    }

    /**
     * 根据焦点位置调整线段位置
     *
     * @param focusPosition 焦点在屏幕坐标系下的坐标
     */
    fun updateFocusPosition(focusPosition: Vector3) {
        val originSelfMatrix = selfMatrix
        // The shader multiplies vertex positions by selfMatrix, so the inverse maps the focus
        // point back into the line's local space; only the end vertex moves, so the line runs from
        // its start to the focus.
        val invertSelfMatrix = Matrix4(originSelfMatrix).invert()
        val finalPosition = invertSelfMatrix.times(focusPosition)
        updatePointPosition(END_POINT_INDEX, finalPosition)
    }

    private fun updatePointPosition(pointIndex: Int, position: Vector3) {
        // pointIndex is a float index into mDataArray: 0 for the start vertex, 7 for the end
        // vertex. Only the three position slots are written; the color stays as it is.
        mDataArray[pointIndex] = position.x
        mDataArray[pointIndex + 1] = position.y
        mDataArray[pointIndex + 2] = position.z
    }

    override fun destroy() {
        if (mIsInit) {
            GLES20.glDeleteBuffers(1, mVbo, 0)
        }
    }

    companion object {
        private val VERTEX_SHADER = ("uniform mat4 uMVPMatrix;"
                + System.lineSeparator()
                + "attribute vec3 aPosition;"
                + System.lineSeparator()
                + "attribute vec4 inputColor;"
                + System.lineSeparator()
                + "varying vec4 fragmentColor;"
                + System.lineSeparator()
                + "void main() {"
                + System.lineSeparator()
                + "    gl_Position = uMVPMatrix * vec4(aPosition,1);"
                + System.lineSeparator()
                + "    fragmentColor = inputColor;"
                + System.lineSeparator()
                + "}")
        private val FRAGMENT_SHADER = ("precision mediump float;"
                + System.lineSeparator()
                + "varying lowp vec4 fragmentColor;"
                + System.lineSeparator()
                + "void main() {"
                + System.lineSeparator()
                + "    gl_FragColor = fragmentColor;"
                + System.lineSeparator()
                + "}")

        /**
         * Two vertices, both at the origin and white, with alpha 0.7 at the start and 0 at the
         * end; with the SRC_ALPHA blend this fades the line out toward its tip.
         */
        private val DEFAULT_DATA_ARRAY = floatArrayOf(0f,
            0f,
            0f,
            1f,
            1f,
            1f,
            0.7f,
            0f,
            0f,
            0f,
            1f,
            1f,
            1f,
            0f)

        private const val TAG = "HandleLine"

        private const val BUFFER_COUNT = 1

        private const val MATRIX_COUNT = 1

        private const val POSITION_OFFSET = 0

        /**
         * Byte offset of the color inside a vertex: three position floats times 4 bytes.
         */
        private const val COLOR_OFFSET = 12

        private const val POSITION_SIZE = 3

        private const val COLOR_SIZE = 4

        private const val DEFAULT_LINE_LENGTH = 7f

        private const val DEFAULT_LINE_WIDTH = 2f

        private const val LINE_POINT_COUNTS = 2

        private const val START_POINT_INDEX = 0

        private const val DEFAULT_LINE_START_LENGTH = 1.2f

        /**
         * Float index of the second vertex: 0 + 3 + 4 = 7.
         */
        private const val END_POINT_INDEX = START_POINT_INDEX + POSITION_SIZE + COLOR_SIZE
    }
}
