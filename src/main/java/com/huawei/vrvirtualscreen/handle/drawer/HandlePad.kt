/*
 * Renders a textured, diffusely lit touchpad mesh loaded from an OBJ asset. Construction only
 * builds the model's initial matrix from the given direction and registers it as a local matrix
 * change. glInit, which does its work once, compiles the program, uploads the pad bitmap as a
 * texture and uploads the mesh into one VBO. Each drawSelf binds the program and the texture,
 * sends both the self matrix (for normals) and its VP product, and draws the triangles with depth
 * testing. It then restores the GL state. updateRotation rebuilds the local matrix chain from the
 * initial matrix plus a rotation passed in by the caller.
 */
package com.huawei.vrvirtualscreen.handle.drawer

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Vector3
import com.huawei.vrvirtualscreen.R
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawer
import com.huawei.vrvirtualscreen.handle.helper.ModelLoader
import com.huawei.vrvirtualscreen.utils.BitmapLoader
import com.huawei.vrvirtualscreen.utils.BufferUtil
import com.huawei.vrvirtualscreen.utils.ShaderUtil
import app.log.VrLogger
import java.io.File

/**
 * 手柄触控板模型绘制器
 */
class HandlePad(private val mContext: Context, direction: Vector3) : GlDrawer() {
    private val mVbo = IntArray(BUFFER_COUNT)

    /**
     * Holds one texture id, used on texture unit 0.
     */
    private val mImageTexture = IntArray(TEXTURE_COUNT)

    private var mUniformLocation = 0

    private var mGlProgram = 0

    private var mMvpUniformLocation = 0

    private var mMainTextureUniformLocation = 0

    /**
     * Vertex count passed to glDrawArrays, taken from the size of the loaded mesh in prepareVbo.
     */
    private var mPointCount = 0

    private var mIsInit = false

    /**
     * 手柄模型初始化矩阵
     */
    private var mModelInitMatrix = Matrix4()

    init {
        mDrawerTag = TAG
        // Runs in the constructor, so the model matrix is registered before any draw.
        initHandleModel(direction)
    }

    override fun glInit() {
        if (!mIsInit) {
            VrLogger.info(mDrawerTag, "gl init")
            prepareShaderProgram()
            prepareTexture()
            prepareVbo()
            mIsInit = true
        }
    }

    private fun prepareShaderProgram() {
        mGlProgram = ShaderUtil.prepareShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        mMvpUniformLocation = GLES20.glGetUniformLocation(mGlProgram, "mvpMatrix")
        mUniformLocation = GLES20.glGetUniformLocation(mGlProgram, "mMatrix")
        mMainTextureUniformLocation = GLES20.glGetUniformLocation(mGlProgram, "mainTexture")
    }

    private fun prepareTexture() {
        GLES20.glGenTextures(TEXTURE_COUNT, mImageTexture, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mImageTexture[0])
        // Uses linear filtering with repeat wrapping; no mipmaps are generated, so the min filter
        // must stay a non-mipmap mode for the texture to be complete.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_REPEAT.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_REPEAT.toFloat())
        // The GL context must be current here. The bitmap is recycled right after texImage2D,
        // which copies its pixels into the GL texture.
        val padTexture = BitmapLoader.getPicture(mContext, R.drawable.tex_pad)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, padTexture, 0)
        padTexture.recycle()
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    private fun prepareVbo() {
        val modelData = ModelLoader.loadObj(mContext, PAD_MODEL_PATH)
        // Each vertex has 8 floats (3 position, 2 UV, 3 normal). For example, 2400 floats give 300
        // vertices, which is 100 triangles. If the size is not a multiple of 8, the leftover
        // floats are dropped.
        mPointCount = modelData.size / VERTEX_DATA_DIMENSION
        GLES20.glGenBuffers(BUFFER_COUNT, mVbo, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbo[0])
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
            modelData.size * Float.SIZE_BYTES,
            BufferUtil.toFloatBuffer(modelData),
            GLES20.GL_DYNAMIC_DRAW)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    /**
     * 初始化手柄模型矩阵，模型矩阵依次进行缩放、旋转、位移和朝向旋转
     *
     * @param direction 手柄模型初始方向
     */
    private fun initHandleModel(direction: Vector3) {
        // The shape matrix scales the mesh uniformly by 0.04 and rotates it -90 degrees about X.
        val modelMatrix = Matrix4().scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE)
            .rotate(MODEL_ROTATE, 1f, 0f, 0f)
        val modelTranslate = Matrix4().translate(PAD_TRANSLATE)

