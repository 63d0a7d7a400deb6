/*
 * Keeps a rectangle's four corners as the columns of a 4×4 matrix with w = 1, so left-multiplying
 * by a transform moves all four corners in one call. syncToTransform then writes the moved corners
 * back into the held RectInfo. A separate view matrix accumulates transforms applied through
 * applyMatrix, and setTransform replays that accumulation onto a newly supplied rectangle.
 */
package app.log;

import app.collision.RectInfo;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

import java.util.Optional;

public class PoseMatrix {
    public RectInfo transform;
    /**
     * Column-major as android.opengl.Matrix expects: columns are left-up, right-up, left-down,
     * right-down.
     */
    public float[] modelMatrix = new float[16];
    /**
     * Starts as identity and is only changed by applyMatrix.
     */
    public float[] viewMatrix = new float[16];

    public PoseMatrix(@NonNull RectInfo rectInfo) {
        this.transform = RectInfo.createFrom(rectInfo);
        setFromRect(rectInfo);
        Matrix.setIdentityM(viewMatrix, 0);
    }

    /**
     * Rebuilds the corners from the new rect, then applies the accumulated view matrix to them
     * without changing the view matrix itself.
     */
    public void setTransform(RectInfo newTransform) {
        transform = RectInfo.createFrom(newTransform);
        setFromRect(newTransform);
        multiplyMatrix(viewMatrix, false);
    }

    /**
     * Sets w to 1 in each column so translations in a later multiply affect the corners.
     */
    public final void setFromRect(RectInfo pose) {
        this.modelMatrix[0] = pose.getLeftUp().getX();
        this.modelMatrix[1] = pose.getLeftUp().getY();
        this.modelMatrix[2] = pose.getLeftUp().getZ();
        this.modelMatrix[3] = 1;

        this.modelMatrix[4] = pose.getRightUp().getX();
        this.modelMatrix[5] = pose.getRightUp().getY();
        this.modelMatrix[6] = pose.getRightUp().getZ();
        this.modelMatrix[7] = 1;

        this.modelMatrix[8] = pose.getLeftDown().getX();
        this.modelMatrix[9] = pose.getLeftDown().getY();
        this.modelMatrix[10] = pose.getLeftDown().getZ();
        this.modelMatrix[11] = 1;

        this.modelMatrix[12] = pose.getRightDown().getX();
        this.modelMatrix[13] = pose.getRightDown().getY();
        this.modelMatrix[14] = pose.getRightDown().getZ();
        this.modelMatrix[15] = 1;
    }

    @NonNull
    @Override
    public String toString() {
        return transform.toString();
    }

    /**
     * 将传入的4*4矩阵左乘到modelMatrix与viewMatrix
     */
    public void applyMatrix(float[] transform) {
        // Null arrays or lengths other than 16 are ignored silently.
        Optional.ofNullable(transform).filter(t -> t.length == 16).ifPresent(t -> multiplyMatrix(t, true));
    }

    /**
     * 参数 必须为 4*4矩阵
     */
    public final void multiplyMatrix(float[] transform, boolean multiple3DView) {
        // Matrix.multiplyMM gives undefined results when the output overlaps an input, so the
        // current matrix is passed as a clone.
        Matrix.multiplyMM(this.modelMatrix, 0, transform, 0, this.modelMatrix.clone(), 0);
        syncToTransform();
        if (multiple3DView) {
            // Only applyMatrix passes true; setTransform passes false so the view matrix is not
            // multiplied by itself.
            Matrix.multiplyMM(this.viewMatrix, 0, transform, 0, this.viewMatrix.clone(), 0);
        }
    }

    /**
     * Returns the held object, so callers see later corner updates made by syncToTransform.
     */
    public RectInfo getTransform() {
        return this.transform;
    }

    /**
     * NOTE: 将变换阵记录到transform中
     */
    public final void syncToTransform() {
        // Only x, y and z of each column are read back; the w row is ignored.
        transform.setLeftUp(new VectorUtil.Vec3(this.modelMatrix[0], this.modelMatrix[1],
                this.modelMatrix[2]));
        transform.setRightUp(new VectorUtil.Vec3(this.modelMatrix[4], this.modelMatrix[5],
                this.modelMatrix[6]));
        transform.setLeftDown(new VectorUtil.Vec3(this.modelMatrix[8], this.modelMatrix[9],
                this.modelMatrix[10]));
        transform.setRightDown(new VectorUtil.Vec3(this.modelMatrix[12], this.modelMatrix[13],
                this.modelMatrix[14]));
    }
}
