package com.huawei.vrvirtualscreen.gldrawer.screen.controlbar;

import android.content.Context;
import android.opengl.Matrix;

import com.huawei.vrvirtualscreen.collision.Collision;
import com.huawei.vrvirtualscreen.collision.Intersection;
import com.huawei.vrvirtualscreen.collision.RectInfo;
import com.huawei.vrvirtualscreen.datareporter.reportobject.ReportMoveObject;
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawerGroup;
import com.huawei.vrvirtualscreen.gldrawer.screen.ScreenManager;
import com.huawei.vrvirtualscreen.gldrawer.screen.content.ScreenCanvasInfo;
import com.huawei.vrvirtualscreen.gldrawer.screen.panel.ScreenPanel;
import com.huawei.vrvirtualscreen.gldrawer.screen.panel.ScreenParts;
import com.huawei.vrvirtualscreen.handle.open.HandleFocusProvider;
import com.huawei.vrvirtualscreen.utils.LayoutHelper;
import com.huawei.vrvirtualscreen.utils.VectorUtil;
import com.huawei.vrvirtualscreen.utils.VrLog;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Screen ControlBar, drawn out of ScreenPanel.
 */
public class ControlBar extends GlDrawerGroup implements ScreenParts, HandleFocusProvider {
    private static final String TAG = "ScreenControlBar";

    /**
     * Orders sit at the very bottom of the int range so the background comes first, then the help
     * button, then the scale button; keep them distinct and ascending or the draw order of the
     * children changes.
     */
    private static final int BACKGROUND_ORDER = Integer.MIN_VALUE;
    private static final int HELP_BUTTON_ORDER = Integer.MIN_VALUE + 1;
    private static final int SCALE_BUTTON_ORDER = Integer.MIN_VALUE + 2;

    private ControlBarBackground mBackground;
    private HelpButton mHelpButton;
    private ScaleButton mScaleButton;

    private Context mContext;
    private boolean mIsHoldState = false;
    private ScreenPanel mScreenPanel;

    private Intersection mLastIntersection = null;

    /**
     * constructor
     *
     * @param context the context info
     * @param info the canvas info
     * @param tag the drawer tag suffix
     */
    public ControlBar(Context context, ScreenCanvasInfo info, String tag) {
        mContext = context;
        mDrawerTag = TAG + tag;

        // The background must exist before the buttons and before the layout calls, since
        // updateChildrenLocation and later width updates reference all three children.
        initControlBar(info, tag);
        initHelpButton();
        initScaleButton();

        updateChildrenLocation(info);
        updateControlBarLocation(info);
    }

    @Override
    public void onScreenCanvasInfoChanged(@NotNull ScreenCanvasInfo info) {
        updateControlBarLocation(info);
        mBackground.updateWidth(info.getWidth());
        updateChildrenLocation(info);
        mScaleButton.updateScaleBitmap();
    }

    private void initControlBar(ScreenCanvasInfo info, String tag) {
        mBackground = new ControlBarBackground(mContext, info.getWidth(), tag);
        mBackground.setEventHandler(this::onControlBarHandleEvent);
        mBackground.setCollideCallback(this::onControlBarCollide);
        mBackground.setOrder(BACKGROUND_ORDER);
        addChild(mBackground);
    }

    private void initHelpButton() {
        mHelpButton = new HelpButton(mContext);
        mHelpButton.setOrder(HELP_BUTTON_ORDER);
        addChild(mHelpButton);
    }

    private void initScaleButton() {
        mScaleButton = new ScaleButton(mContext);
        mScaleButton.setOrder(SCALE_BUTTON_ORDER);
        addChild(mScaleButton);
    }

    private void updateChildrenLocation(ScreenCanvasInfo info) {
        // Two slots laid out right to left across the canvas width: slot 0 (rightmost) goes to the
        // scale button, slot 1 to the help button.
        List<float[]> location = LayoutHelper.rightToLeftLayout(2, info.getWidth());
        mScaleButton.clearLocalMatrixChange();
        mScaleButton.addLocalMatrixChange(location.get(0));
        mHelpButton.clearLocalMatrixChange();
        mHelpButton.addLocalMatrixChange(location.get(1));
    }

