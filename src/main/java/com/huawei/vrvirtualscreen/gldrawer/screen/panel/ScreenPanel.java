package com.huawei.vrvirtualscreen.gldrawer.screen.panel;

import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawer;
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawerGroup;
import com.huawei.vrvirtualscreen.gldrawer.screen.ScreenManager;
import com.huawei.vrvirtualscreen.gldrawer.screen.content.Screen;
import com.huawei.vrvirtualscreen.gldrawer.screen.content.ScreenCanvasInfo;
import com.huawei.vrvirtualscreen.gldrawer.screen.controlbar.ControlBar;
import com.huawei.vrvirtualscreen.gldrawer.screen.menu.Menu;
import com.huawei.vrvirtualscreen.handle.open.HandleFocusProvider;
import com.huawei.vrvirtualscreen.manager.UserGuideStateManager;
import com.huawei.vrvirtualscreen.utils.VrLog;

import java.util.Optional;

/**
 * virtual screen实例
 */
public class ScreenPanel extends GlDrawerGroup {
    private static final String TAG_PREFIX = "ScreenPanel";

    /**
     * Screen, control bar and menu take the lowest orders in that sequence, so they sort below any
     * default-ordered children of the inner panel.
     */
    private static final int SCREEN_ORDER = Integer.MIN_VALUE;

    private static final int CONTROL_BAR_ORDER = Integer.MIN_VALUE + 1;

    private static final int MENU_BAR_ORDER = Integer.MIN_VALUE + 2;

    private boolean mIsAttention;

    /**
     * Inner group holding screen, control bar and menus; move mode shifts it along Z without
     * touching the outer panel transform.
     */
    private GlDrawerGroup mRealPanel;

    private ControlBar mControlBar;

    private Screen mScreen;

    private ScreenCanvasInfo mScreenCanvasInfo;

    private MoveModeHandler mMoveModeHandler;
    private float mRotateAngle;

    /**
     * 构造函数
     *
     * @param tagSuffix 日志使用的TAG的后缀
     * @param screen    屏幕实例
     */
    public ScreenPanel(String tagSuffix, @NonNull Screen screen) {
        mDrawerTag = TAG_PREFIX + tagSuffix;
        // 默认状态为非关注态
        mIsAttention = false;
        // 初始化Panel：主要做了对panel移动的实现
        mRealPanel = new GlDrawerGroup();
        // 将panel设置默认结构中
        mRealPanel.setDrawerTag(mDrawerTag);
        // The inner group is added before the screen and bar are attached, and all of them move
        // together with this panel.
        addChild(mRealPanel);

        // 把屏幕添加到移动画面中
        mScreen = screen;
        mScreen.setOrder(SCREEN_ORDER);
        mRealPanel.addChild(mScreen);
        mScreen.setPanel(this);

        // 记录屏幕信息
        mScreenCanvasInfo = mScreen.getCanvasInfo();

        // move self to default location.
        moveSelfAwayToCamera();

        // Must be created after the screen is attached, since the handler reads the screen's
        // canvas height for its range.
        mMoveModeHandler = new MoveModeHandler(this, mRealPanel, mScreen);
    }

    private void moveSelfAwayToCamera() {
        float[] arr = new float[16];
        Matrix.setIdentityM(arr, 0);
        // Places the panel 7 units in front of the camera; the Y projection in move mode assumes
        // this distance.
        Matrix.translateM(arr, 0, 0f, 0f, -7f);
        addLocalMatrixChange(arr);
    }

    /**
     * 获取Y方向的平移值
     *
     * @return Y方向的平移值
     */
    public float getTranslationOnY() {
        // 得到y值
        return mMoveModeHandler.getCurrentTranslationY();
    }

    /**
     * 设置屏幕绝对的y值
     *
     * @param y y向移动距离
     */
    public void setTranslationOnY(float y) {
        // 生成平移矩阵并应用
        addLocalMatrixChange(mMoveModeHandler.getMatrixByAbsoluteTranslation(y).getArray());
    }

    public void setAttention(boolean isAttention) {
        mIsAttention = isAttention;
        updateControlBarState();
    }

    public boolean getAttentionState() {
        return mIsAttention;
    }

    public void setControlBar(ControlBar controlBar) {
        Optional.ofNullable(controlBar).ifPresent(barBox -> {
            mControlBar = barBox;
            barBox.setScreenPanel(this);
            // 把controlBar添加到panel中
            barBox.setOrder(CONTROL_BAR_ORDER);
            mRealPanel.addChild(barBox);
            barBox.setActive(mIsAttention);
        });
    }

    /**
     * 根据关注态和首次用户指导状态刷新controlBar
     */
    private void updateControlBarState() {
        Optional.ofNullable(mControlBar).ifPresent(controlBar -> {
            UserGuideStateManager stateManager = UserGuideStateManager.Companion.getInstance();
            boolean isActive = mIsAttention && !stateManager.isFirstUserGuideShowing();
            controlBar.setActive(isActive);
        });
    }