        // This is the rotation that takes the default -Z facing onto direction; the pair's first
        // element is used as the axis and the second as the angle in degrees.
        val rotation = DEFAULT_DIRECTION.getVectorRotation(direction)
        val dirRotate = Matrix4()
            .rotate(rotation.second, rotation.first.x, rotation.first.y, rotation.first.z)
        // The product is built as dirRotate, then translation by (0, 0, -1.2), then the shape
        // matrix; it is kept in mModelInitMatrix so that updateRotation can rebuild the chain from
        // it.
        mModelInitMatrix = dirRotate.times(modelTranslate).times(modelMatrix)
        addLocalMatrixChange(mModelInitMatrix.array)
    }

    override fun drawSelf(vpMatrix: FloatArray) {
        if (isActive()) {
            drawStatePrepare()
            setMvpData(vpMatrix)
            setVertexDataAndDraw()
            drawStateReset()
        }
    }

    private fun drawStatePrepare() {
        // Depth testing keeps the mesh's far faces behind its near ones; this drawer does not turn
        // on blending, so the texture's alpha has no effect here.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        GLES20.glUseProgram(mGlProgram)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mImageTexture[0])
    }

    private fun setMvpData(vpMatrix: FloatArray) {
        val mvp = selfMatrix
        // The plain self matrix goes to mMatrix first, because multiplyMM below overwrites mvp;
        // the shader derives the normal matrix from it. TEXTURE_COUNT is 1 here and is used as the
        // matrix count.
        GLES20.glUniformMatrix4fv(mUniformLocation,
            TEXTURE_COUNT,
            false,
            BufferUtil.toFloatBuffer(mvp))
        // The right operand is a clone because multiplyMM gives an undefined result when its
        // output overlaps an input.
        Matrix.multiplyMM(mvp, 0, vpMatrix, 0, mvp.clone(), 0)
        GLES20.glUniformMatrix4fv(mMvpUniformLocation,
            TEXTURE_COUNT,
            false,
            BufferUtil.toFloatBuffer(mvp))
        // The sampler reads texture unit 0, where drawStatePrepare bound the pad texture.
        GLES20.glUniform1i(mMainTextureUniformLocation, 0)
    }

    private fun setVertexDataAndDraw() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVbo[0])
        GLES20.glEnableVertexAttribArray(POSITION_ATTRIBUTES_INDEX)
        // The stride is (3 + 2 + 3) · 4 = 32 bytes; the UV starts at byte 12 and the normal at
        // byte 20. Attribute indices 0, 1 and 2 match the layout locations in VERTEX_SHADER.
        GLES20.glVertexAttribPointer(POSITION_ATTRIBUTES_INDEX,
            POSITION_DIMENSION,
            GLES20.GL_FLOAT,
            false,
            POSITION_DIMENSION * Float.SIZE_BYTES + COORDINATE_DIMENSION * Float
                .SIZE_BYTES + NORMAL_DIMENSION * Float.SIZE_BYTES,
            0)
        GLES20.glEnableVertexAttribArray(COORDINATES_ATTRIBUTES_INDEX)
        GLES20.glVertexAttribPointer(COORDINATES_ATTRIBUTES_INDEX,
            COORDINATE_DIMENSION,
            GLES20.GL_FLOAT,
            false,
            POSITION_DIMENSION * Float.SIZE_BYTES + COORDINATE_DIMENSION * Float
                .SIZE_BYTES + NORMAL_DIMENSION * Float.SIZE_BYTES,
            POSITION_DIMENSION * Float.SIZE_BYTES)
        GLES20.glEnableVertexAttribArray(NORMAL_ATTRIBUTES_INDEX)
        GLES20.glVertexAttribPointer(NORMAL_ATTRIBUTES_INDEX,
            NORMAL_DIMENSION,
            GLES20.GL_FLOAT,
            false,
            POSITION_DIMENSION * Float.SIZE_BYTES + COORDINATE_DIMENSION * Float
                .SIZE_BYTES + NORMAL_DIMENSION * Float.SIZE_BYTES,
            POSITION_DIMENSION * Float.SIZE_BYTES +
                COORDINATE_DIMENSION * Float.SIZE_BYTES)
        // Unbinding before the draw is allowed because each attribute pointer has already captured
        // the VBO that was bound when it was set.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,
            0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mPointCount)

        GLES20.glDisableVertexAttribArray(POSITION_ATTRIBUTES_INDEX)
        GLES20.glDisableVertexAttribArray(COORDINATES_ATTRIBUTES_INDEX)
        GLES20.glDisableVertexAttribArray(NORMAL_ATTRIBUTES_INDEX)
    }

    private fun drawStateReset() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glUseProgram(0)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
    }

    override fun destroy() {
        if (mIsInit) {
            // Releases the mesh buffer and the pad texture, but only if glInit created them.
            GLES20.glDeleteBuffers(BUFFER_COUNT, mVbo, 0)
            GLES20.glDeleteTextures(TEXTURE_COUNT, mImageTexture, 0)
        }
    }

    /**
     * 更新手柄模型矩阵，追加外界更变量矩阵
     *
     * @param rotation 外界更变量矩阵
     */
    fun updateRotation(rotation: Matrix4) {
        // Clearing first and then adding the initial matrix again means each call replaces the
        // previous rotation instead of stacking on it; the initial matrix is always added before
        // the new rotation.
        clearLocalMatrixChange()
        addLocalMatrixChange(mModelInitMatrix.array)
        addLocalMatrixChange(rotation.array)
    }

    companion object {
        /**
         * This is GLSL ES 3.00 source, so the program compiles only on an OpenGL ES 3 context. The
         * normal is transformed by the inverse transpose of the upper 3×3 of mMatrix so that it
         * stays perpendicular under non-uniform scale. nDotL is the cosine to a fixed light
         * direction, clamped at 0.
         */
        private val VERTEX_SHADER = "#version 300 es" + System.lineSeparator() +
                "uniform mat4 mvpMatrix;" + System.lineSeparator() +
                "uniform mat4 mMatrix;" + System.lineSeparator() +
                "layout (location = 0) in vec3 vPosition;" + System.lineSeparator() +
                "layout (location = 1) in vec2 vUV;" + System.lineSeparator() +
                "layout (location = 2) in vec3 vNormal;" + System.lineSeparator() +
                "out vec2 fUV;" + System.lineSeparator() +
                "out float nDotL;" + System.lineSeparator() +
                "void main() {" + System.lineSeparator() +
                "   gl_Position = mvpMatrix * vec4(vPosition,1.0);" + System.lineSeparator() +
                "   mat3 normalMatrix = transpose(inverse(mat3(mMatrix)));" + System.lineSeparator() +
                "   vec3 normal = normalize(mat3(normalMatrix) * vNormal);" + System.lineSeparator() +
                "   vec3 lightDir = normalize(vec3(-1.0, 1.0, -1.0));" + System.lineSeparator() +
                "   nDotL = max(dot(normal, lightDir), 0.0); " + System.lineSeparator() +
                "   fUV = vUV;" + System.lineSeparator() +
                "}"
        /**
         * Brightness is 0.2 + 0.8 · nDotL. A face turned away from the light (nDotL 0) keeps 20%
         * of the texture color, a face with nDotL 0.5 gets 60%, and one facing the light fully
         * gets 100%.
         */
        private val FRAGMENT_SHADER = "#version 300 es" + System.lineSeparator() +
                "precision mediump float;" + System.lineSeparator() +
                "uniform sampler2D mainTexture;" + System.lineSeparator() +
                "in vec2 fUV;" + System.lineSeparator() +
                "in float nDotL;" + System.lineSeparator() +
                "out vec4 fragmentColor;" + System.lineSeparator() +
                "void main()" + System.lineSeparator() +
                "{" + System.lineSeparator() +
                "    vec4 texColor = texture(mainTexture,fUV);" + System.lineSeparator() +
                "    fragmentColor = texColor * (0.2 + 0.8 * nDotL);" + System.lineSeparator() +
                "}"

        private const val TAG = "HandlePad"

        private const val BUFFER_COUNT = 1

        private const val TEXTURE_COUNT = 1

        private val PAD_MODEL_PATH = "handle" + File.separator + "pad_model.obj"

        private val PAD_TRANSLATE = Vector3(0f, 0f, -1.2f)

        private val DEFAULT_DIRECTION = Vector3(0f, 0f, -1f)

        private const val MODEL_ROTATE = -90f

        private const val MODEL_SCALE = 0.04f

        /**
         * Must equal POSITION_DIMENSION + COORDINATE_DIMENSION + NORMAL_DIMENSION = 8, the float
         * count behind the 32-byte stride used in setVertexDataAndDraw.
         */
        private const val VERTEX_DATA_DIMENSION = 8

        private const val POSITION_DIMENSION = 3

        private const val NORMAL_DIMENSION = 3

        private const val POSITION_ATTRIBUTES_INDEX = 0

        private const val COORDINATES_ATTRIBUTES_INDEX = 1

        private const val NORMAL_ATTRIBUTES_INDEX = 2

        private const val COORDINATE_DIMENSION = 2
    }
}
