package com.huawei.vrvirtualscreen.utils;

import app.log.VrLogger;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * layout helper
 *
 */
public class LayoutHelper {
    private static final String TAG = "LayoutHelper";

    private LayoutHelper() {
    }

    /**
     * get the start moving position adapted to evenly layout from left to right
     *
     * @param childrenCounts children counts
     * @param parentWidth layout width
     * @return start moving position and transform matrix
     */
    public static List<float[]> horizontalEvenlyLayout(int childrenCounts, float parentWidth) {
        if (childrenCounts <= 0 || parentWidth <= 0) {
            VrLogger.warn(TAG, () -> "warning in horizontalEvenlyLayout(), params error.");
            return new ArrayList<>(0);
        }
        List<float[]> matrixList = new ArrayList<>(childrenCounts);
        // A single child is centered with no offset; this also avoids dividing by zero in
        // (childrenCounts - 1).
        if (childrenCounts == 1) {
            float[] child = new float[16];
            Matrix.setIdentityM(child, 0);
            matrixList.add(child);
            return matrixList;
        }
        // the width of firstAppView is biggest
        final float firstAppViewWidthReducedByInside = 0.36f;
        // cbViewWidth is the width of the back view
        final float cbViewWidth = 0.32f;
        final float svViewWidth = 0.32f;
        // Reserved widths total 1.0, so parentWidth must exceed 1.0 for a positive span; otherwise
        // positions run right to left.
        float launcherWidth = parentWidth - firstAppViewWidthReducedByInside - cbViewWidth - svViewWidth;
        // Example: parentWidth 3.0, 5 children gives span 2.0, delta 0.5, x = -1.0, -0.5, 0, 0.5,
        // 1.0.
        float delta = launcherWidth / (childrenCounts - 1);
        float startPos = -launcherWidth / 2.0f;
        for (int i = 0; i < childrenCounts; i++) {
            float[] child = new float[16];
            Matrix.setIdentityM(child, 0);
            Matrix.translateM(child, 0, startPos, 0, 0);
            matrixList.add(child);
            startPos += delta;
        }
        return matrixList;
    }

    /**
     * get the start moving position adapted to layout from right to left
     *
     * @param childrenCounts children counts
     * @param parentWidth layout width
     * @return start moving position and transform matrix
     */
    public static List<float[]> rightToLeftLayout(int childrenCounts, float parentWidth) {
        if (childrenCounts <= 0 || parentWidth <= 0) {
            VrLogger.warn(TAG, () -> "warning in rightToLeftLayout(), params error.");
            return new ArrayList<>(0);
        }
        List<float[]> matrixList = new ArrayList<>(childrenCounts);
        // the width of appView is 0.36, the margin is 0.1
        float appViewWidth = 0.36f;
        float appViewMargin = 0.1f;
        // the start position of the right to left layout
        float startPos = parentWidth / 2.0f - 0.18f - appViewMargin;
        // Step equals appViewWidth + appViewMargin (0.36 + 0.1), moving leftward; children are not
        // limited to parentWidth.
        float mSteps = -0.46f;
        for (int i = 0; i < childrenCounts; i++) {
            float[] child = new float[16];
            Matrix.setIdentityM(child, 0);
            Matrix.translateM(child, 0, startPos, 0, 0);
            matrixList.add(child);
            startPos += mSteps;
        }
        return matrixList;
    }
}