    private void updateControlBarLocation(ScreenCanvasInfo info) {
        float offsetX = 0.0f;
        // Places the bar just above the canvas: half the canvas height plus 0.25, which is the
        // background's half height. For a height of 2.0 the bar centre sits at y = 1.25.
        float offsetY = info.getHeight() / 2.0f + 0.25f;
        float offsetZ = 0.0f;

        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, offsetX, offsetY, offsetZ);
        // The local matrix is cleared first so repeated canvas changes replace the offset rather
        // than stacking translations.
        clearLocalMatrixChange();
        addLocalMatrixChange(matrix);
    }

    private void onControlBarHandleEvent(int eventCode) {
        if (mScreenPanel == null) {
            VrLog.w(mDrawerTag, () -> "onControlBarHandleEvent no valid screen panel, return.");
            return;
        }
        // 11: handle button released, 9: handle button held down
        if (mIsHoldState && eventCode == 11) {
            VrLog.i(mDrawerTag, () -> "handle release.");
            mIsHoldState = false;
            mBackground.setHoldState(false);
            mScreenPanel.exitMoveMode();

            boolean isMainScreen = ScreenManager.getInstance().isMainScreen(mScreenPanel);
            ReportMoveObject moveObject = new ReportMoveObject(isMainScreen, mScreenPanel.getRotateAngle());
            moveObject.report();
        } else if (mBackground.isFocus() && eventCode == 9) {
            VrLog.i(mDrawerTag, () -> "handle hold down.");
            mIsHoldState = true;
            mBackground.setHoldState(true);
            mScreenPanel.enterMoveMode(this);
        }
    }

    private void onControlBarCollide(Intersection intersection, Collision collision) {
        // Only the latest hit on the background is kept; it drives getFocusPosition while the
        // panel is being moved.
        mLastIntersection = intersection;
    }

    public void setScreenPanel(ScreenPanel panel) {
        mScreenPanel = panel;
        if (mScreenPanel != null) {
            mHelpButton.setShownDisplayId(mScreenPanel.getTargetDisplayId());
            mScaleButton.setPanel(panel);
        }
    }

    @NotNull
    @Override
    public Intersection getFocusPosition() {
        // Before any collision on the background this returns an empty Intersection, never null.
        return Optional.ofNullable(mLastIntersection).map(intersection -> {
            Intersection newFocus = new Intersection();
            newFocus.setLocation(calculateNewIntersectionOnBack());
            newFocus.setRect(mBackground);
            return newFocus;
        }).orElse(new Intersection());
    }

    /**
     * Maps the stored screen ratios back onto the background's current rectangle, so the focus
     * point follows the bar after it moves or is resized.
     */
    private VectorUtil.Point3F calculateNewIntersectionOnBack() {
        if (mLastIntersection == null) {
            return new VectorUtil.Point3F();
        }
        RectInfo useInfo = mBackground.getInfo();
        // 矩形宽度向量
        VectorUtil.Point3F vectorLeftToRight = VectorUtil.getVector(useInfo.getLeftUp(), useInfo.getRightUp());
        // 矩形高度向量
        VectorUtil.Point3F vectorDownToUp = VectorUtil.getVector(useInfo.getLeftDown(), useInfo.getLeftUp());
        // 矩形中心点
        VectorUtil.Point3F rectMid = VectorUtil.addVector(VectorUtil.addVector(useInfo.getLeftDown(),
                VectorUtil.scaleVector(vectorLeftToRight.copy(), 0.5f)),
                VectorUtil.scaleVector(vectorDownToUp.copy(), 0.5f));

        // Ratios are offsets from the centre, not from a corner: a ratio of 0.5 along the width
        // lands on the right edge and -0.5 on the left edge.
        return VectorUtil.addVector(rectMid, VectorUtil.addVector(
                VectorUtil.scaleVector(vectorLeftToRight.copy(), mLastIntersection.getScreenRatioX()),
                VectorUtil.scaleVector(vectorDownToUp.copy(), mLastIntersection.getScreenRatioY())));
    }
}
