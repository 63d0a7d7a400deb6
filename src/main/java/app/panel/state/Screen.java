/*
 * A scene node for one panel. A child root group holds the renderer, an optional control bar and
 * menus, at z-orders MIN_VALUE, MIN_VALUE+1 and MIN_VALUE+2. The panel starts 4 units along -Z and
 * tracks its yaw in degrees, normalized to [0, 360). Vertical placement and dragging go to a
 * PanelMoveController built over the root node. Scale-state changes reach children that implement
 * PanelStateListener; then the Y offset is re-clamped and ScreenManager repositions screens.
 */
package app.panel.state;

import app.display3.BooleanStateHolder;
import app.handle.listener.IntersectionSource;
import app.log.ShaderUtil;
import app.log.VrLogger;
import app.navbuttons.Menu;
import app.render.drawer.GlDrawer;
import app.render.drawer.GroupDrawer;
import app.screen.control.ScreenControlBar;
import app.vr.screen.ScreenManager;
import app.vr.screen.state.ScaleState;
import app.vr.screen.state.ScreenRenderer;

import android.opengl.GLES30;
import android.opengl.Matrix;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import java.util.Optional;

public class Screen extends GroupDrawer {

    public ScreenControlBar controlBar;
    // 屏幕内容
    public ScreenRenderer panelData;
    // 根节点
    public GroupDrawer rootNode;

    // 面板移动管理
    public PanelMoveController panelMover;

    // 面板显示状态
    public ScaleState scaleState;

    // 面板当前偏航角
    public float yawAngle;
    // 面板是否可交互
    public boolean interactive;

    public Screen(String type, @NonNull ScreenRenderer panelData) {
        tag = "ScreenPanel" + type;
        interactive = false;

        rootNode = new GroupDrawer();
        rootNode.setTag(tag);
        addChild(rootNode);

        this.panelData = panelData;
        // The renderer gets the lowest z-order, below the control bar (MIN_VALUE+1) and menus
        // (MIN_VALUE+2).
        this.panelData.setZOrder(Integer.MIN_VALUE);
        rootNode.addChild(this.panelData);
        this.panelData.setPanel(this);
        scaleState = this.panelData.copyScaleState();
        // Runs before the mover exists. It changes only this node's matrix, not the mover's Y
        // fields.
        applyInitialOffset();

        panelMover = new PanelMoveController(this, rootNode, panelData);
    }

    public void scaleScreen() {
        panelData.executeScaleCommand();
    }

    /**
     * The bar shows only when the panel is interactive and the global BooleanStateHolder is not
     * enabled. With no bar, nothing happens.
     */
    public final void updateViewState() {
        Optional.ofNullable(controlBar).ifPresent(view -> {
            boolean isVisible = interactive && !BooleanStateHolder.Companion.getInstance().isEnabled();
            view.setVisible(isVisible);
        });
    }

    /**
     * 刷新面板显示
     */
    public void onRefresh() {
        updateViewState();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        updateViewState();
    }

    /**
     * 设置屏幕绝对的y值
     *
     * @param y y向移动距离
     */
    public void setTranslationOnY(float y) {
        // y is an absolute target that is saved; only the step from the current position is
        // applied.
        applyLocalMatrix(panelMover.getMatrixByAbsoluteTranslation(y).getArray());
    }

    public final void notifyScaleStateChanged(GlDrawer panelItem) {
        if (panelItem instanceof PanelStateListener) {
            ((PanelStateListener) panelItem).onStateChanged(scaleState);
        }
    }

    /**
     * 重置面板位置
     */
    public final void adjustTranslationY() {
        // Re-clamps the saved Y without overwriting it, so shrinking content pulls the panel in
        // and a later grow restores it. Example: saved 2.0 with the max offset dropping to 1.5
        // gives a step of -0.5.
        applyLocalMatrix(panelMover.getMatrixByRelativeTranslation(0.0f, false).getArray());
    }

    /**
     * 停止面板垂直移动
     */
    public void stopMove() {
        panelMover.exitMoveMode();
    }

    /**
     * 面板偏航角
     */
    public float getYawAngle() {
        return yawAngle;
    }

    public ScaleState getScaleState() {
        return scaleState;
    }

