/*
 * Draws a textured, lit pad model loaded from an OBJ file, placed relative to a pointing
 * direction. initGl creates the shader program, texture and one interleaved vertex buffer once,
 * and release deletes them. draw binds them, uploads the model and view-projection matrices and
 * issues one triangle draw. It uploads two matrices when multiview is supported and one otherwise.
 * updateRotation builds a fixed placement matrix kept in transform, and applyRotation layers a
 * live rotation matrix on top of it.
 */
package app.handle2

import com.huawei.vrvirtualscreen.R
import android.content.Context
import android.opengl.GLES30
import android.opengl.GLUtils
import android.opengl.Matrix
import app.log.BitmapUtil
import app.log.BufferUtil
import app.log.ShaderUtil
import app.log.VrLogger
import app.model.loader.ObjModelLoader
import app.render.drawer.GlDrawer
import com.huawei.vrbase.NativeLib
import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Vector3
import java.io.File

class PadHandle(
    private val context: Context,
    direction: Vector3
) : GlDrawer() {
    /**
     * Placement built by updateRotation; applyRotation reapplies it before each new rotation.
     */
    private var transform: Matrix4 = Matrix4()
    /**
     * Single-element arrays because glGen and glDelete calls fill and read int arrays; index 0
     * holds the one buffer and one texture.
     */
    private val bufferIds = IntArray(1)
    private val textureIds = IntArray(1)

    /**
     * Kotlin runs initializers in textual order, so this block runs before the fields declared
     * further down get their values; it touches only transform and companion constants.
     */
    init {
        tag = "HandlePad"
        updateRotation(direction)
    }

    override fun initGl() {
        // Stops a second call from creating a second program, texture and buffer; initialized is
        // set only at the end, so a failure part-way leaves it false.
        if (initialized) return
        VrLogger.info(tag, "gl init")
        // 着色器
        createProgram()
        // 纹理
        createTexture()
        // VBO 方案
        createVertexBuffer()
        // 完成
        initialized = true
    }

    override fun draw(vpMatrix: Array<FloatArray>) {
        if (!isVisibleInTree) return
        // Order matters: uniforms go to the program beginDraw makes current, and endDraw undoes
        // beginDraw's state.
        beginDraw()
        uploadMatrices(vpMatrix)
        drawMesh()
        endDraw()
    }

    fun beginDraw() {
        // Depth test is on only for this draw; endDraw turns it off again.
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glUseProgram(program)
        // Unit 0 matches the sampler value set by glUniform1i in uploadMatrices.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[0])
    }

    fun uploadMatrices(matrices: Array<FloatArray>) {
        // 模型矩阵，随后与视图投影矩阵相乘得到 MVP 矩阵
        val mvpMatrix = matrixPair
        val mMatrix = combinedMatrix

        // 传递矩阵
        if (NativeLib.supportMultiview()) {
            // Sent before the multiplications below overwrite mvpMatrix in place.
            GLES30.glUniformMatrix4fv(
                mMatrixLocation, 1, false, BufferUtil.toFloatBuffer(mvpMatrix[0])
            )
            // multiplyMM gives undefined results when the output overlaps an input, hence clone()
            // on the right operand; each view gets matrices[i] × its matrix, written back into
            // mvpMatrix[i].
            Matrix.multiplyMM(mvpMatrix[0], 0, matrices[0], 0, mvpMatrix[0].clone(), 0)
            Matrix.multiplyMM(mvpMatrix[1], 0, matrices[1], 0, mvpMatrix[1].clone(), 0)
            // Count 2 fills the shader's mvpMatrix[2] array, which is indexed by gl_ViewID_OVR.
            GLES30.glUniformMatrix4fv(
                mvpLocation, 2, false, BufferUtil.toFloatBuffer(mvpMatrix)
            )
        } else {
            // Uploaded first because the next line replaces mMatrix's contents with the product.
            GLES30.glUniformMatrix4fv(
                mMatrixLocation, 1, false, BufferUtil.toFloatBuffer(mMatrix)
            )
            // The single-view path uses only the first view-projection matrix.
            Matrix.multiplyMM(mMatrix, 0, matrices[0], 0, mMatrix.clone(), 0)
            GLES30.glUniformMatrix4fv(
                mvpLocation, 1, false, BufferUtil.toFloatBuffer(mMatrix)
            )
        }
        GLES30.glUniform1i(textureLocation, 0)
    }

    fun drawMesh() {
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, bufferIds[0])

        // 设置顶点位置属性
        GLES30.glEnableVertexAttribArray(0)
        // Interleaved layout of 8 floats (32 bytes) per vertex: position at byte 0, UV at byte 12,
        // normal at byte 20; locations 0 to 2 match the shaders' layout qualifiers.
        GLES30.glVertexAttribPointer(0, 3, GLES30.GL_FLOAT, false, 8 * 4, 0)

        // 设置 UV 坐标属性
        GLES30.glEnableVertexAttribArray(1)
        GLES30.glVertexAttribPointer(1, 2, GLES30.GL_FLOAT, false, 8 * 4, 3 * 4)

        // 设置法线属性
        GLES30.glEnableVertexAttribArray(2)
        GLES30.glVertexAttribPointer(2, 3, GLES30.GL_FLOAT, false, 8 * 4, 5 * 4)

        // Unbinding before the draw is allowed because each attribute pointer already recorded the
        // buffer bound when it was set.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, vertexCount)

        // 清理状态
        GLES30.glDisableVertexAttribArray(0)
        GLES30.glDisableVertexAttribArray(1)
        GLES30.glDisableVertexAttribArray(2)
    }

    fun endDraw() {
        // Restores the bindings and depth test that beginDraw changed.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
        GLES30.glUseProgram(0)
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)
    }

    override fun release() {
        // Returns when nothing was created; clearing initialized lets initGl build everything
        // again later.
        if (!initialized) return
        GLES30.glDeleteBuffers(1, bufferIds, 0)
        GLES30.glDeleteTextures(1, textureIds, 0)
        GLES30.glDeleteProgram(program)
        initialized = false
    }

    fun createProgram() {
        // The multiview shader expects two matrices and picks one per view, so it pairs with the
        // two-matrix upload in uploadMatrices.
        program = if (NativeLib.supportMultiview()) {
            ShaderUtil.createProgram(MULTIVIEW_VERTEX_SHADER, FRAGMENT_SHADER)
        } else {
            ShaderUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        }
        // Cached once; a uniform the linker dropped yields -1, and glUniform calls ignore that
        // location.
        mvpLocation = GLES30.glGetUniformLocation(program, "mvpMatrix")
        mMatrixLocation = GLES30.glGetUniformLocation(program, "mMatrix")
        textureLocation = GLES30.glGetUniformLocation(program, "mainTexture")
    }

    fun createTexture() {
        // 生成纹理对象
        GLES30.glGenTextures(1, textureIds, 0)
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[0])

        // 设置纹理过滤参数
        GLES30.glTexParameterf(
            GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR.toFloat()
        )
        GLES30.glTexParameterf(
            GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR.toFloat()
        )
        // REPEAT wrapping makes UVs outside 0 to 1 tile the texture.
        GLES30.glTexParameterf(
            GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_REPEAT.toFloat()
        )
        GLES30.glTexParameterf(
            GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_REPEAT.toFloat()
        )

        // 加载纹理数据
        val bitmap = BitmapUtil.loadBitmap(context, R.drawable.pad_texture)
        // texImage2D copies the pixels into GL, so the bitmap can be recycled right after.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0)
        bitmap.recycle()

        // 解绑纹理
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
    }

    fun createVertexBuffer() {
        // 一次性读取所有顶点数据
        val vertices = ObjModelLoader.loadModel(context, MODEL_PATH)
        // Eight floats per vertex, so for example 2400 floats give 300 vertices for glDrawArrays.
        vertexCount = vertices.size / 8
        // 创建并填充 VBO
        GLES30.glGenBuffers(1, bufferIds, 0)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, bufferIds[0])
        // Size is in bytes, 4 per float.
        GLES30.glBufferData(
            GLES30.GL_ARRAY_BUFFER,
            vertices.size * 4,
            BufferUtil.toFloatBuffer(vertices),
            GLES30.GL_DYNAMIC_DRAW
        )
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
    }


    fun updateRotation(vector: Vector3) {
        // 基础变换矩阵
        val baseMatrix = Matrix4().scale(0.04f, 0.04f, 0.04f).translate(PIVOT_OFFSET)
            .rotate(-75f, 1f, 0f, 0f)
        val backMatrix = Matrix4().translate(BACK_OFFSET)

        // 计算方向旋转
        val rotation = FORWARD.getVectorRotation(vector)
        val directionMatrix = Matrix4().rotate(
            rotation.second, rotation.first.x, rotation.first.y, rotation.first.z
        )
        // The combined product is kept so applyRotation can rebuild from it.
        transform = directionMatrix.times(backMatrix).times(baseMatrix)
        applyLocalMatrix(transform.array)
    }

    /**
     * Applies the rotation from the rotation matrix.
     *
     * @param rotation rotation matrix
     */
    fun applyRotation(rotation: Matrix4) {
        // Cleared first so each call starts again from transform plus this one rotation, not on
        // top of earlier calls.
        clearLocalChange()
        applyLocalMatrix(transform.array)
        applyLocalMatrix(rotation.array)
    }

    /**
     * Declared after the init block, so they take these values only once that block has run.
     */
    private var initialized = false
    private var program = 0
    private var mvpLocation = 0
    private var mMatrixLocation = 0
    private var textureLocation = 0
    private var vertexCount = 0

    companion object {
        /**
         * Asset path joined with the platform file separator.
         */
        val MODEL_PATH = "handle" + File.separator + "pad_model.obj"

        /**
         * Normals pass through transpose(inverse(mat3(mMatrix))) so they stay perpendicular to
         * surfaces under the model transform; nDotL is clamped to 0 or more.
         */
        val VERTEX_SHADER = "#version 300 es" + System.lineSeparator() +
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
         * Same lighting as VERTEX_SHADER, but with two MVP matrices, one chosen per view by
         * gl_ViewID_OVR.
         */
        val MULTIVIEW_VERTEX_SHADER = "#version 300 es" + System.lineSeparator() +
                "#extension GL_OVR_multiview : enable" + System.lineSeparator() +
                "layout(num_views = 2) in;" + System.lineSeparator() +
                "uniform mat4 mvpMatrix[2];" + System.lineSeparator() +
                "uniform mat4 mMatrix;" + System.lineSeparator() +
                "layout (location = 0) in vec3 vPosition;" + System.lineSeparator() +
                "layout (location = 1) in vec2 vUV;" + System.lineSeparator() +
                "layout (location = 2) in vec3 vNormal;" + System.lineSeparator() +
                "out vec2 fUV;" + System.lineSeparator() +
                "out float nDotL;" + System.lineSeparator() +
                "void main() {" + System.lineSeparator() +
                "   gl_Position = mvpMatrix[gl_ViewID_OVR] * vec4(vPosition,1.0);" + System.lineSeparator() +
                "   mat3 normalMatrix = transpose(inverse(mat3(mMatrix)));" + System.lineSeparator() +
                "   vec3 normal = normalize(mat3(normalMatrix) * vNormal);" + System.lineSeparator() +
                "   vec3 lightDir = normalize(vec3(-1.0, 1.0, -1.0));" + System.lineSeparator() +
                "   nDotL = max(dot(normal, lightDir), 0.0); " + System.lineSeparator() +
                "   fUV = vUV;" + System.lineSeparator() +
                "}"
        /**
         * Brightness is 0.2 + 0.8 × nDotL, so faces turned from the light keep 20 %; nDotL 0.5
         * gives 0.6 of the texture color.
         */
        val FRAGMENT_SHADER = "#version 300 es" + System.lineSeparator() +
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
        /**
         * Direction the model faces before updateRotation turns it toward the given vector.
         */
        val FORWARD = Vector3(0f, 0f, -1f)
        /**
         * Named argument: only y is given, so x and z keep Vector3's defaults.
         */
        val PIVOT_OFFSET = Vector3(y = -1.0f)
        val BACK_OFFSET = Vector3(0f, 0f, -1.5f)
    }
}
