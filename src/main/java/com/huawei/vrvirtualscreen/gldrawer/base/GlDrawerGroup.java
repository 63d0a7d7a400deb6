package com.huawei.vrvirtualscreen.gldrawer.base;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * 这个GlDrawer是包含其它GlDrawer的，因此它保存了一棵GlDrawer的树。
 * 递归调用glInit, drawSelf, destroy, onHandlerEvent
 *
 */
public class GlDrawerGroup extends GlDrawer {
    private static final int DEFAULT_CHILDREN_COUNTS = 16;
    private static final GlComparator GL_DRAWER_COMPARATOR = new GlComparator();
    private final Object mLock = new Object();

    private ArrayList<GlDrawer> mChildren = new ArrayList<>(DEFAULT_CHILDREN_COUNTS);

    @Override
    public void glInit() {
        synchronized (mLock) {
            mChildren.forEach(GlDrawer::glInit);
        }
    }

    @Override
    public void drawSelf(float[] vpMatrix) {
        // Only the group's own flag is checked, and children are not tested through isActive here.
        if (mIsActive) {
            synchronized (mLock) {
                // 按图层顺序绘制子元素
                mChildren.sort(GL_DRAWER_COMPARATOR);
                mChildren.forEach(child -> child.drawSelf(vpMatrix));
            }
        }
    }

    /**
     * 支持外部统一对子节点执行一些操作
     *
     * @param action 待执行任务
     */
    public void executeTaskOnChildren(@NonNull Consumer<GlDrawer> action) {
        synchronized (mLock) {
            mChildren.forEach(action);
        }
    }

    @Override
    public void destroy() {
        synchronized (mLock) {
            mChildren.forEach(GlDrawer::destroy);
        }
    }

    public void addChild(GlDrawer drawer) {
        synchronized (mLock) {
            Optional<GlDrawer> drawOptional = Optional.ofNullable(drawer);

            // 如果该drawer已经有了父元素，需要把已经存在的父子关系去掉
            drawOptional.map(existing -> existing.mParent).ifPresent(parent -> parent.removeChild(drawer));

            // 建立新的父子关系
            drawOptional.ifPresent(newDrawer -> {
                mChildren.add(newDrawer);
                newDrawer.mParent = this;

                // 把本结点的绝对变换乘到子元素的父矩阵上
                newDrawer.addParentMatrixChange(getSelfMatrix());
            });
        }
    }

    public void removeChild(GlDrawer drawer) {
        synchronized (mLock) {
            Optional.ofNullable(drawer).ifPresent(child -> {
                mChildren.remove(child);
                child.mParent = null;
                // Undoes the inherited transform so a removed child is back in world coordinates.
                child.clearParentMatrixChange();
            });
        }
    }

    @Override
    public void onHandlerEvent(int guiEventType) {
        synchronized (mLock) {
            mChildren.forEach(childDrawer -> childDrawer.onHandlerEvent(guiEventType));
        }
    }

    @Override
    protected void onMatrixChanged(float[] matrix) {
        synchronized (mLock) {
            mChildren.forEach(drawer -> drawer.addParentMatrixChange(matrix));
        }
    }

    @Override
    public boolean isFocus() {
        synchronized (mLock) {
            // A group counts as focused when any child is; its own mIsFocus is not consulted.
            return mChildren.stream().anyMatch(GlDrawer::isFocus);
        }
    }

    /**
     * 定义GlDrawer显示图层比较器<br>
     */
    private static class GlComparator implements Comparator<GlDrawer>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(GlDrawer drawerA, GlDrawer drawerB) {
            return Integer.compare(drawerA.mOrder, drawerB.mOrder);
        }
    }
}
