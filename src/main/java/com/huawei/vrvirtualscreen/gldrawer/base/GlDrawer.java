package com.huawei.vrvirtualscreen.gldrawer.base;

import android.opengl.Matrix;

import com.huawei.vrbase.data.Matrix4;
import app.log.VrLogger;

import java.util.Optional;

/**
 * 用于渲染展示的最小单位（叶级结点），GlDrawer有两个变换矩阵 {@link #getLocalMatrix()} 和 {@link #getParentMatrix()}
 * 分别表示在相对于父节点的世界坐标系(父矩阵)和本身的模型空间(变换矩阵)的变换
 *
 */
public class GlDrawer {
    // 默认固定变换顺序值
    public static final int DEFAULT_ORDER = 0;
    /**
     * 最小最大固定变换顺序值，应用于需要永远显示至最上层、最下层的元素
     */
    public static final int MIN_ORDER = Integer.MIN_VALUE;
    /**
     * Extreme values make Integer.compare in the group sort always place these drawers first or
     * last.
     */
    public static final int MAX_ORDER = Integer.MAX_VALUE;

    /**
     * 便于定位日志的Tag
     */
    protected String mDrawerTag = "GlDrawer";

    /**
     * 本身是否显示，默认显示
     */
    protected boolean mIsActive = true;

    /**
     * 显示元素是否获取屏幕焦点
     */
    protected boolean mIsFocus = false;

    protected int mOrder = DEFAULT_ORDER;

    /**
     * 本身形变的变换
     */
    protected float[] mLocalMatrix = new float[16];

    /**
     * 该变换是绝对变换，是相对于父节点的
     */
    protected float[] mParentMatrix = new float[16];

    /**
     * 父元素
     */
    protected GlDrawerGroup mParent;

    public GlDrawer() {
        Matrix.setIdentityM(mLocalMatrix, 0);
        Matrix.setIdentityM(mParentMatrix, 0);
    }

    /**
     * 子类应该重写，并在这里进行初始化，例如绑定buffer和program
     * 在GlDrawerGroup中，这个函数将递归调用
     */
    public void glInit() {
    }

    /**
     * 子类重写，定义如何去绘制自身
     * 在GlDrawerGroup中，这个函数将递归调用
     *
     * @param vpMatrix 投影矩阵和视角矩阵，外面传进
     */
    public void drawSelf(float[] vpMatrix) {
    }

    /**
     * 清除自己的资源，请特别注意删除在glInit中新增的所有资源，否则会有的资源没释放
     * 在GlDrawerGroup中，这个函数将递归调用
     */
    public void destroy() {
    }

    public void setDrawerTag(String drawerTag) {
        Optional.ofNullable(drawerTag).ifPresent(defaultTag -> mDrawerTag = defaultTag);
    }

    public String getDrawerTag() {
        return mDrawerTag;
    }

    /**
     * 设置自己是否显示
     *
     * @param isActive 是否显示
     */
    public void setActive(boolean isActive) {
        mIsActive = isActive;
    }

    /**
     * 绘制时的检查处理，确保不绘制父节点已经不显示了的子元素
     *
     * @return 显示状态
     */
    public boolean isActive() {
        // Recurses up the parent chain, so a hidden ancestor hides every descendant; a drawer with
        // no parent depends only on its own flag.
        boolean isParentActive = Optional.ofNullable(mParent)
            .map(GlDrawer::isActive)
            .orElse(true);
        return mIsActive && isParentActive;
    }

    /**
     * 显示元素是否获取屏幕焦点
     *
     * @param isFocus true:获取焦点
     */
    public void onFocusChange(boolean isFocus) {
        mIsFocus = isFocus;
    }

    /**
     * 显示元素是否获取屏幕焦点
     *
     * @return true:获取焦点; false: 失去焦点
     */
    public boolean isFocus() {
        return mIsFocus;
    }

    public void onHandlerEvent(int guiEventType) {
    }

    /**
     * 供外部添加自己的变换，注意，这里是本身的变换
     */
    public void addLocalMatrixChange(float[] matrix) {
        // Arrays not exactly 16 long are ignored silently, as is null.
        Optional.ofNullable(matrix).filter(changeMatrix -> changeMatrix.length == 16).ifPresent(localMatrix -> {
            float[] tempMatrix = new float[16];
            // 更新本身矩阵
            Matrix.multiplyMM(mLocalMatrix, 0, localMatrix, 0, mLocalMatrix.clone(), 0);

            // 计算传递给子结点的父矩阵变化
            float[] parentMatrixInvert = new Matrix4(mParentMatrix).invert().getArray();
            // Change expressed in the parent frame: P * L * P^-1, so children, whose parent matrix
            // already includes P, receive the same transform.
            Matrix.multiplyMM(tempMatrix, 0, localMatrix, 0, parentMatrixInvert, 0);
            Matrix.multiplyMM(tempMatrix, 0, mParentMatrix, 0, tempMatrix.clone(), 0);
            onMatrixChanged(tempMatrix);
        });
    }

    /**
     * 供父结点调用，更新自己的父矩阵
     */
    public void addParentMatrixChange(float[] matrix) {
        Optional.ofNullable(matrix).filter(changeMatrix -> changeMatrix.length == 16).ifPresent(parentMatrix -> {
            // The change is premultiplied, so it applies in world space on top of the existing
            // parent matrix.
            Matrix.multiplyMM(mParentMatrix, 0, parentMatrix, 0, mParentMatrix.clone(), 0);
            // Passes the same change to children so the whole subtree moves together.
            onMatrixChanged(matrix);
        });
    }

    protected void onMatrixChanged(float[] matrix) {
    }

    public void clearParentMatrixChange() {
        // 返回到世界坐标系
        // 这里直接求父矩阵的逆矩阵然后乘有可能丢失精度
        float[] initMatrix = new float[16];
        // The inverse result is not checked here; a singular parent matrix leaves initMatrix as
        // whatever invertM wrote.
        Matrix.invertM(initMatrix, 0, mParentMatrix, 0);
        // Premultiplying by the inverse returns the parent matrix to identity, and children are
        // shifted back by the same amount.
        addParentMatrixChange(initMatrix);
    }

    /**
     * 该函数将抵消掉之前对本地矩阵的所有变换，比如移动，旋转，缩放
     */
    public void clearLocalMatrixChange() {
        // 这里直接求本地矩阵的逆矩阵然后乘有可能丢失精度
        float[] initMatrix = new float[16];
        boolean resInvert = Matrix.invertM(initMatrix, 0, mLocalMatrix, 0);
        if (resInvert) {
            // Multiplying by the inverse resets the local matrix to identity and also undoes the
            // change passed to children.
            addLocalMatrixChange(initMatrix);
        } else {
            VrLogger.error(mDrawerTag, "Error! invert failed in clearLocalMatrixChange(), stop clear!");
        }
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    /**
     * 获取自己的本地矩阵
     *
     * @return 本地矩阵
     */
    protected float[] getLocalMatrix() {
        return mLocalMatrix;
    }

    /**
     * 获取相对于父节点的世界坐标矩阵
     *
     * @return 世界坐标矩阵
     */
    protected float[] getParentMatrix() {
        return mParentMatrix;
    }

    /**
     * 获取自己的绝对变换矩阵，即父矩阵乘以本地矩阵
     *
     * @return 当前的绝对变换矩阵
     */
    protected float[] getSelfMatrix() {
        float[] matrix = new float[16];
        // Parent first, so local transforms are applied in model space before the parent
        // placement.
        Matrix.multiplyMM(matrix, 0, mParentMatrix, 0, mLocalMatrix, 0);
        return matrix;
    }
}
