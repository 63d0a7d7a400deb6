package com.huawei.vrvirtualscreen.display;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import app.log.VrLogger;

import java.util.Objects;
import java.util.Optional;

/**
 * CaptureDisplay class, 辅助投屏显示
 *
 */
public class CaptureDisplay implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "CaptureDisplay";
    private volatile boolean mIsFrameReady = false;
    private SurfaceTexture mSurfaceTexture;
    private VirtualDisplay mCaptureDisplay;
    private int mTargetDisplayId;
    private String mCaptureDisplayName;
    private DisplayManager mDisplayManager;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param targetDisplayId 目标屏幕id
     * @param captureDisplayName 截屏虚拟屏名称
     */
    public CaptureDisplay(Context context, int targetDisplayId, String captureDisplayName) {
        // On null input the fields stay unset, and startScreenCapture later stops on the null
        // DisplayManager.
        if (Objects.isNull(context) || Objects.isNull(captureDisplayName)) {
            VrLogger.error(TAG, () -> "error! CaptureDisplay parameters is null!");
            return;
        }

        mTargetDisplayId = targetDisplayId;
        mCaptureDisplayName = captureDisplayName;
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    /**
     * 截取屏幕
     *
     * @param screenTextureId screen纹理对应id
     * @param resolution 分辨率
     */
    public void startScreenCapture(int screenTextureId, int resolution) {
        if (Objects.isNull(mDisplayManager)) {
            VrLogger.error(TAG, () -> "error! AppDisplayManager is null, can't start screen capture!");
            return;
        }

        Display targetDisplay = mDisplayManager.getDisplay(mTargetDisplayId);
        if (Objects.isNull(targetDisplay)) {
            VrLogger.error(TAG, () -> "error! target display is null, id is " + mTargetDisplayId +
                    ", can't start screen capture!");
            return;
        }

        VrLogger.info(TAG, "startScreenCapture " + targetDisplay.getName() + " to "
                + mCaptureDisplayName + ", resolution is " + resolution);
        DisplayMetrics metrics = new DisplayMetrics();
        targetDisplay.getRealMetrics(metrics);
        // Frames from the virtual display go into the given GL texture; it must be a valid texture
        // name on the current GL context.
        mSurfaceTexture = new SurfaceTexture(screenTextureId);
        // The buffer is square at resolution x resolution to match the virtual display size.
        mSurfaceTexture.setDefaultBufferSize(resolution, resolution);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        Surface surface = new Surface(mSurfaceTexture);
        // 20 is 4 | 16 from the DisplayManager flag values named in the comment.
        int flags = 20; /* VIRTUAL_DISPLAY_FLAG_SECURE | VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR */
        // Null callback and handler: no state callbacks are received.
        mCaptureDisplay = mDisplayManager.createVirtualDisplay(mCaptureDisplayName, resolution, resolution,
                metrics.densityDpi, surface, flags, null, null);
    }

    /**
     * 重新设置宽高
     *
     * @param resolution 分辨率
     */
    public void resizeCaptureDisplay(int resolution) {
        if (Objects.isNull(mCaptureDisplay)) {
            VrLogger.error(TAG, "resize capture display failed, display is null!");
            return;
        }

        Display targetDisplay = mDisplayManager.getDisplay(mTargetDisplayId);
        if (Objects.isNull(targetDisplay)) {
            VrLogger.error(TAG, "resize capture display failed, target display is null");
            return;
        }

        VrLogger.info(TAG, "resize capture display to (" + resolution + ", " + resolution + ")");
        DisplayMetrics metrics = new DisplayMetrics();
        targetDisplay.getRealMetrics(metrics);
        // The buffer must be resized together with the display, or frames arrive at the old size.
        mSurfaceTexture.setDefaultBufferSize(resolution, resolution);
        mCaptureDisplay.resize(resolution, resolution, metrics.densityDpi);
    }

    /**
     * 停止截屏
     */
    public void stopScreenCapture() {
        if (Objects.nonNull(mCaptureDisplay)) {
            // The display is released before its surface texture, so it stops producing frames
            // into a released buffer.
            mCaptureDisplay.release();
            mCaptureDisplay = null;
        }

        if (Objects.nonNull(mSurfaceTexture)) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    /**
     * Must run on the GL thread that owns the texture; it takes at most one frame per call and
     * only after a frame has arrived.
     */
    public void updateScreenTexture() {
        if (mIsFrameReady && Objects.nonNull(mSurfaceTexture)) {
            mIsFrameReady = false;
            mSurfaceTexture.updateTexImage();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May be called on another thread; it only sets a flag, and the GL thread then latches the
        // frame.
        mIsFrameReady = true;
    }

    public Optional<Display> getTargetDisplay() {
        return Optional.ofNullable(mDisplayManager)
                .map(it -> it.getDisplay(mTargetDisplayId));
    }

    public int getTargetDisplayId() {
        return mTargetDisplayId;
    }
}
