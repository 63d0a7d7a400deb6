package app.vr.gl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import app.collision.Collidable;
import app.collision.CollisionManager;
import app.display3.SavingManager;
import app.collision.RectInfo;
import app.log.VectorUtil;
import app.log.VectorUtil.Vec3;
import app.navbuttons.MenuManager;
import app.panel.state.Screen;
import app.render.drawer.GlDrawer;
import app.render.drawer.GroupDrawer;
import app.vr.screen.ScreenManager;

import com.huawei.vrbase.HandleEvent;
import com.huawei.vrbase.data.Pose;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ShadowNativeLib;
import start.Device;

/** The VR screen started on the VR display of a set-up phone, as the VR launcher starts it. */
public final class VrScreen {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public VrScreen() {
        // setUp returns the VR display id, the display the VR launcher starts the screen on.
        int display = Device.setUp(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(),
                ActivityOptions.makeBasic().setLaunchDisplayId(display).toBundle()).setup();
        activity = controller.get();
        // Frames only start once surfaces exist. The first submitted frame means the scene is up.
        Device.showSurfaces(activity);
        waitFor(() -> ShadowNativeLib.framesSubmitted() > 0);
    }

    /** Turns the controller, which sits at the handle's offset, to point at a place in the scene. */
    public static void aimAt(float x, float y, float z) {
        // The handle sits at (0.9, -2.8, 0), so the direction is measured from there.
        float dx = x - 0.9f;
        float dy = y + 2.8f;
        float dz = z;
        // A target at the handle itself gives length 0, which makes every component NaN.
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        dx /= length;
        dy /= length;
        dz /= length;
        // rotation from (0, 0, -1) to the direction: axis (0,0,-1) x d, angle acos(-dz)
        float ax = dy;
        float ay = -dx;
        float axisLength = (float) Math.sqrt(ax * ax + ay * ay);
        float half = (float) Math.acos(-dz) / 2;
        // Aiming at (0.9, -2.8, -4) gives d = (0, 0, -1) and an axis of length 0. s = 0 then
        // yields the identity (0, 0, 0, 1).
        float s = axisLength == 0 ? 0 : (float) Math.sin(half) / axisLength;
        Pose pose = new Pose();
        // Quaternion (x, y, z, w) = (unit axis * sin(half), cos(half)). Dividing by axisLength
        // inside s normalises the axis.
        pose.setOrientation(ax * s, ay * s, 0, (float) Math.cos(half));
        ShadowNativeLib.setHandlePose(pose);
    }

    /** The controller's keys from the next frame on; the masks are HandleEvent's KEY_ bits. */
    public static void press(int keys) {
        HandleEvent event = new HandleEvent();
        // The mask replaces the held keys rather than adding to them, so press(0) releases
        // everything.
        event.mKeyStates = keys;
        ShadowNativeLib.queueHandleEvent(event);
    }

    /** Lets the render loop draw this many more frames. */
    public static void frames(int count) {
        // The count is relative to the frames already submitted.
        int target = ShadowNativeLib.framesSubmitted() + count;
        waitFor(() -> ShadowNativeLib.framesSubmitted() >= target);
    }

    /** Points at the panel's middle (four units ahead, under the screens' three degrees of tilt) until the panel has attention, its menu and its control bar. */
    public static Screen focusMainPanel() {
        Screen main = ScreenManager.getInstance().mainPanel;
        // sin 3° ≈ 0.052, so the target is about (0, -0.209, -3.995).
        aimAt(0, -4 * (float) Math.sin(Math.toRadians(3)), -4 * (float) Math.cos(Math.toRadians(3)));
        waitFor(() -> main.interactive && main.controlBar.visible && MenuManager.getInstance().boundPanel == main);
        return main;
    }

    /** Points at the middle of something that can be hit, following it as it moves, until it has the handle's focus. */
    public static void pointAt(Collidable target) {
        // The middle is recomputed on every turn, so a moving target keeps being followed.
        waitFor(() -> {
            RectInfo rect = target.get();
            Vec3 middle = VectorUtil.add(VectorUtil.add(rect.getLeftUp(), rect.getRightUp()),
                    VectorUtil.add(rect.getLeftDown(), rect.getRightDown()));
            // This averages the four corners.
            VectorUtil.scale(middle, 0.25f);
            aimAt(middle.getX(), middle.getY(), middle.getZ());
            // The target must be a GlDrawer, or this cast throws ClassCastException.
            return ((GlDrawer) target).isFocused();
        });
    }

    /** Points at the target and presses and releases the confirm key. */
    public static void click(Collidable target) {
        pointAt(target);
        press(HandleEvent.KEY_CONFIRM);
        // Two frames let the press be seen before the release.
        frames(2);
        press(0);
    }

    /** The part of a group that the handle can hit: a button's face. */
    public static Collidable faceOf(GroupDrawer group) {
        // The first child registered with the collision manager is chosen, and none at all fails
        // the test.
        for (GlDrawer child : group.children) {
            if (CollisionManager.getInstance().colliders.contains(child)) {
                return (Collidable) child;
            }
        }
        throw new AssertionError("nothing to hit in " + group.getTag());
    }

    /** Waits for the start of an activity of this class, passing over other started activities. */
    public static Intent waitForStart(Class<?> type) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda hand the match back.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Each call takes one started activity off the queue, so non-matching starts are
            // consumed and lost.
            Intent next = application.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && type.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** A USB device of this vendor and product, as a USB attach or detach broadcast carries it. */
    public static UsbDevice usbDevice(int vendorId, int productId) {
        // newInstanceOf skips the constructor, so the fields are set directly.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        ReflectionHelpers.setField(device, "mProductId", productId);
        // An empty array gives the device zero configurations instead of an unset field.
        ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[0]);
        return device;
    }

    /** Whether the report of this event went out to the report service. */
    public static boolean reported(int eventId) {
        // Event 8 looks for "report 990953008 ". The trailing space stops longer ids with the same
        // digits from matching.
        String report = "report " + (990953000 + eventId) + " ";
        return ShadowLog.getLogsForTag("HiViewEx").stream().anyMatch(log -> log.msg.startsWith(report));
    }

    /** A returning user's VR screen: the guide has been seen, so nothing covers the panel's controls. */
    public static VrScreen returning() {
        // This is saved before the activity starts, so the activity sees it from its first frame.
        SavingManager.saveUserGuidePlayState(RuntimeEnvironment.getApplication(), true);
        return new VrScreen();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        // The ten seconds are counted on the real clock.
        long end = System.currentTimeMillis() + 10000;
        boolean met = condition.getAsBoolean();
        while (!met && System.currentTimeMillis() < end) {
            // the device's clock moves on with the real one
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            met = condition.getAsBoolean();
        }
        assertTrue("condition not met in time", met);
    }
}