    public void setMenuBar(Menu menuBar) {
        Optional.ofNullable(menuBar).ifPresent(menu -> {
            // menu 放置于第三层
            menu.setOrder(MENU_BAR_ORDER);
            mRealPanel.addChild(menu);
        });
    }

    public void unbindMenu(Menu menuBar) {
        Optional.ofNullable(menuBar).ifPresent(menu -> {
            mRealPanel.removeChild(menu);
        });
    }

    /**
     * 旋转Panel
     *
     * @param angle 旋转角度
     */
    public void rotateTo(float angle) {
        // Applies only the difference from the tracked angle, so repeated calls with the same
        // angle do nothing.
        addRotate(angle - mRotateAngle);
    }

    /**
     * 基于当前的旋转角度矩阵，增加一个旋转的变化
     *
     * @param angle 增加的旋转角度
     */
    public void addRotate(float angle) {
        if (angle != 0f) {
            float[] arr = new float[16];
            Matrix.setIdentityM(arr, 0);
            Matrix.rotateM(arr, 0, angle, 0, 1, 0);
            addLocalMatrixChange(arr);
            addRecordRotate(angle);
        }
    }

    public void addRecordRotate(float angle) {
        mRotateAngle += angle;
        normalizeRotateAngle();
    }

    private void normalizeRotateAngle() {
        // Keeps the tracked angle in [0, 360); e.g. -30 becomes 330.
        mRotateAngle = mRotateAngle % 360f;
        mRotateAngle = mRotateAngle >= 0 ? mRotateAngle : mRotateAngle + 360f;
    }

    public float getRotateAngle() {
        return mRotateAngle;
    }

    @Override
    public void drawSelf(float[] vpMatrix) {
        // 关闭深度测试
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        super.drawSelf(vpMatrix);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onHandlerEvent(int eventKey) {
        super.onHandlerEvent(eventKey);
        // 对于非关注态panel，不需要处理手势包括按键等
        if (mIsAttention) {
            switch (eventKey) {
                // Key codes 12 and 13 are handled only while the panel has attention.
                case 12:
                    // 返回键
                    mScreen.handleKeyBack();
                    break;
                case 13:
                    // Home键
                    mScreen.handleKeyHome();
                    break;
                default:
                    break;
            }
        }
    }

    public int getTargetDisplayId() {
        return mScreen.getTargetDisplayId();
    }

    public void onTargetDisplayChanged() {
        VrLog.i(mDrawerTag, () -> "onTargetDisplayChanged");
        mScreen.onTargetDisplayChanged();
    }

    public void onScreenCanvasInfoChanged(ScreenCanvasInfo info, boolean isStateAttached) {
        mScreenCanvasInfo = info;

        // 当屏幕画幅大小改变时通知所有子对象
        mRealPanel.executeTaskOnChildren(this::notifyScreenCanvasInfoChanged);

        // y轴位置进行修正
        adjustTranslationY();
        ScreenManager.getInstance().adjustScreensLocation(this, mIsActive, isStateAttached);
    }

    private void notifyScreenCanvasInfoChanged(GlDrawer child) {
        if (child instanceof ScreenParts) {
            ((ScreenParts) child).onScreenCanvasInfoChanged(mScreenCanvasInfo);
        }
    }

    // 写入y的修正值
    private void adjustTranslationY() {
        // Re-applies the recorded Y offset after a size change, clamped to the new range, without
        // overwriting the recorded value.
        float[] trans = mMoveModeHandler.getMatrixByRelativeTranslation(0f, false).getArray();
        addLocalMatrixChange(trans);
    }

    public ScreenCanvasInfo getScreenCanvasInfo() {
        return mScreenCanvasInfo;
    }

    /**
     * 进入移动模式
     */
    public void enterMoveMode(HandleFocusProvider focusProvider) {
        mMoveModeHandler.enterMoveMode(focusProvider);
    }

    /**
     * 退出移动模式
     */
    public void exitMoveMode() {
        mMoveModeHandler.exitMoveMode();
    }

    /**
     * 执行screen的scale命令
     */
    public void scaleScreen() {
        mScreen.executeScaleCommand();
    }

    /**
     * 执行screen的旋转命令
     */
    public void rotateScreen() {
        mScreen.executeRotationCommand();
    }

    /**
     * 重置canvas的旋转
     */
    public void resetCanvasRotation() {
        mScreen.resetRotation();
    }

    /**
     * 第一次用户指导状态变化
     */
    public void userGuideStateChanged() {
        updateControlBarState();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Ends move mode on destroy so the handle hijack is released.
        exitMoveMode();
    }
}
