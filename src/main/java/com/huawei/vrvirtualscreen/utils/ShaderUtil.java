package com.huawei.vrvirtualscreen.utils;

import app.log.VrLogger;

import android.opengl.GLES20;

/**
 * OpenGL Shader 相关工具。
 *
 */
public class ShaderUtil {
    private static final String TAG = "ShaderUtil";
    private static final int ERROR = -1;
    private static final boolean IS_DEBUG = false;

    private ShaderUtil() {
    }

    /**
     * 创建并编译shader program
     *
     * @param vertexShaderStr vertex shader string
     * @param fragmentShaderStr fragment shader string
     * @return shader program
     */
    public static int prepareShaderProgram(String vertexShaderStr, String fragmentShaderStr) {
        int shaderProgram = ERROR;
        int vertexID = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderStr);
        // compileShader returns ERROR when the shader does not compile.
        if (vertexID == ERROR) {
            return shaderProgram;
        }

        int fragID = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderStr);
        if (fragID == ERROR) {
            // Frees the vertex shader so a failed fragment compile leaks nothing.
            GLES20.glDeleteShader(vertexID);
            return shaderProgram;
        }

        shaderProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(shaderProgram, vertexID);
        GLES20.glAttachShader(shaderProgram, fragID);
        // Link status is not checked; a failed link still returns the program id.
        GLES20.glLinkProgram(shaderProgram);
        // The program keeps the linked code; the shaders are freed with it.
        GLES20.glDeleteShader(vertexID);
        GLES20.glDeleteShader(fragID);

        // IS_DEBUG is a compile-time false, so the info logs are never produced as shipped.
        if (IS_DEBUG) {
            final int program = shaderProgram;
            VrLogger.error(TAG, () -> GLES20.glGetProgramInfoLog(program));
        }
        return shaderProgram;
    }

    /**
     * compile shader
     *
     * @param shaderType shader type
     * @param shaderString shader string
     * @return shader id
     */
    private static int compileShader(int shaderType, String shaderString) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, shaderString);
        GLES20.glCompileShader(shader);

        if (IS_DEBUG) {
            VrLogger.error(TAG, () -> GLES20.glGetShaderInfoLog(shader));
        }
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return ERROR;
        }
        return shader;
    }

    /**
     * check gl error
     *
     * @param glOperation op
     */
    public static void checkGlError(String glOperation) {
        // Reads and clears only one error flag, and logs it even when it is GL_NO_ERROR.
        int error = GLES20.glGetError();
        VrLogger.error(TAG, () -> ("glError :" + glOperation + " error:" + error));
    }
}
