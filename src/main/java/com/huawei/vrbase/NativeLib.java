package com.huawei.vrbase;

import app.log.VrLogger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.vrbase.data.Pose;

import java.io.File;

/**
 * Provides the call interface of JNI, initializing GL environment, rendering and resource releasing
 * for native layer.
 */
public class NativeLib {
    /** Default VR render type.*/
    public static final int RENDER_TYPE_VR_DEFAULT = 0;

    /** Single eye render type.*/
    public static final int RENDER_TYPE_SINGLE_EYE = 1;

    /** Left eye of virtual reality display.*/
    public static final int SIDE_LEFT = 0;

    /** Right eye of virtual reality display.*/
    public static final int SIDE_RIGHT = 1;
    /**
     * Possible results of frame preparation: quit, not ready yet, or ready to render.
     */
    public static final int FRAME_PREPARE_RESULT_QUIT = -1;
    public static final int FRAME_PREPARE_RESULT_NOT_READY = 0;
    public static final int FRAME_PREPARE_RESULT_READY = 1;
    public static final String TAG = "NativeLib";
    /**
     * File name joined to nativeLibraryDir in loadSo; it must match the packaged library exactly.
     */
    public static final String SO_PATH = "libxr_renderer.so";

    /**
     * load renderer so
     *
     * @param context app context
     */
    @SuppressLint("UnsafeDynamicallyLoadedCode")
    public static void loadSo(@NonNull Context context) {
        // The library is loaded by absolute path from the app's native library directory rather
        // than by name through System.loadLibrary.
        String soPath = context.getApplicationInfo().nativeLibraryDir + File.separator + SO_PATH;
        VrLogger.info(TAG, "load so, path is " + soPath);
        // Must run before any native method in this class is called, or those calls fail with
        // UnsatisfiedLinkError.
        System.load(soPath);
    }

    /**
     * Initialize GL environment in native layer.
     *
     * @param context context for Android
     * @param surface surface for render
     * @param renderEnv GL environment
     * @param side side of rendering
     * @return result of initialization
     */
    public static native int init(Context context, Surface surface, int renderEnv, int side);

    /**
     * Prepares the swapchain with the given pose and perspectives.
     *
     * @param texIndex texture index of swapchain
     */
    public static native void prepareSwapchain(Pose renderPose, float[] leftPerspective, float[] rightPerspective,
        int texIndex);

    /**
     * Prepares the next frame for rendering.
     */
    public static native void prepareFrame();

    /**
     * Submits up the rendered frame.
     */
    public static native void submitFrame();

    /**
     * Whether multiview rendering is supported.
     * @return whether multiview rendering is supported or not
     */
    public static native boolean supportMultiview();

    /**
     * Gets the pose of external handle.
     *
     * @param pose coordinate description of external handle
     */
    public static native void getHandlePose(Pose pose);

    /**
     * Gets the event produced by the handle.
     *
     * @param event handle event
     */
    public static native void pollHandleEvent(HandleEvent event);

    /**
     * Reset handle.
     *
     * @param resetType reset type of handle
     */
    public static native void resetHandle(int resetType);

    /**
     * Reset helmet.
     *
     */
    public static native void resetHelmet();

    /**
     * Processes pending SDK events.
     *
     * @return result
     */
    public static native int processSdkEvents();

    /**
     * Return handle is alive or not.
     *
     * @return whether handle is alive or not
     */
    public static native boolean isHandleAlive();

    /**
     * Release resource in specific index of swapchain.
     *
     * @param texIndex texture index of swapchain
     */
    public static native void releaseSwapchain(int texIndex);

    /**
     * Native quit.
     *
     * @return whether exit current environment or not
     */
    public static native boolean exitNativeEnv();

    /**
     * Exit app or not.
     *
     * @param exit whether exit app or not
     */
    public static native void requestExit(boolean exit);

    /**
     * Jump to the VR launcher.
     */
    public static native void jumpVrLauncher();
}
