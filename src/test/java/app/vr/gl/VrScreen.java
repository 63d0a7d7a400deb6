package app.vr.gl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.huawei.vrbase.HandleEvent;
import com.huawei.vrbase.data.Pose;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ShadowNativeLib;
import start.Device;

/** The VR screen started on the VR display of a set-up phone, as the VR launcher starts it. */
final class VrScreen {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    VrScreen() {
        int display = Device.setUp(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(),
                ActivityOptions.makeBasic().setLaunchDisplayId(display).toBundle()).setup();
        activity = controller.get();
        Device.showSurfaces(activity);
        waitFor(() -> ShadowNativeLib.framesSubmitted() > 0);
    }

    /** Turns the controller, which sits at the handle's offset, to point at a place in the scene. */
    static void aimAt(float x, float y, float z) {
        float dx = x - 0.9f;
        float dy = y + 2.8f;
        float dz = z;
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        dx /= length;
        dy /= length;
        dz /= length;
        // rotation from (0, 0, -1) to the direction: axis (0,0,-1) x d, angle acos(-dz)
        float ax = dy;
        float ay = -dx;
        float axisLength = (float) Math.sqrt(ax * ax + ay * ay);
        float half = (float) Math.acos(-dz) / 2;
        float s = axisLength == 0 ? 0 : (float) Math.sin(half) / axisLength;
        Pose pose = new Pose();
        pose.setOrientation(ax * s, ay * s, 0, (float) Math.cos(half));
        ShadowNativeLib.setHandlePose(pose);
    }

    /** The controller's keys from the next frame on; the masks are HandleEvent's KEY_ bits. */
    static void press(int keys) {
        HandleEvent event = new HandleEvent();
        event.mKeyStates = keys;
        ShadowNativeLib.queueHandleEvent(event);
    }

    /** Lets the render loop draw this many more frames. */
    static void frames(int count) {
        int target = ShadowNativeLib.framesSubmitted() + count;
        waitFor(() -> ShadowNativeLib.framesSubmitted() >= target);
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // the device's clock moves on with the real one
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
