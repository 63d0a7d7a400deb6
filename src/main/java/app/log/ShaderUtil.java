/*
 * Compiles GLES 3.0 shaders and links them into a program, and logs pending GL errors. These calls
 * need a current GL context on the calling thread.
 */
package app.log;

import android.opengl.GLES30;

public class ShaderUtil {
    public static int compileShader(int type, String code) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, code);
        GLES30.glCompileShader(shader);
        return shader;
    }

    public static int createProgram(String vertexCode, String fragCode) {
        final int vertexShader = compileShader(GLES30.GL_VERTEX_SHADER, vertexCode);
        if (vertexShader == -1) return -1;
        final int fragShader = compileShader(GLES30.GL_FRAGMENT_SHADER, fragCode);
        // If the fragment shader step reports -1, the vertex shader already created is deleted
        // before returning.
        if (fragShader == -1) {
            GLES30.glDeleteShader(vertexShader);
            return -1;
        }
        final int mProgram = GLES30.glCreateProgram();
        GLES30.glAttachShader(mProgram, vertexShader);
        GLES30.glAttachShader(mProgram, fragShader);
        GLES30.glLinkProgram(mProgram);
        // The program keeps the linked code; the shaders are freed with it.
        GLES30.glDeleteShader(vertexShader);
        GLES30.glDeleteShader(fragShader);

        return mProgram;
    }

    public static void checkGlError(String glOperation, String msg) {
        // glGetError returns and clears only one error flag per call, so one check may not report
        // every earlier error.
        int error = GLES30.glGetError();
        if (error != GLES30.GL_NO_ERROR) {
            VrLogger.error(glOperation, msg + " occurs error: " + error);
        }
    }
}