    public int getDisplayId() {
        return panelData.getDisplayId();
    }

    /**
     * 获取Y方向的平移值
     */
    public float getTranslationOnY() {
        return panelMover.getCurrentTranslationY();
    }

    public final void applyInitialOffset() {
        float[] newLocal = new float[16];
        Matrix.setIdentityM(newLocal, 0);
        Matrix.translateM(newLocal, 0, 0, 0, -4.0f);
        applyLocalMatrix(newLocal);
    }

    public final void normalizeYaw() {
        // Java's % keeps the dividend's sign, so -30 % 360 is -30, and adding 360 makes it 330.
        yawAngle = yawAngle % 360;
        if (yawAngle < 0) {
            yawAngle = yawAngle + 360;
        }
    }

    public void onTargetDisplayChanged() {
        VrLogger.info(tag, () -> "onTargetDisplayChanged");
        panelData.onTargetDisplayChanged();
    }

    public void resetCanvasRotation() {
        panelData.resetRotation();
    }

    public void rotateScreen() {
        panelData.rotate90();
    }

    /**
     * A null control bar is ignored and leaves any earlier one attached.
     */
    public void setControlBar(ScreenControlBar controlBar) {
        Optional.ofNullable(controlBar).ifPresent(v -> {
            this.controlBar = v;
            this.controlBar.bindScreenPanel(this);
            this.controlBar.setZOrder(Integer.MIN_VALUE + 1);
            rootNode.addChild(this.controlBar);
            this.controlBar.setVisible(interactive);
        });
    }

    @Override
    public void release() {
        // Stopping after the base release resets the handle controller and undoes the Z push if a
        // drag was active.
        super.release();
        stopMove();
    }

    public void addMenu(Menu item) {
        Optional.ofNullable(item).ifPresent(i -> {
            i.setZOrder(Integer.MIN_VALUE + 2);
            rootNode.addChild(i);
        });
    }

    public void removeMenu(Menu item) {
        Optional.ofNullable(item).ifPresent(i -> {
            rootNode.removeChild(item);
        });
    }

    public void rotateBy(float degree) {
        // A zero step would only apply an identity matrix, so it is skipped.
        if (degree == 0) {
            return;
        }
        float[] newLocal = new float[16];
        Matrix.setIdentityM(newLocal, 0);
        Matrix.rotateM(newLocal, 0, degree, 0f, 1f, 0f);
        applyLocalMatrix(newLocal);
        accumulateYaw(degree);
    }

    public void rotateTo(float rotation) {
        // Turns by the difference to reach an absolute yaw. Example: at 350, rotateTo(10) turns
        // -340 and leaves the yaw at 10.
        rotateBy(rotation - yawAngle);
    }

    public void accumulateYaw(float degree) {
        yawAngle = yawAngle + degree;
        normalizeYaw();
    }

    @Override
    public void draw(float[][] vpMatrices) {
        ShaderUtil.checkGlError(tag, "drawSelf begin");
        // Depth testing is off while the subtree draws, so children cover each other in draw order
        // rather than by depth.
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        super.draw(vpMatrices);
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        ShaderUtil.checkGlError(tag, "drawSelf begin");
    }

    @Override
    public void onHandlerEvent(int eventType) {
        super.onHandlerEvent(eventType);
        // Only interactive panels forward home (13) and back (12) as key presses, and other values
        // dispatch nothing.
        if (!interactive) {
            return;
        }
        switch (eventType) {
            case 13:
                panelData.injectKey(KeyEvent.KEYCODE_HOME);
                break;
            case 12:
                panelData.injectKey(KeyEvent.KEYCODE_BACK);
                break;
        }
    }

    public void onScaleStateChanged(ScaleState scaleState, boolean isStateAttached) {
        this.scaleState = scaleState;
        // Listeners get the new state before the Y offset is re-clamped and the screens are
        // repositioned.
        rootNode.forEachChild(this::notifyScaleStateChanged);
        adjustTranslationY();
        ScreenManager.getInstance().adjustScreensLocation(this, visible, isStateAttached);
    }

    /**
     * 启动App面板移动模式
     *
     * @param source 触发移动操作的位置
     */
    public void startMove(IntersectionSource source) {
        panelMover.enterMoveMode(source);
    }
}
