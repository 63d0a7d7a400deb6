/*
 * Holds display and rendering settings for the VR renderer, shared through one instance from
 * getInstance. The constructor reads the vendor SDK version and the board platform once, so the
 * support flag and the resolution scale are worked out at construction; the other getters return
 * constants.
 */
package app.display3;

import app.log.VrLogger;

import android.os.Build;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.vrbase.NativeLib;

public class FeatureManager {
    /**
     * True when the vendor SDK version constant is 21 or higher.
     */
    public boolean emuiSupported;

    public float resolutionScale = 1f;

    public FeatureManager() {
        emuiSupported = BuildEx.VERSION.EMUI_SDK_INT >= 21;
        initResolutionScale();
    }

    public static FeatureManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public final void initResolutionScale() {
        int sdkInt = Build.VERSION.SDK_INT;
        String boardPlatform = SystemPropertiesEx.get("ro.board.platform", "");
        VrLogger.info("FeatureManager", "initResolutionScale Build.VERSION.SDK_INT is " + sdkInt
                + ", platform is " + boardPlatform);

        // Below API 29 the scale is 0.625 on any platform; from API 29 on, one named board
        // platform keeps 0.625 and every other platform gets 1, which is also the value for an
        // empty or unknown platform string.
        if (sdkInt < Build.VERSION_CODES.Q) {
            VrLogger.info("FeatureManager", "Before android Q, vr have the policy of resolution scale 0.625");
            resolutionScale = 0.625f;
        } else if ("kirin970".equals(boardPlatform)) {
            VrLogger.info("FeatureManager", "On the platform kirin970, vr have the policy of resolution scale 0.625");
            resolutionScale = 0.625f;
        } else {
            VrLogger.info("FeatureManager", "No vr resolution policy.");
            resolutionScale = 1f;
        }
    }

    public int getViewCount() {
        return 1;
    }

    public int getRenderWidth() {
        if (NativeLib.supportMultiview()) {
            return 1552;
        }
        return 2048;
    }

    public int getTargetFrameRate() {
        return 60;
    }

    public boolean isFoveationEnabled() {
        return false;
    }

    public boolean isTimewarpEnabled() {
        return false;
    }

    public float getResolutionScale() {
        return resolutionScale;
    }

    public boolean isEmuiSupported() {
        return emuiSupported;
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, so the shared instance
     * is built then and reused after.
     */
    private static class InstanceHolder {
        public static final FeatureManager INSTANCE = new FeatureManager();

        public static FeatureManager getInstance() {
            return INSTANCE;
        }
    }
}
