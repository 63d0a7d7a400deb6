package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.huawei.vrlab.HVRActivity;
import com.huawei.vrlab.HVRPlugin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The host's part for the Unity plug-in: starts HVRActivity and calls the plug-in's statics the
 * way a Unity script does, printing what they answer.
 */
public final class UnityHost {
    private UnityHost() {
    }

    public static void main(String[] args) {
        // The exit code is 0 only when Scripts passed; failure details are not printed here.
        System.exit(JUnitCore.runClasses(Scripts.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Scripts {
        @Test
        public void run() throws InterruptedException {
            ShadowLog.stream = System.out;
            Activity activity = Robolectric.buildActivity(HVRActivity.class).setup().get();
            System.out.println("UnityHost: GetLanguage() = " + HVRPlugin.GetLanguage()
                    + ", isLanguageZh() = " + HVRPlugin.isLanguageZh()
                    + ", OpenSafeModeCamera() = " + HVRPlugin.OpenSafeModeCamera());
            // AlertBox runs off the main thread and returns once the dialog is gone, so the main
            // looper is driven here meanwhile.
            Thread alert = new Thread(() -> HVRPlugin.AlertBox(activity, "Hello from Unity"));
            alert.start();
            // the dialog goes away after three seconds of the device's clock
            while (alert.isAlive()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Each pass moves the device 100 ms but waits at most 10 ms, so three seconds take
                // about 30 passes.
                alert.join(10);
            }
            System.out.println("UnityHost: AlertBox shown and dismissed");
        }
    }
}
