/*
 * Draws a cube-mapped background. initGl compiles a program, uploads 36 cube vertices to a GL
 * buffer, builds a cube texture from six bitmap resources and sets a fixed 60 degree yaw. draw
 * renders the cube with depth writes off, using each view-projection matrix times that yaw. When
 * the native library reports multiview support, one draw fills both views from a two-matrix
 * uniform; otherwise only the first matrix is used. initGl must run on the GL thread before draw,
 * which uses the ids it stores.
 */
package app.vr.skybox;

import app.render.drawer.GlDrawer;
import app.log.BitmapUtil;
import app.log.BufferUtil;
import app.log.ShaderUtil;
import app.log.VrLogger;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.huawei.vrbase.NativeLib;

import java.nio.FloatBuffer;

/**
 * 天空盒子
 */
public class SkyBox extends GlDrawer {
    /**
     * Passes the model position through unchanged as the cube-map lookup direction.
     */
    public static final String vertexShader = "#version 300 es" + System.lineSeparator() + "precision mediump float;" + System.lineSeparator() +
            "uniform mat4 uMatrix;" + System.lineSeparator() + "layout(location = 0) in vec3 aPosition;" + System.lineSeparator() +
            "out vec3 vPosition;" + System.lineSeparator() + "void main() {" + "    vPosition = aPosition;" +
            "    gl_Position = uMatrix * vec4(aPosition, 1.0);" + "}";

    /**
     * In this variant gl_ViewID_OVR picks one of the two matrices for each view.
     */
    public static final String multiviewVertexShader = "#version 300 es" + System.lineSeparator() +
            "#extension GL_OVR_multiview : enable" + System.lineSeparator() + "layout(num_views = 2) in;" + System.lineSeparator() +
            "precision mediump float;" + System.lineSeparator() + "uniform mat4 uMatrix[2];" + System.lineSeparator() +
            "layout(location = 0) in vec3 aPosition;" + System.lineSeparator() + "out vec3 vPosition;" + System.lineSeparator() +
            "void main() {" + System.lineSeparator() + "    vPosition = aPosition;" + System.lineSeparator() +
            "    vec4 position = uMatrix[gl_ViewID_OVR] * vec4(aPosition, 1.0);" + System.lineSeparator() + "    gl_Position = position;" +
            System.lineSeparator() + "}";

    /**
     * Negates X before sampling, which mirrors the cube horizontally, and normalizes the direction
     * for the lookup.
     */
    public static final String fragmentShader = "#version 300 es" + System.lineSeparator() + "precision mediump float;" +
            System.lineSeparator() + "uniform samplerCube uTextureUnit;" + System.lineSeparator() + "in vec3 vPosition;" +
            System.lineSeparator() + "layout(location = 0) out vec4 fragColor;" + System.lineSeparator() + "void main() {" +
            System.lineSeparator() + "     vec3 usePosition = vec3(-vPosition.x, vPosition.y, vPosition.z);" + System.lineSeparator() +
            "     fragColor = texture(uTextureUnit, normalize(usePosition));" + System.lineSeparator() + "}";

    public Context context;
    // 顶点数组
    public static final float[] cubeVertices = {50.0f, 50.0f, 50.0f, 50.0f, -50.0f, 50.0f, -50.0f, 50.0f, 50.0f, -50.0f, 50.0f, 50.0f, 50.0f, -50.0f, 50.0f, -50.0f, -50.0f, 50.0f,
            -50.0f, 50.0f, -50.0f, -50.0f, -50.0f, -50.0f, 50.0f, 50.0f, -50.0f, 50.0f, 50.0f, -50.0f, -50.0f, -50.0f, -50.0f, 50.0f, -50.0f, -50.0f,
            -50.0f, 50.0f, 50.0f, -50.0f, -50.0f, 50.0f, -50.0f, 50.0f, -50.0f, -50.0f, 50.0f, -50.0f, -50.0f, -50.0f, 50.0f, -50.0f, -50.0f, -50.0f,
            50.0f, 50.0f, -50.0f, 50.0f, -50.0f, -50.0f, 50.0f, 50.0f, 50.0f, 50.0f, 50.0f, 50.0f, 50.0f, -50.0f, -50.0f, 50.0f, -50.0f, 50.0f,
            50.0f, 50.0f, -50.0f, 50.0f, 50.0f, 50.0f, -50.0f, 50.0f, -50.0f, -50.0f, 50.0f, -50.0f, 50.0f, 50.0f, 50.0f, -50.0f, 50.0f, 50.0f,
            -50.0f, -50.0f, -50.0f, -50.0f, -50.0f, 50.0f, 50.0f, -50.0f, -50.0f, 50.0f, -50.0f, -50.0f, -50.0f, -50.0f, 50.0f, 50.0f, -50.0f, 50.0f};
    public int[] vertexBufferId = new int[1]; // 定点缓存ID
    public int[] textureId = new int[1]; // 贴图ID
    public int program; // program ID
    public int matrixLocation;
    public int textureLocation;
    /**
     * A fixed rotation about Y set by initRotation; draw multiplies it after each view-projection
     * matrix.
     */
    public float[] rotationMatrix = new float[16];

