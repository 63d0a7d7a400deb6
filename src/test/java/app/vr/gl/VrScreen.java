package app.vr.gl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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
