/*
 * Base node of the drawable tree: each drawer keeps a local and a world 4x4 matrix, visibility,
 * focus, a z order and a parent link that GroupDrawer sets. The lifecycle hooks initGl, draw,
 * release, onHandlerEvent and onMatrixChanged do nothing here and are meant to be overridden.
 * Matrix changes go through applyLocalMatrix or applyWorldMatrix, which premultiply the delta and
 * report a change matrix to onMatrixChanged.
 */
package app.render.drawer;

import app.log.VrLogger;

import android.opengl.Matrix;

import com.huawei.vrbase.data.Matrix4;

import java.lang.reflect.Array;
import java.util.Optional;

/**
 * 所有可显示对象的父类，提供3D显示的能力（空间位置、显示顺序、渲染），以及清除自己的能力（OpenGL）。
 **/
public class GlDrawer {
    public GroupDrawer parent;
    public boolean visible;
    public boolean focused;
    public int zOrder;
    public float[] localMatrix;
    public float[] worldMatrix;
    public String tag = "GlDrawer";

    public GlDrawer() {
        visible = true;
        focused = false;
        zOrder = 0;
        // 假设没有任何Transform
        localMatrix = new float[16];
        worldMatrix = new float[16];
        Matrix.setIdentityM(localMatrix, 0);
        Matrix.setIdentityM(worldMatrix, 0);
    }

    public void setTag(String tag) {
        Optional.ofNullable(tag).ifPresent((v) -> this.tag = v);
    }

    public String getTag() {
        return tag;
    }

    public float[] getLocalMatrix() {
        return localMatrix;
    }

    public float[] getWorldMatrix() {
        return worldMatrix;
    }

    /**
     * Returns world × local in a new array, so the result never shares storage with either field.
     */
    public float[] getCombinedMatrix() {
        float[] ret = new float[16];
        Matrix.multiplyMM(ret, 0, worldMatrix, 0, localMatrix, 0);
        return ret;
    }

    public float[][] getMatrixPair() {
        float[][] pair = (float[][]) Array.newInstance(float.class, 2, 16);
        Matrix.multiplyMM(pair[0], 0, worldMatrix, 0, localMatrix, 0);
        Matrix.multiplyMM(pair[1], 0, worldMatrix, 0, localMatrix, 0);
        return pair;
    }

    /**
     * Walks up through the parents; a drawer with no parent counts as having a visible parent, so
     * one hidden ancestor hides the whole subtree.
     */
    public boolean isVisibleInTree() {
        boolean parentVisible = Optional.ofNullable(parent).map(GlDrawer::isVisibleInTree).orElse(true);
        return visible && parentVisible;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean b) {
        focused = b;
    }

    public void setVisible(boolean b) {
        visible = b;
    }

    /**
     * Premultiplies the inverse of the world matrix, which takes the world matrix back to identity
     * and passes that inverse on as the change.
     */
    public void clearWorldMatrixChange() {
        float[] worldMatInv = new float[16];
        Matrix.invertM(worldMatInv, 0, worldMatrix, 0);
        applyWorldMatrix(worldMatInv);
    }

    public void initGl() {

    }

    public void release() {

    }

    public void applyLocalMatrix(float[] delta) {
        Optional.ofNullable(delta).filter((m) -> m.length == 16).ifPresent((m) -> {
            // The new local matrix is delta × old local; the clone keeps the output array from
            // overlapping an input of multiplyMM.
            Matrix.multiplyMM(localMatrix, 0, delta, 0, localMatrix.clone(), 0);

            // The change is expressed against the inverse of the old world matrix before it is
            // passed on through onMatrixChanged.
            float[] vpLocalWorldInv = new Matrix4(worldMatrix).invert().getArray();
            float[] localGlobalMat = new float[16];
            Matrix.multiplyMM(localGlobalMat, 0, delta, 0, vpLocalWorldInv, 0);
            float[] changeMatrix = new float[16];
            // The change passed on is world × delta × inverse of world; with an identity world
            // matrix it is just delta.
            Matrix.multiplyMM(changeMatrix, 0, worldMatrix, 0, localGlobalMat, 0);
            onMatrixChanged(changeMatrix);
        });
    }

    /**
     * A null delta, or one that does not have 16 floats, is ignored without notice; otherwise the
     * delta itself is passed to onMatrixChanged.
     */
    public void applyWorldMatrix(float[] delta) {
        Optional.ofNullable(delta).filter((m) -> m.length == 16).ifPresent((m) -> {
            Matrix.multiplyMM(worldMatrix, 0, delta, 0, worldMatrix.clone(), 0);
            onMatrixChanged(m);
        });
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public void onHandlerEvent(int eventType) {

    }

    public void draw(float[][] pvMatrix) {

    }

    public void onMatrixChanged(float[] changeMatrix) {

    }

    /**
     * Applies the inverse of the local matrix, taking it back to identity; a singular matrix
     * leaves it unchanged and only logs an error.
     */
    public void clearLocalChange() {
        float[] localMatInv = new float[16];
        boolean flag = Matrix.invertM(localMatInv, 0, localMatrix, 0);
        if (flag) {
            applyLocalMatrix(localMatInv);
        } else {
            VrLogger.error(tag, "Error! invert failed in " +
                    "clearLocalMatrixChange(), stop clear!");
        }
    }
}
