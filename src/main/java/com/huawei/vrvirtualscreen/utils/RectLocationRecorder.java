package com.huawei.vrvirtualscreen.utils;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.huawei.vrvirtualscreen.collision.RectInfo;

/**
 * 主要功能：
 * 1.记录初始坐标
 * 2.矩阵存储当前矩阵（初始矩阵为单位阵）
 * 3.记录当前坐标
 *
 */

public class RectLocationRecorder {
    private static final int LEFT_UP_OFFSET = 0;
    private static final int RIGHT_UP_OFFSET = 4;
    private static final int LEFT_DOWN_OFFSET = 8;
    private static final int RIGHT_DOWN_OFFSET = 12;

    /**
     * Four corners as homogeneous columns (w = 1) in a 4x4 column-major matrix, so one multiplyMM
     * transforms them all.
     */
    private float[] mLocationArray = new float[16];

    /**
     * Accumulated product of all public transforms, newest applied on the left.
     */
    private float[] mMatrixRecorder = new float[16];

    private RectInfo mLocationInfo;

    /**
     * construct
     *
     * @param rectInfo basement location
     */
    public RectLocationRecorder(@NonNull RectInfo rectInfo) {
        // 存储基准坐标
        mLocationInfo = RectInfo.createFrom(rectInfo);

        // 构建四个点，用矩阵存储，方便乘法
        copyRectIntoMatrix(rectInfo);

        // 求个单位矩阵 乘都相当于没乘
        Matrix.setIdentityM(mMatrixRecorder, 0);
    }

    /**
     * change base location
     *
     * @param rectInfo rect location
     */
    public void changeBaseLocation(RectInfo rectInfo) {
        // 存储基准坐标
        mLocationInfo = RectInfo.createFrom(rectInfo);

        // 构建四个点，用矩阵存储，方便乘法
        copyRectIntoMatrix(rectInfo);

        // 先乘基准状态
        addMatrixChange(mMatrixRecorder, false);
    }

    private void copyRectIntoMatrix(RectInfo rectInfo) {
        mLocationArray[LEFT_UP_OFFSET] = rectInfo.getLeftUp().getX();
        mLocationArray[LEFT_UP_OFFSET + 1] = rectInfo.getLeftUp().getY();
        mLocationArray[LEFT_UP_OFFSET + 2] = rectInfo.getLeftUp().getZ();
        mLocationArray[LEFT_UP_OFFSET + 3] = 1.0f;

        mLocationArray[RIGHT_UP_OFFSET] = rectInfo.getRightUp().getX();
        mLocationArray[RIGHT_UP_OFFSET + 1] = rectInfo.getRightUp().getY();
        mLocationArray[RIGHT_UP_OFFSET + 2] = rectInfo.getRightUp().getZ();
        mLocationArray[RIGHT_UP_OFFSET + 3] = 1.0f;

        mLocationArray[LEFT_DOWN_OFFSET] = rectInfo.getLeftDown().getX();
        mLocationArray[LEFT_DOWN_OFFSET + 1] = rectInfo.getLeftDown().getY();
        mLocationArray[LEFT_DOWN_OFFSET + 2] = rectInfo.getLeftDown().getZ();
        mLocationArray[LEFT_DOWN_OFFSET + 3] = 1.0f;

        mLocationArray[RIGHT_DOWN_OFFSET] = rectInfo.getRightDown().getX();
        mLocationArray[RIGHT_DOWN_OFFSET + 1] = rectInfo.getRightDown().getY();
        mLocationArray[RIGHT_DOWN_OFFSET + 2] = rectInfo.getRightDown().getZ();
        mLocationArray[RIGHT_DOWN_OFFSET + 3] = 1.0f;
    }

    /**
     * 添加矩阵变换
     *
     * @param matrix 矩阵 - - | A B C D |  旋转 A B C 位移 D 变换矩阵，理论是4 * 4
     */
    public void addMatrixChange(float[] matrix) {
        // Anything other than a 16-element matrix is ignored silently.
        if (matrix == null || matrix.length != 16) {
            return;
        }
        addMatrixChange(matrix, true);
    }

    private void addMatrixChange(float[] matrix, boolean isNeedUpdateMatrix) {
        // 矩阵乘法
        Matrix.multiplyMM(mLocationArray, 0, matrix, 0, mLocationArray.clone(), 0);

        // 更新当前坐标信息
        updateRealTimeInfo();
        if (isNeedUpdateMatrix) {
            // 记录位置
            Matrix.multiplyMM(mMatrixRecorder, 0, matrix, 0, mMatrixRecorder.clone(), 0);
        }
    }

    /**
     * Must follow every change to mLocationArray; mLocationInfo is what getInfo returns.
     */
    private void updateRealTimeInfo() {
        // 更新当前坐标信息
        mLocationInfo.setLeftUp(new VectorUtil.Point3F(mLocationArray[LEFT_UP_OFFSET],
                mLocationArray[LEFT_UP_OFFSET + 1],
                mLocationArray[LEFT_UP_OFFSET + 2]));
        mLocationInfo.setRightUp(new VectorUtil.Point3F(mLocationArray[RIGHT_UP_OFFSET],
                mLocationArray[RIGHT_UP_OFFSET + 1],
                mLocationArray[RIGHT_UP_OFFSET + 2]));
        mLocationInfo.setLeftDown(new VectorUtil.Point3F(mLocationArray[LEFT_DOWN_OFFSET],
                mLocationArray[LEFT_DOWN_OFFSET + 1],
                mLocationArray[LEFT_DOWN_OFFSET + 2]));
        mLocationInfo.setRightDown(new VectorUtil.Point3F(mLocationArray[RIGHT_DOWN_OFFSET],
                mLocationArray[RIGHT_DOWN_OFFSET + 1],
                mLocationArray[RIGHT_DOWN_OFFSET + 2]));
    }

    /**
     * get rectangle info
     *
     * @return rect info
     */
    public RectInfo getInfo() {
        // Returns the live instance, which later transforms mutate.
        return mLocationInfo;
    }

    /**
     * override method to string.
     *
     * @return string in readable format.
     */
    @Override
    @NonNull
    public String toString() {
        return mLocationInfo.toString();
    }
}
