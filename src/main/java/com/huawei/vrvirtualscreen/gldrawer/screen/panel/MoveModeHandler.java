package com.huawei.vrvirtualscreen.gldrawer.screen.panel;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.huawei.vrbase.data.DataUtils;
import com.huawei.vrbase.data.Matrix4;
import com.huawei.vrvirtualscreen.ManagerPool;
import com.huawei.vrvirtualscreen.collision.RayInfo;
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawerGroup;
import com.huawei.vrvirtualscreen.gldrawer.screen.ScreenManager;
import com.huawei.vrvirtualscreen.gldrawer.screen.content.Screen;
import com.huawei.vrvirtualscreen.handle.open.HandleFocusProvider;
import com.huawei.vrvirtualscreen.handle.open.HandleManager;
import com.huawei.vrvirtualscreen.handle.open.HandleStateListener;
import com.huawei.vrvirtualscreen.utils.VectorUtil;
import com.huawei.vrvirtualscreen.utils.VectorUtil.Point3F;
import com.huawei.vrvirtualscreen.utils.VrLog;

import java.util.Optional;

/**
 * 屏幕移动模式执行逻辑
 */
class MoveModeHandler {
    private String mTag;
    private ScreenPanel mPanel;
    private GlDrawerGroup mRealPanel;
    private Screen mScreen;
    private HandleManager mHandleManager;

    private HandleStateListener mHandleStateListener = this::onNewHandleState;
    private boolean mIsMoveMode;
    private Point3F mLastHandleState;

    private float mCurrentTransY = 0f;
    private float mRecordTransY = 0f;

    /**
     * The handler starts outside move mode; enterMoveMode must be called before any handle state
     * is processed.
     */
    MoveModeHandler(@NonNull ScreenPanel panel, @NonNull GlDrawerGroup realPanel,
        @NonNull Screen screen) {
        mTag = panel.getDrawerTag();
        mPanel = panel;
        mRealPanel = realPanel;
        mScreen = screen;
        mIsMoveMode = false;
        mLastHandleState = null;

        mHandleManager = ManagerPool.getManager(HandleManager.class);
    }

    // 当前Y方向的平移值
    float getCurrentTranslationY() {
        return mCurrentTransY;
    }

    void enterMoveMode(HandleFocusProvider focusProvider) {
        VrLog.i(mTag, () -> "enterMoveMode");
        if (mIsMoveMode) {
            VrLog.w(mTag, () -> "already in move mode.");
            return;
        }

        // The flag is set after the manager check, so without a manager the panel is never moved
        // forward and a later exitMoveMode does not push it back.
        if (mHandleManager == null) {
            VrLog.w(mTag, "handle manager is null! can't enter move mode.");
            return;
        }
        mIsMoveMode = true;
        mLastHandleState = null;
        // start handle hijack
        mHandleManager.enterHijackMode(mHandleStateListener, focusProvider);

        // move mRealPanel forward
        float[] arr = new float[16];
        Matrix.setIdentityM(arr, 0);
        // Brings the inner panel 0.5 units toward the viewer while moving; exitMoveMode applies
        // the matching -0.5 so the two must stay paired.
        Matrix.translateM(arr, 0, 0f, 0f, 0.5f);
        mRealPanel.addLocalMatrixChange(arr);
    }

    private void onNewHandleState(boolean enable, RayInfo info) {
        if (!enable) {
            // exit move mode
            exitMoveMode();
            return;
        }

        // calculate the angle between arm and plumb direction.
        Float angel =
            VectorUtil.getAngleByVectors(info.getDirection(), new Point3F(0f, 1f, 0f)).orElse(null);

        // 当手柄处于合理的角度十分移动，如果角度非法，则退出移动
        if (angel == null || isHandleOutOfRange(angel)) {
            // exit the mode
            VrLog.i(mTag, () -> "the angle " + angel + " invalid, exit the moving mode.");
            exitMoveMode();
            return;
        }

        // The first valid sample only records a reference direction; movement is applied from the
        // second sample on, as a delta between consecutive directions.
        if (mLastHandleState == null) {
            mLastHandleState = info.getDirection();
            return;
        }

        float[] handleMat = new float[16];
        Matrix.setIdentityM(handleMat, 0);

        // 绕xz平面旋转
        getRotationOnPlaneXz(mLastHandleState, info.getDirection())
            .ifPresent(rotation -> Matrix.multiplyMM(handleMat, 0, rotation, 0, handleMat.clone(), 0));

        // 平移
        getTranslationOnAxisY(mLastHandleState, info.getDirection())
            .ifPresent(trans -> Matrix.multiplyMM(handleMat, 0, trans, 0, handleMat.clone(), 0));

        // Rotation is multiplied in first, then translation, so the Y translation is applied after
        // the XZ rotation in the combined matrix.
        mPanel.addLocalMatrixChange(handleMat);

        // 记录上一次的位置
        mLastHandleState = info.getDirection();
        // Raises the moving panel above all others while dragging; exitMoveMode resets it to 0.
        mPanel.setOrder(Integer.MAX_VALUE);
    }

