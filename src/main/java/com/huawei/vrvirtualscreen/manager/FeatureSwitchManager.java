package com.huawei.vrvirtualscreen.manager;

import android.os.Build;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import app.log.VrLogger;

public class FeatureSwitchManager {
    private static final String TAG = "FeatureSwitchManager";
    private static final String PROPERTIES_KEY_PLATFORM = "ro.board.platform";
    private static final String PLATFORM_KIRIN_970 = "kirin970";
    private static final String PROPERTIES_KEY_APP_DEBUG = "virtualscreen_debug";
    private static final String PROPERTIES_KEY_RENDER_WITH_SINGLE_EYE = "virtualscreen_render_with_single_eye";
    private static final String PROPERTIES_KEY_SUPPORT_ALL_APPS = "virtualscreen_support_all_apps";
    private static final String PROPERTIES_KEY_TOUCH_PAD_SLIDE = "virtualscreen_touch_pad_slide";
    private static final String PROPERTIES_KEY_RESOLUTION = "virtualscreen_resolution";
    private static final int DEFAULT_RESOLUTION = 2048;
    private static final String PROPERTIES_KEY_FPS = "virtualscreen_fps";
    private static final int DEFAULT_FPS = 60;

    // the resolution scale policy applies before android Q or on platform kirin970
    private static final float DEFAULT_RESOLUTION_SCALE = 1.0f;
    /**
     * 640 / 1024 = 0.625.
     */
    private static final float VR_RESOLUTION_SCALE = (float) 640 / 1024;
    private float mVrResolutionScale = 1.0f;

    private boolean mIsDebug;
    private boolean mIsSupportMultiDisplay;
    private boolean mIsSupportTouchPadSlide;
    private boolean mIsSupportAllApps;
    private boolean mIsRenderWithSingleEye;
    private int mResolution;
    private int mFps;

    /**
     * All switches are read once from system properties here; later property changes are not seen
     * until the process restarts.
     */
    private FeatureSwitchManager() {
        mIsDebug = SystemPropertiesEx.getBoolean(PROPERTIES_KEY_APP_DEBUG, false);
        // Multi-display needs EMUI SDK level 21 or higher.
        mIsSupportMultiDisplay = BuildEx.VERSION.EMUI_SDK_INT >= 21;
        mIsSupportTouchPadSlide = SystemPropertiesEx.getBoolean(PROPERTIES_KEY_TOUCH_PAD_SLIDE, false);
        mIsSupportAllApps = SystemPropertiesEx.getBoolean(PROPERTIES_KEY_SUPPORT_ALL_APPS, false);
        // Single-eye rendering defaults to on when the property is unset.
        mIsRenderWithSingleEye = SystemPropertiesEx.getBoolean(PROPERTIES_KEY_RENDER_WITH_SINGLE_EYE, true);
        mResolution = SystemPropertiesEx.getInt(PROPERTIES_KEY_RESOLUTION, DEFAULT_RESOLUTION);
        mFps = SystemPropertiesEx.getInt(PROPERTIES_KEY_FPS, DEFAULT_FPS);
        initResolutionScale();
    }

    public static FeatureSwitchManager getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * the resolution scale policy applies when sdk < 29 or platform is kirin970
     */
    private void initResolutionScale() {
        int sdkInt = Build.VERSION.SDK_INT;
        // An unset platform property yields an empty string, which matches no platform and gives
        // the default scale.
        String curPlatform = SystemPropertiesEx.get(PROPERTIES_KEY_PLATFORM, "");

        VrLogger.info(TAG, "initResolutionScale Build.VERSION.SDK_INT is " + sdkInt + ", platform is " + curPlatform);

        // Below API 29 the 0.625 scale applies on every platform; from 29 on, only on the named
        // platform.
        if (sdkInt < 29) {
            // before android Q, vr have the policy of resolution scale 0.625
            mVrResolutionScale = VR_RESOLUTION_SCALE;
            VrLogger.info(TAG, "Before android Q, vr have the policy of resolution scale " + mVrResolutionScale);
        } else {
            if (PLATFORM_KIRIN_970.equals(curPlatform)) {
                mVrResolutionScale = VR_RESOLUTION_SCALE;
                VrLogger.info(TAG, "On the platform " + curPlatform + ", vr have the policy of resolution scale "
                        + mVrResolutionScale);
            } else {
                mVrResolutionScale = DEFAULT_RESOLUTION_SCALE;
                VrLogger.info(TAG, "No vr resolution policy.");
            }
        }
    }

    public float getResolutionScale() {
        return mVrResolutionScale;
    }

    public boolean isAppDebugMode() {
        return mIsDebug;
    }

    /**
     * supported when the EMUI sdk version is at least 21
     */
    public boolean isSupportMultiDisplay() {
        return mIsSupportMultiDisplay;
    }

    public boolean isSupportTouchPadSlide() {
        return mIsSupportTouchPadSlide;
    }

    public boolean isSupportAllApps() {
        return mIsSupportAllApps;
    }

    public boolean isRenderWithSingleEye() {
        return mIsRenderWithSingleEye;
    }

    public int getRenderResolution() {
        return mResolution;
    }

    public int getRenderFps() {
        return mFps;
    }

    /**
     * Holder class defers reading properties until the first getInstance call.
     */
    private static class Instance {
        private static final FeatureSwitchManager INSTANCE = new FeatureSwitchManager();

        private Instance() {
        }
    }
}
