package com.huawei.vrvirtualscreen;

/**
 * Consts
 *
 */
public class Constants {
    /**
     * Field of view of app display.
     */
    public static final float FIELD_OF_VIEW = 95.0f;

    /**
     * Aspect ratio of xy, it is the width divides by the height.
     */
    public static final float VR_ASPECT = 1.0f;
    /**
     * Package name of the VR SDK service app, paired with the minimum version code below.
     */
    public static final String VRSDK_PACKAGE_NAME = "com.huawei.hvrsdkserverapp";
    /**
     * Lowest accepted version code of the VR SDK service package.
     */
    public static final int VRSDK_VERSION_CODE_VALID = 603;
    /**
     * Package name of the VR launcher app, paired with the minimum version code below.
     */
    public static final String VRLAUNCHER_PACKAGE_NAME = "com.huawei.vrlauncherx";
    /**
     * Lowest accepted version code of the VR launcher package.
     */
    public static final int VRLAUNCHER_VERSION_CODE_VALID = 800350;
    /**
     * Distance of z near, reference coordinate.
     */
    public static final float Z_NEAR = 0.1f;
    /**
     * Distance of z far, reference coordinate.
     */
    public static final float Z_FAR = 100.0f;
    /**
     * Intent extra key of launch display id.
     */
    public static final String EXTRA_KEY_TARGET_DISPLAY = "target_display";
    /**
     * Action action_exit_virtual_app to exit app.
     */
    public static final String BROADCAST_ACTION_EXIT_VIRTUAL_APP = "action_exit_virtual_app";
    /**
     * Action action_app_destroy to exit app.
     */
    public static final String BROADCAST_ACTION_APP_DESTROY = "action_app_destroy";
    /**
     * Action action_virtual_launcher_error to exit app.
     */
    public static final String BROADCAST_ACTION_VIRTUAL_LAUNCHER_ERROR = "action_virtual_launcher_error";
    /**
     * Action action_destroy_sub_display to exit app.
     */
    public static final String BROADCAST_ACTION_DESTROY_SUB_DISPLAY = "action_destroy_sub_display";
    /**
     * User guide user quit, close vr sdk.
     */
    public static final String BROADCAST_ACTION_USER_GUIDE_QUIT = "action_user_guide_destroy";

    /**
     * Intent extra key to get target display.
     */
    public static final String INTENT_EXTRA_DISPLAY_ID = "displayId";

    /**
     * Permission used for exit.
     */
    public static final String EXIT_BROADCAST_PERMISSION = "com.huawei.vrvirtualscreen.EXIT";

    /**
     * Permission used to receive private broadcast.
     */
    public static final String PRIVATE_BROADCAST_PERMISSION = "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST";

    /**
     * Capture display name.
     */
    public static final String CAPTURE_DISPLAY_NAME = "HW-VR-Virtual-Screen";

    /**
     * Helmet first generation.
     */
    public static final int HELMET_FIRST_GEN = 0;

    /**
     * Helmet second generation.
     */
    public static final int HELMET_SECOND_GEN = 1;

    /**
     * Helmet not found.
     */
    public static final int HELMET_NOT_FOUND = 2;

    /**
     * Vr prototype device.
     */
    public static final int HELMET_VR_PROTO = 3;

    /**
     * Ar prototype device.
     */
    public static final int HELMET_AR_PROTO = 4;

    /**
     * Unknown helmet.
     */
    public static final int HELMET_UNKNOWN = 5;

    /**
     * Helmet third generation.
     */
    public static final int HELMET_THIRD_GEN = 6;

    /**
     * Delay a while to start next virtual sub activity.
     */
    public static final long VIRTUAL_LAUNCHER_START_DELAY_TIME = 100;

    /**
     * Holds only static constants, so it is never instantiated.
     */
    private Constants() {
    }
}
