/*
 * Draws the pointer line as a thin coloured box with its own GLES 3.0 program. Its eight corner
 * vertices are kept on the CPU as interleaved position and RGBA floats. transformVertices resets
 * and rotates them, updateFocusVertices stretches them towards a world-space point, and
 * drawVertices uploads the current array on every draw. initGl must run before draw, which binds
 * the program, uploads the matrix for one or two views, draws the indexed triangles and then
 * resets the blend and program state; release frees the GL objects.
 */
package app.handle2

import android.opengl.GLES30
import android.opengl.Matrix
import app.log.BufferUtil
import app.log.ShaderUtil
import app.log.VrLogger
import app.render.drawer.GlDrawer
import com.huawei.vrbase.NativeLib
import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Vector3

class LineHandle(rotation: Matrix4) : GlDrawer() {
    override fun draw(vpMatrix: Array<FloatArray>) {
        // draw relies on initGl having created the program and buffers; a node hidden anywhere up
        // its tree skips all GL calls.
        if (!isVisibleInTree) {
            return
        }
        beginDraw()
        uploadMvpMatrix(vpMatrix)
        drawVertices()
        endDraw()
    }

    fun uploadMvpMatrix(vpMatrix: Array<FloatArray>) {
        val matrix = matrixPair
        val selfMatrix = combinedMatrix
        if (NativeLib.supportMultiview()) {
            // The operand is cloned because multiplyMM's result is undefined when the output array
            // overlaps an input; each eye's matrix becomes its view-projection times the stored
            // matrix.
            Matrix.multiplyMM(matrix[0], 0, vpMatrix[0], 0, matrix[0].clone(), 0)
            Matrix.multiplyMM(matrix[1], 0, vpMatrix[1], 0, matrix[1].clone(), 0)
            // Count 2 fills both uMVPMatrix entries, which the multiview shader picks by
            // gl_ViewID_OVR.
            GLES30.glUniformMatrix4fv(
                mvpLocation,
                2,
                false,
                BufferUtil.toFloatBuffer(matrix)
            )
        } else {
            // The single-view path uses only the first view-projection matrix.
            Matrix.multiplyMM(selfMatrix, 0, vpMatrix[0], 0, selfMatrix.clone(), 0)
            GLES30.glUniformMatrix4fv(
                mvpLocation,
                1,
                false,
                BufferUtil.toFloatBuffer(selfMatrix)
            )
        }
    }

    override fun release() {
        // The buffers and program are deleted only when initGl has created them; a later
        // initGl creates them again.
        if (initialized) {
            GLES30.glDeleteBuffers(1, vertexBuffer, 0)
            GLES30.glDeleteBuffers(1, indexBuffer, 0)
            GLES30.glDeleteProgram(program)
            initialized = false
        }
    }

    override fun initGl() {
        if (!initialized) {
            VrLogger.info("HandleLine", GlInitSupplier())
            // The program comes first because createProgram also looks up the matrix uniform
            // location that every draw uploads to.
            createProgram()
            createVertexBuffer()
            createIndexBuffer()
            initialized = true
        }
    }

    fun beginDraw() {
        GLES30.glEnable(GLES30.GL_BLEND)
        // Standard alpha blending lets the per-vertex alpha, 0.7 on one ring and 0 on the other,
        // fade the line.
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
        GLES30.glUseProgram(program)
    }

    fun endDraw() {
        // Unbinds the program and disables blending regardless of the earlier state, so later
        // drawers must set their own.
        GLES30.glUseProgram(0)
        GLES30.glDisable(GLES30.GL_BLEND)
    }

