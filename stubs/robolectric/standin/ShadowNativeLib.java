/*
 * Stand-in for the native VR renderer and hand controller behind com.huawei.vrbase.NativeLib
 * (libxr_renderer.so), as a Robolectric shadow: one view, frames ready until an exit is requested,
 * no multiview, nothing loaded. The controller's pose and its key events are set by whoever plays
 * the device (setHandlePose, queueHandleEvent) and handed over frame by frame.
 */
package standin;

import android.content.Context;
import android.view.Surface;

import com.huawei.vrbase.HandleEvent;
import com.huawei.vrbase.NativeLib;
import com.huawei.vrbase.data.Pose;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(NativeLib.class)
public class ShadowNativeLib {
    private static final Queue<HandleEvent> EVENTS = new ConcurrentLinkedQueue<>();
    private static final AtomicInteger FRAMES = new AtomicInteger();
    private static volatile Pose handlePose = new Pose();
    private static volatile HandleEvent keys = new HandleEvent();
    private static volatile boolean exitRequested;
    private static volatile boolean exitToLauncher;

    /** The controller now points this way. */
    public static void setHandlePose(Pose pose) {
        handlePose = pose;
    }

    /** The controller's key and touch state from the next frame on. */
    public static void queueHandleEvent(HandleEvent event) {
        EVENTS.add(event);
    }

    public static Pose handlePose() {
        return handlePose;
    }

    public static int framesSubmitted() {
        return FRAMES.get();
    }

    public static boolean exitRequested() {
        return exitRequested;
    }

    @Resetter
    public static void reset() {
        EVENTS.clear();
        FRAMES.set(0);
        handlePose = new Pose();
        keys = new HandleEvent();
        exitRequested = false;
        exitToLauncher = false;
    }

    @Implementation
    protected static void loadSo(Context context) {
    }

    @Implementation
    protected static int init(Context context, Surface surface, int renderEnv, int side) {
        exitRequested = false;
        return 1;
    }

    @Implementation
    protected static void prepareSwapchain(Pose renderPose, float[] leftPerspective, float[] rightPerspective,
            int texIndex) {
    }

    @Implementation
    protected static void prepareFrame() {
    }

    @Implementation
    protected static void submitFrame() {
        FRAMES.incrementAndGet();
    }

    @Implementation
    protected static boolean supportMultiview() {
        return false;
    }

    @Implementation
    protected static void getHandlePose(Pose pose) {
        Pose current = handlePose;
        pose.setPosition(current.getPosition().getX(), current.getPosition().getY(), current.getPosition().getZ());
        pose.setOrientation(current.getOrientation().getX(), current.getOrientation().getY(),
                current.getOrientation().getZ(), current.getOrientation().getW());
    }

    /** Hands over the next queued state; with none queued the keys stay as they were. */
    @Implementation
    protected static void pollHandleEvent(HandleEvent event) {
        HandleEvent next = EVENTS.poll();
        if (next != null) {
            keys = next;
        }
        event.mKeyStates = keys.mKeyStates;
        event.mTouchValue.set(keys.mTouchValue);
    }

    @Implementation
    protected static void resetHandle(int resetType) {
        handlePose = new Pose();
    }

    @Implementation
    protected static void resetHelmet() {
    }

    @Implementation
    protected static int processSdkEvents() {
        return exitRequested ? NativeLib.FRAME_PREPARE_RESULT_QUIT : NativeLib.FRAME_PREPARE_RESULT_READY;
    }

    @Implementation
    protected static boolean isHandleAlive() {
        return true;
    }

    @Implementation
    protected static void releaseSwapchain(int texIndex) {
    }

    /** Whether the launchers are to be started again, as the exit request asked. */
    @Implementation
    protected static boolean exitNativeEnv() {
        return exitToLauncher;
    }

    @Implementation
    protected static void requestExit(boolean exit) {
        exitToLauncher = exit;
        exitRequested = true;
    }

    @Implementation
    protected static void jumpVrLauncher() {
    }
}
