/*
 * Drawer that owns a child list guarded by lock and passes its lifecycle calls to each child.
 * Adding a child takes it from its old parent and multiplies the group's combined matrix into the
 * child's world matrix; removing a child clears that world change. Any later change reported to
 * the group is applied to every child's world matrix. Before drawing, draw sorts the children by z
 * order on each frame.
 */
package app.render.drawer;

import app.log.ShaderUtil;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Optional;
import java.util.function.Consumer;

public class GroupDrawer extends GlDrawer {
    /**
     * Orders by ascending zOrder, so lower values are drawn first.
     */
    public static final DrawerOrderComparator zOrderComparator = new DrawerOrderComparator();

    public ArrayList<GlDrawer> children;
    public final Object lock = new Object();

    public GroupDrawer() {
        super();
        children = new ArrayList<>(16);
    }

    public void addChild(GlDrawer child) {
        synchronized (lock) {
            Optional<GlDrawer> oc = Optional.ofNullable(child);
            // Removing the child from its old parent also resets its world matrix, so the combined
            // matrix below is applied to identity; a child already in this group is moved to the
            // end of the list.
            oc.map((c) -> c.parent).ifPresent((p) -> p.removeChild(child));
            oc.ifPresent((c) -> {
                children.add(c);
                c.parent = this;
                c.applyWorldMatrix(getCombinedMatrix());
            });
        }
    }

    public void removeChild(GlDrawer child) {
        synchronized (lock) {
            Optional<GlDrawer> oc = Optional.ofNullable(child);
            oc.ifPresent((c) -> {
                children.remove(c);
                c.parent = null;
                c.clearWorldMatrixChange();
            });
        }
    }

    @Override
    public boolean isFocused() {
        synchronized (lock) {
            // A group counts as focused only through its children; its own focused flag is
            // ignored, and an empty group is never focused.
            return children.stream().anyMatch(GlDrawer::isFocused);
        }
    }

    @Override
    public void initGl() {
        synchronized (lock) {
            ShaderUtil.checkGlError(tag, "glInit begin");
            children.forEach(GlDrawer::initGl);
            ShaderUtil.checkGlError(tag, "glInit end");
        }
    }

    @Override
    public void onMatrixChanged(float[] changeMatrix) {
        synchronized (lock) {
            // A nested group receives the change through applyWorldMatrix and forwards it to its
            // own children in turn.
            children.forEach((c) -> c.applyWorldMatrix(changeMatrix));
        }
    }

    @Override
    public void draw(float[][] pvMatrix) {
        if (visible) {
            ShaderUtil.checkGlError(tag, "draw begin");
            synchronized (lock) {
                // List.sort is stable, so children with equal zOrder keep their insertion order.
                children.sort(zOrderComparator);
                children.forEach((c) -> c.draw(pvMatrix));
            }
            ShaderUtil.checkGlError(tag, "draw end");
        }
    }

    @Override
    public void onHandlerEvent(int eventType) {
        synchronized (lock) {
            children.forEach((c) -> c.onHandlerEvent(eventType));
        }
    }

    @Override
    public void release() {
        synchronized (lock) {
            children.forEach(GlDrawer::release);
        }
    }

    public void forEachChild(@NonNull Consumer<GlDrawer> consumer) {
        synchronized (lock) {
            children.forEach(consumer);
        }
    }

    private static class DrawerOrderComparator implements Comparator<GlDrawer>, Serializable {
        public static final long serialVersionUID = 1L;

        @Override
        public int compare(GlDrawer o1, GlDrawer o2) {
            return Integer.compare(o1.zOrder, o2.zOrder);
        }
    }
}
