package com.huawei.vrvirtualscreen.gldrawer.base;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.huawei.vrvirtualscreen.ManagerPool;
import com.huawei.vrvirtualscreen.collision.RectInfo;
import com.huawei.vrvirtualscreen.task.open.GlTaskManager;
import com.huawei.vrvirtualscreen.utils.VectorUtil;
import app.log.VrLogger;

import java.util.Arrays;
import java.util.Optional;

import kotlin.Unit;

/**
 * 在TextureDrawer的基础上实现了一些可拉伸的边框，能够实现图片和文字背景框的拉伸，且能够适应任何长宽的背景框
 *
 */
public class StretchTextureDrawer extends TextureDrawer {
    private static final String TAG = "StretchTextureDrawer";

    /**
     * Two triangles per cell of a 4 by 4 vertex grid, giving 9 quads; vertex index = row * 4 +
     * col.
     */
    private static final int[] DEFAULT_INDICES_DATA = new int[]{
        0, 1, 4, 1, 4, 5,
        1, 2, 5, 2, 5, 6,
        2, 3, 6, 3, 6, 7,
        4, 5, 8, 5, 8, 9,
        5, 6, 9, 6, 9, 10,
        6, 7, 10, 7, 10, 11,
        8, 9, 12, 9, 12, 13,
        9, 10, 13, 10, 13, 14,
        10, 11, 14, 11, 14, 15
    };
    private static final int VERTEX_ROW_COUNTS = 4;
    private static final int VERTEX_COLUMN_COUNTS = 4;
    private static final int VERTEX_COUNTS = VERTEX_ROW_COUNTS * VERTEX_COLUMN_COUNTS;
    /**
     * Each vertex holds x, y, z followed by u, v.
     */
    private static final int VERTEX_ELEMENTS_COUNTS = 5;

    /**
     * 构造方法
     *
     * @param logTag 日志标签
     * @param stretchRectInfo 新的显示矩形，专有的，可拉伸
     * @param bitmap 纹理图片
     */
    public StretchTextureDrawer(String logTag, StretchRectInfo stretchRectInfo, Bitmap bitmap) {
        // stretchRectInfo must not be null: its field is read before any check.
        super(logTag == null ? TAG : logTag, stretchRectInfo.mRectInfo, bitmap);
        initData();
        updateVertexData(stretchRectInfo);
    }

    private void initData() {
        mVertexData = new float[VERTEX_COUNTS * VERTEX_ELEMENTS_COUNTS];
        mIndicesData = Arrays.copyOf(DEFAULT_INDICES_DATA, DEFAULT_INDICES_DATA.length);
    }

    /**
     * 更新vertex数据, 需要自己计算出动态的顶点数据
     *
     * @param stretchRectInfo 拉伸矩形信息
     */
    private void updateVertexData(StretchRectInfo stretchRectInfo) {
        VectorUtil.Point3F[] verticalVectors;
        VectorUtil.Point3F[] horizontalVectors;
        float[] centralRectU;
        float[] centralRectV;
        verticalVectors = VectorUtil.calculateVectorsInLine(stretchRectInfo.mRectInfo.getLeftUp(),
            stretchRectInfo.mRectInfo.getRightUp(),
            stretchRectInfo.mLeftFixedLength,
            stretchRectInfo.mRightFixedLength).orElse(null);
        horizontalVectors = VectorUtil.calculateVectorsInLine(stretchRectInfo.mRectInfo.getLeftUp(),
            stretchRectInfo.mRectInfo.getLeftDown(),
            stretchRectInfo.mUpFixedLength,
            stretchRectInfo.mDownFixedLength).orElse(null);

        // If either split fails, the vertex data stays all zero from initData and nothing is drawn
        // correctly.
        if (verticalVectors == null || horizontalVectors == null) {
            VrLogger.warn(mDrawerTag, () -> "updateVertexData stop, input wrong.");
            return;
        }

        // U splits at 0, left ratio, 1 - right ratio, 1; e.g. ratios 0.42 give 0, 0.42, 0.58, 1,
        // so only the middle 0.16 stretches.
        centralRectU = new float[] {
            0.0f,
            stretchRectInfo.mLeftFixedRatio,
            1f - stretchRectInfo.mRightFixedRatio,
            1.0f
        };
        centralRectV = new float[] {
            0.0f,
            stretchRectInfo.mUpFixedRatio,
            1f - stretchRectInfo.mDownFixedRatio,
            1.0f
        };

        updateVertexData(stretchRectInfo, verticalVectors, horizontalVectors, centralRectU, centralRectV);
    }

