/*
 * Builds lists of 4×4 translation matrices (x offset only) for placing items in a row within a
 * canvas width. Invalid counts or widths produce an empty list.
 */
package app.log;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

public class LayoutHelper {

    public static List<float[]> horizontalEvenlyLayout(int total, float canvasWidth) {
        if (total <= 0 || canvasWidth <= 0.0f) {
            VrLogger.warn("LayoutHelper", () -> "warning in horizontalEvenlyLayout(), params error.");
            return new ArrayList<>(0);
        }

        final List<float[]> mTemp = new ArrayList<>(total);
        // A single item gets an identity matrix, so it sits at the canvas center.
        if (total == 1) {
            final float[] emptyMatrix = new float[16];
            Matrix.setIdentityM(emptyMatrix, 0);
            mTemp.add(emptyMatrix);
            return mTemp;
        }
        // Example: canvasWidth 1.0 gives needWidth ≈ 0.4286, so for total 3 the step is ≈ 0.2143
        // and the x offsets are ≈ -0.2143, 0, 0.2143, centered on zero.
        final float needWidth = canvasWidth - 0.2057143f - 0.18285714f
                - 0.18285714f;
        final float step = needWidth / (total - 1);
        float stepX = -needWidth / 2;
        for (int i = 0; i < total; ++i) {

            final float[] matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
            Matrix.translateM(matrix, 0, stepX, 0f, 0f);
            mTemp.add(matrix);

            stepX += step;
        }

        return mTemp;
    }

    public static List<float[]> rightToLeftLayout(int total, float canvasWidth) {
        if (total <= 0 || canvasWidth <= 0.0f) {
            VrLogger.warn("LayoutHelper", () -> "warning in rightToLeftLayout(), params error.");
            return new ArrayList<>(0);
        }

        final List<float[]> mTemp = new ArrayList<>(total);
        // The step is fixed and does not depend on canvasWidth, so a large total can run past the
        // left edge.
        final float step = -0.26285717f;
        // Example: canvasWidth 2.0 starts at 1.0 - 0.16 = 0.84, then 0.577, 0.314, and so on
        // leftward.
        float stepX = canvasWidth / 2 - 0.10285715f - 0.05714286f;
        for (int i = 0; i < total; ++i) {

            final float[] matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
            Matrix.translateM(matrix, 0, stepX, 0f, 0f);
            mTemp.add(matrix);

            stepX += step;
        }

        return mTemp;
    }

}
