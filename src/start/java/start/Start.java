package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import standin.ShadowNativeLib;

/**
 * Starts one of the app's activities under Robolectric with the stand-ins from stubs/, on a phone
 * set up as {@link Device} says, and prints the app's log: {@code -Dactivity=<class>} names it,
 * {@code -Ddisplay=<id>} picks the display (the VR display by default), {@code -Dseconds=<n>}
 * bounds the run. The run ends when the activity finishes or the time is up.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        // An empty first argument leaves -Dactivity as given on the command line.
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("activity", args[0]);
        }
        // Host runs under JUnit so Robolectric's runner prepares the Android environment; the exit
        // code is 0 only when it passed.
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device's part: one activity started as the system starts it. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            // Log output goes to stdout before setUp logs anything.
            ShadowLog.stream = System.out;
            int vrDisplay = Device.setUp(RuntimeEnvironment.getApplication());
            Class<? extends Activity> type =
                    Class.forName(System.getProperty("activity")).asSubclass(Activity.class);
            // -Ddisplay wins; without it the activity launches on the display setUp added.
            ActivityOptions options = ActivityOptions.makeBasic()
                    .setLaunchDisplayId(Integer.getInteger("display", vrDisplay));
            // The deadline is in wall-clock ms: with the default of 5 seconds it is now plus 5000.
            long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 5);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, new Intent(), options.toBundle()).setup();
            Activity activity = controller.get();
            // Surfaces are created after setup, once the views are in the window.
            Device.showSurfaces(activity);
            // Finishing is checked only between 10 ms steps, so the end can be noticed up to one
            // step late.
            while (!activity.isFinishing() && System.currentTimeMillis() < end) {
                // the device's clock moves on with the real one
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            System.out.println("Start: " + type.getSimpleName()
                    + (activity.isFinishing() ? " finished" : " still running") + ", run ended"
                    + (ShadowNativeLib.framesSubmitted() > 0
                            ? ", " + ShadowNativeLib.framesSubmitted() + " VR frames drawn" : ""));
            // The activity is torn down whether or not it finished, so its pause, stop and destroy
            // code also runs.
            controller.pause().stop().destroy();
        }
    }
}