    private fun createIndexBuffer() {
        GLES30.glGenBuffers(1, indexBuffer, 0)
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer[0])
        // Size is in bytes, 36 ints times 4 giving 144; static usage fits because the indices
        // never change after construction.
        GLES30.glBufferData(
            GLES30.GL_ELEMENT_ARRAY_BUFFER,
            indices.size * 4,
            BufferUtil.toIntBuffer(indices),
            GLES30.GL_STATIC_DRAW
        )
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0)
    }

    private fun createProgram() {
        // The shader choice must match the branch in uploadMvpMatrix, since both test the same
        // multiview support flag.
        program = if (NativeLib.supportMultiview()) {
            ShaderUtil.createProgram(multiviewVertexShader, fragmentShader)
        } else {
            ShaderUtil.createProgram(vertexShader, fragmentShader)
        }
        mvpLocation = GLES30.glGetUniformLocation(program, "uMVPMatrix")
    }

    fun createVertexBuffer() {
        GLES30.glGenBuffers(1, vertexBuffer, 0)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffer[0])
        // Dynamic usage because drawVertices uploads this array again on every draw.
        GLES30.glBufferData(
            GLES30.GL_ARRAY_BUFFER,
            vertices.size * 4,
            BufferUtil.toFloatBuffer(vertices),
            GLES30.GL_DYNAMIC_DRAW
        )
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
    }

    fun drawVertices() {
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffer[0])
        // Re-uploading on each draw makes CPU edits from transformVertices and updateFocusVertices
        // visible on the next frame; 8 vertices of 7 floats at 4 bytes each is 224 bytes.
        GLES30.glBufferData(
            GLES30.GL_ARRAY_BUFFER,
            vertices.size * 4,
            BufferUtil.toFloatBuffer(vertices),
            GLES30.GL_DYNAMIC_DRAW
        )
        GLES30.glEnableVertexAttribArray(0)
        // Stride 28 is 7 floats: position at byte 0 for location 0 and RGBA colour at byte 12 for
        // location 1, matching the shader layouts.
        GLES30.glVertexAttribPointer(0, 3, GLES30.GL_FLOAT, false, 28, 0)
        GLES30.glEnableVertexAttribArray(1)
        GLES30.glVertexAttribPointer(1, 4, GLES30.GL_FLOAT, false, 28, 12)
        // The attribute pointers keep referring to the vertex buffer after it is unbound.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer[0])
        // 36 unsigned int indices form 12 triangles.
        GLES30.glDrawElements(
            GLES30.GL_TRIANGLES,
            indices.size,
            GLES30.GL_UNSIGNED_INT,
            0
        )
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0)
        GLES30.glDisableVertexAttribArray(0)
        GLES30.glDisableVertexAttribArray(1)
    }

    /**
     * Reset the vertices and rotate all of them by the given matrix
     *
     * @param rotation rotation matrix
     */
    fun transformVertices(rotation: Matrix4) {
        // A fresh clone of the template discards any focus stretching; only the position floats,
        // starting at every seventh index, are rotated, and the colours stay untouched.
        vertices = vertexData.clone()
        for (i in vertices.indices step 7) {
            setVertex(i, rotation.times(Vector3(vertices[i], vertices[i + 1], vertices[i + 2])))
        }
    }

    /**
     * Move the vertices towards the focus position given in world space: the first half
     * along its unit direction by 1.5, the rest by the full local offset
     */
    fun updateFocusVertices(focusPosition: Vector3) {
        val selfMatrix = combinedMatrix
        // Inverting the combined matrix brings the world-space point into the line's local space.
        val localCenter = Matrix4(selfMatrix).invert().times(
            focusPosition
        )
        // Indices below vertices.size / 2 (28) select the first four vertices, the 0.7-alpha ring,
        // which move 1.5 units along the direction; the other four move by the whole offset. For
        // localCenter (0, 0, -4), the rings end near z -1.5 and z -4. Offsets add to the current
        // vertices, so transformVertices must reset them between calls.
        for (i in vertices.indices step 7) {
            setVertex(
                i,
                if (i < vertices.size / 2) Vector3(
                    vertices[i],
                    vertices[i + 1],
                    vertices[i + 2]
                ).plus(
                    localCenter.getUnitVector().times(
                        1.5f
                    )
                ) else Vector3(
                    vertices[i],
                    vertices[i + 1],
                    vertices[i + 2]
                ).plus(
                    localCenter
                )
            )
        }
    }

    private fun setVertex(i: Int, vertex: Vector3) {
        vertices[i] = vertex.x
        vertices[i + 1] = vertex.y
        vertices[i + 2] = vertex.z
    }

    private var program = 0
    private var mvpLocation = 0
    /**
     * Guards initGl and release so each GL object is created and deleted once per cycle.
     */
    private var initialized = false
    /**
     * Single-element arrays because glGenBuffers and glDeleteBuffers work on arrays of names.
     */
    private val vertexBuffer = IntArray(1)
    private val indexBuffer = IntArray(1)

    /**
     * Working copy of the template, edited on the CPU and uploaded on each draw.
     */
    private var vertices: FloatArray = vertexData.clone()

    private var indices: IntArray = indexData.clone()

    /**
     * Runs after the property initializers above; if this block were moved above them, the
     * initializer for vertices would overwrite the rotated vertices with the unrotated template.
     */
    init {
        tag = "HandleLine"
        transformVertices(rotation)
    }

    companion object {
        /**
         * Lines are joined with the platform line separator, and the version directive must stay
         * on the first line.
         */
        private val vertexShader =
            "#version 300 es" + System.lineSeparator() + "precision mediump float;" + System.lineSeparator() + "uniform mat4 uMVPMatrix;" + System.lineSeparator() + "layout(location = 0) in vec3 aPosition;" + System.lineSeparator() + "layout(location = 1) in vec4 inputColor;" + System.lineSeparator() + "out vec4 fragmentColor;" + System.lineSeparator() + "void main() {" + System.lineSeparator() + "    gl_Position = uMVPMatrix * vec4(aPosition,1);" + System.lineSeparator() + "    fragmentColor = inputColor;" + System.lineSeparator() + "}"
        /**
         * num_views = 2 matches the two matrices uploaded in uploadMvpMatrix.
         */
        private val multiviewVertexShader =
            "#version 300 es" + System.lineSeparator() + "#extension GL_OVR_multiview : enable" + System.lineSeparator() + "layout(num_views = 2) in;" + System.lineSeparator() + "precision mediump float;" + System.lineSeparator() + "uniform mat4 uMVPMatrix[2];" + System.lineSeparator() + "layout(location = 0) in vec3 aPosition;" + System.lineSeparator() + "layout(location = 1) in vec4 inputColor;" + System.lineSeparator() + "out vec4 fragmentColor;" + System.lineSeparator() + "void main() {" + System.lineSeparator() + "    fragmentColor = inputColor;" + System.lineSeparator() + "    vec4 position = uMVPMatrix[gl_ViewID_OVR] * vec4(aPosition,1);" + System.lineSeparator() + "    gl_Position = position;" + System.lineSeparator() + "}"
        /**
         * Passes the interpolated vertex colour through, so alpha fades from one ring to the
         * other.
         */
        private val fragmentShader =
            "#version 300 es" + System.lineSeparator() + "precision mediump float;" + System.lineSeparator() + "in lowp vec4 fragmentColor;" + System.lineSeparator() + "layout(location = 0) out vec4 fragColor;" + System.lineSeparator() + "void main() {" + System.lineSeparator() + "     fragColor = fragmentColor;" + System.lineSeparator() + "}"
        /**
         * Eight vertices of seven floats each: x, y, z, then r, g, b, a. The first four form a
         * 0.002-wide square with alpha 0.7, and the last four repeat that square with alpha 0, so
         * the rings coincide until updateFocusVertices pulls them apart.
         */
        private val vertexData = floatArrayOf(
            -0.001f,
            0.001f,
            0.0f,
            1.0f,
            1.0f,
            1.0f,
            0.7f,
            -0.001f,
            -0.001f,
            0.0f,
            1.0f,
            1.0f,
            1.0f,
            0.7f,
            0.001f,
            -0.001f,
            0.0f,
            1.0f,
            1.0f,
            1.0f,
            0.7f,
            0.001f,
            0.001f,
            0.0f,
            1.0f,
            1.0f,
            1.0f,
            0.7f,
            -0.001f,
            0.001f,
            0.0f,
            1.0f,
            1.0f,
            1.0f,
            0.0f,
            -0.001f,
            -0.001f,
            0.0f,
            1.0f,
            1.0f,
            1.0f,
            0.0f,
            0.001f,
            -0.001f,
            0.0f,
            1.0f,
            1.0f,
            1.0f,
            0.0f,
            0.001f,
            0.001f,
            0.0f,
            1.0f,
            1.0f,
            1.0f,
            0.0f
        )
        /**
         * Six quads of two triangles each: the two end caps, vertices 0 to 3 and 4 to 7, plus four
         * sides joining matching corners.
         */
        private val indexData = intArrayOf(
            0, 1, 2, 2, 3, 0, 3, 2, 6, 6, 7, 3, 7, 6, 5, 5, 4, 7, 4,
            5, 1, 1, 0, 4, 4, 0, 3, 3, 7, 4, 1, 5, 6, 6, 2, 1
        )
    }
}