    public SkyBox(Context context) {
        this.tag = "SkyBox";
        this.context = context;
        // 设置skybox为最底层
        setZOrder(Integer.MIN_VALUE);
    }

    @Override
    public void initGl() {
        VrLogger.info("SkyBox", () -> "Sky box gl init.");
        createProgram();
        createVertexBuffer();
        createCubeTexture();
        initRotation();
    }

    public final void createCubeTexture() {
        // Unit 0 matches the sampler value that draw sets.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glGenTextures(1, textureId, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_CUBE_MAP, textureId[0]);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_CUBE_MAP, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_CUBE_MAP, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_CUBE_MAP, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_CUBE_MAP, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        // Each face uploads while the cube map is bound, and the unbind waits until all six are
        // done.
        loadCubeFace(GLES30.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 2131099780);
        loadCubeFace(GLES30.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 2131099781);
        loadCubeFace(GLES30.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 2131099782);
        loadCubeFace(GLES30.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 2131099778);
        loadCubeFace(GLES30.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 2131099779);
        loadCubeFace(GLES30.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 2131099777);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_CUBE_MAP, 0);
    }

    public final void loadCubeFace(int face, int resId) {
        Bitmap bitmap = BitmapUtil.loadBitmap(context, resId);
        // The bitmap can be recycled straight after upload because GL keeps its own copy of the
        // pixels.
        GLUtils.texImage2D(face, 0, bitmap, 0);
        bitmap.recycle();
    }

    public final void initRotation() {
        Matrix.setIdentityM(rotationMatrix, 0);
        // A 60 degree turn about Y, fixed for the life of the box.
        Matrix.rotateM(rotationMatrix, 0, 60, 0f, 1f, 0);
    }

    public final void createProgram() {
        if (NativeLib.supportMultiview()) {
            program = ShaderUtil.createProgram(multiviewVertexShader, fragmentShader);
        } else {
            program = ShaderUtil.createProgram(vertexShader, fragmentShader);
        }
        // Locations are looked up once. In the multiview shader, uMatrix resolves to the array's
        // first element.
        matrixLocation = GLES30.glGetUniformLocation(program, "uMatrix");
        textureLocation = GLES30.glGetUniformLocation(program, "uTextureUnit");
    }

    public final void createVertexBuffer() {
        FloatBuffer buffer = BufferUtil.toFloatBuffer(cubeVertices);
        GLES30.glGenBuffers(1, vertexBufferId, 0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBufferId[0]);
        // 36 vertices × 3 floats × 4 bytes = 432 bytes: the whole cubeVertices array, six rows of
        // 18 floats.
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, 36 * 3 * 4, buffer, GLES30.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
    }

    @Override
    public void draw(float[][] vpMatrices) {
        if (!visible) {
            return;
        }
        GLES30.glDepthMask(false);
        GLES30.glUseProgram(program);
        GLES30.glUniform1i(textureLocation, 0);

        float[][] matrices = new float[2][16];
        float[] mv = new float[16];

        if (NativeLib.supportMultiview()) {
            // 双视图时进行2个view矩阵的计算
            Matrix.multiplyMM(matrices[0], 0, vpMatrices[0], 0, rotationMatrix, 0); // VP * r
            Matrix.multiplyMM(matrices[1], 0, vpMatrices[1], 0, rotationMatrix, 0); // VP * r
            // Both products are uploaded as one two-element array, matching uMatrix[2].
            GLES30.glUniformMatrix4fv(matrixLocation, 2, false, BufferUtil.toFloatBuffer(matrices));
        } else {
            Matrix.multiplyMM(mv, 0, vpMatrices[0], 0, rotationMatrix, 0); // VP * r
            GLES30.glUniformMatrix4fv(matrixLocation, 1, false, BufferUtil.toFloatBuffer(mv));
        }

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_CUBE_MAP, textureId[0]);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBufferId[0]);
        GLES30.glEnableVertexAttribArray(0);
        // Attribute 0 matches layout(location = 0); the stride of 12 bytes is three packed floats.
        GLES30.glVertexAttribPointer(0, 3, GLES30.GL_FLOAT, false, 12, 0);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 36);
        GLES30.glDisableVertexAttribArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_CUBE_MAP, 0);
        GLES30.glUseProgram(0);
        GLES30.glDepthMask(true);
    }
}