    private void updateVertexData(StretchRectInfo stretchRectInfo, VectorUtil.Point3F[] verticalVectors,
            VectorUtil.Point3F[] horizontalVectors, float[] centralRectU, float[] centralRectV) {
        for (int row = 0; row < VERTEX_ROW_COUNTS; ++row) {
            for (int col = 0; col < VERTEX_COLUMN_COUNTS; ++col) {
                // Offset into the interleaved array; e.g. row 1, col 2 starts at (1 * 4 + 2) * 5 =
                // 30.
                int vertexGap = (row * VERTEX_COLUMN_COUNTS + col) * VERTEX_ELEMENTS_COUNTS;
                VectorUtil.Point3F curCoordinate = VectorUtil.addVector(stretchRectInfo.mRectInfo.getLeftUp(),
                    horizontalVectors[row]);
                curCoordinate = VectorUtil.addVector(curCoordinate, verticalVectors[col]);
                VectorUtil.enterPointInfoIntoArray(curCoordinate, mVertexData, vertexGap);

                // 按照vertex中数据的排列顺序填入1，2维的UV值
                mVertexData[vertexGap + 3] = centralRectU[col];
                mVertexData[vertexGap + 4] = centralRectV[row];
            }
        }
    }

    @Override
    public void setNewLocation(RectInfo rectInfo) {
        // A plain RectInfo carries no border sizes, so location changes must go through
        // setNewStretchInfo.
        VrLogger.warn(mDrawerTag, () -> "ignore setNewLocation in StretchTextureDrawer, use setNewStretchInfo instead.");
    }

    /**
     * 能动态调整布条的拉伸
     *
     * @param stretchRectInfo 拉伸布条
     */
    public void setNewStretchInfo(StretchRectInfo stretchRectInfo) {
        Optional.ofNullable(stretchRectInfo).ifPresent(rectInfo -> {
            updateVertexData(rectInfo);
            // Vertex data on the CPU side updates at once, while the VBO upload waits for the GL
            // thread; without a manager, the VBO is never refreshed.
            mRealTimeLocation.changeBaseLocation(rectInfo.mRectInfo);
            // 需要通过manager切换到gl上下文更新vbo
            GlTaskManager manager = ManagerPool.getManager(GlTaskManager.class);
            if (manager != null) {
                manager.addGlTask(() -> {
                    updateVbo();
                    return Unit.INSTANCE;
                });
            }
        });
    }

    /**
     * 支持拉伸的矩形
     *
     */
    public static final class StretchRectInfo {
        private RectInfo mRectInfo;
        private float mLeftFixedLength;
        private float mLeftFixedRatio;
        private float mRightFixedLength;
        private float mRightFixedRatio;
        private float mUpFixedLength;
        private float mUpFixedRatio;
        private float mDownFixedLength;
        private float mDownFixedRatio;

        /**
         * 拉伸矩形的构造函数
         *
         * @param rectInfo 矩形
         * @param fixedLength 边框区域长度 左、右、上、下
         * @param fixedRatio 边框区域UV值 左、右、上、下
         */
        public StretchRectInfo(@NonNull RectInfo rectInfo, @NonNull float[] fixedLength, @NonNull float[] fixedRatio) {
            mRectInfo = rectInfo;
            // Both arrays need at least 4 entries in the order left, right, up, down.
            mLeftFixedLength = fixedLength[0];
            mLeftFixedRatio = fixedRatio[0];
            mRightFixedLength = fixedLength[1];
            mRightFixedRatio = fixedRatio[1];
            mUpFixedLength = fixedLength[2];
            mUpFixedRatio = fixedRatio[2];
            mDownFixedLength = fixedLength[3];
            mDownFixedRatio = fixedRatio[3];
        }
    }
}