    // 判断角度是否合法，如果小于20度或者大于140度，则不合法
    private boolean isHandleOutOfRange(float angel) {
        return angel < 20 || angel > 140;
    }

    // 绕xz平面（y值不变）的旋转
    private Optional<float[]> getRotationOnPlaneXz(Point3F from, Point3F to) {
        // Copies are flattened so the caller's direction vectors and the stored last state are not
        // altered.
        Point3F fromTmp = from.copy();
        Point3F toTmp = to.copy();

        // set the vector y value to zero.
        fromTmp.setY(0f);
        toTmp.setY(0f);

        // execute rotate.
        return VectorUtil.getRotationByVectors(fromTmp, toTmp).map(arr -> {
            float[] rotationMatrix = new float[16];
            Matrix.setIdentityM(rotationMatrix, 0);
            Matrix.rotateM(rotationMatrix, 0, arr.second, arr.first.getX(), arr.first.getY(), arr.first.getZ());
            // The recorded angle is signed by the Y component of the rotation axis, so the panel's
            // tracked yaw follows the actual turn direction.
            mPanel.addRecordRotate(arr.first.getY() < 0 ? -arr.second : arr.second);
            return rotationMatrix;
        });
    }

    // Y轴向的平移
    private Optional<float[]> getTranslationOnAxisY(Point3F from, Point3F to) {
        float trans = getHandleTranslationY(from, to);
        return Optional.of(getMatrixByRelativeTranslation(trans, true).getArray());
    }

    // 获取屏幕在相对移动mRecordTransY下y向移动距离
    Matrix4 getMatrixByRelativeTranslation(float transY, boolean isNeedUpdateRecord) {
        // Relative moves are measured from the last recorded position, not the current one, so a
        // clamped move does not accumulate drift.
        return getMatrixByAbsoluteTranslation(mRecordTransY + transY, isNeedUpdateRecord);
    }

    // 获取屏幕在绝对的y向移动距离
    Matrix4 getMatrixByAbsoluteTranslation(float y) {
        return getMatrixByAbsoluteTranslation(y, true);
    }

    // 获取屏幕在绝对的y向移动距离
    private Matrix4 getMatrixByAbsoluteTranslation(float y, boolean isNeedUpdateRecord) {
        // 限制y在可移动范围内
        float range = getTranslationRange();
        // Written as negated comparisons so a NaN y is also clamped, here to +range.
        if (!(y <= range)) {
            y = range;
        }
        if (!(y >= -range)) {
            y = -range;
        }

        Matrix4 trans;
        float delta = y - mCurrentTransY;
        // Returns an identity matrix when nothing changes, so callers can always apply the result.
        if (DataUtils.isEquals(delta, 0f)) {
            trans = new Matrix4();
        } else {
            // store the current result.
            mCurrentTransY = y;
            // When false, only the current position changes and the recorded target is kept,
            // letting a later resize restore it.
            if (isNeedUpdateRecord) {
                mRecordTransY = mCurrentTransY;
            }
            float[] transArr = new float[16];
            Matrix.setIdentityM(transArr, 0);
            Matrix.translateM(transArr, 0, 0f, delta, 0f);
            trans = new Matrix4(transArr);
        }

        return trans;
    }

    private float getHandleTranslationY(Point3F from, Point3F to) {
        float fromXzLen = (float) Math.sqrt(from.getZ() * from.getZ() + from.getX() * from.getX());
        float toXzLen = (float) Math.sqrt(to.getZ() * to.getZ() + to.getX() * to.getX());
        // Projects each direction onto a plane 7 units away, the panel's default distance; e.g. a
        // direction (0, 0.1, -1) gives 0.7, so raising to (0, 0.2, -1) moves 0.7 up.
        float fromTrans = from.getY() * 7f / fromXzLen;
        float toTrans = to.getY() * 7f / toXzLen;
        return toTrans - fromTrans;
    }

    private float getTranslationRange() {
        // Half the free height of a 7.5-unit band; e.g. a canvas height of 3.5 allows ±2, and a
        // canvas 7.5 or taller cannot move at all.
        float range = (7.5f - mScreen.getCanvasInfo().getHeight()) / 2f;
        return range > 0f ? range : 0f;
    }

    void exitMoveMode() {
        VrLog.i(mTag, () -> "exitMoveMode");
        if (!mIsMoveMode) {
            VrLog.w(mTag, () -> "not in move mode.");
            return;
        }
        mIsMoveMode = false;
        mLastHandleState = null;
        if (mHandleManager != null) {
            mHandleManager.exitHijackMode();
        }

        // move mRealPanel back
        float[] arr = new float[16];
        Matrix.setIdentityM(arr, 0);
        Matrix.translateM(arr, 0, 0f, 0f, -0.5f);
        mRealPanel.addLocalMatrixChange(arr);

        // Exiting repositions the panel among the other screens after the move.
        ScreenManager.getInstance().adjustScreensLocation(mPanel, true, false);
        mPanel.setOrder(0);
    }
}
