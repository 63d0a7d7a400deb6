package app.vr.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.vrsystem.IVRSystemServiceManagerEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VrScreenExitTest {
    @Test
    public void exitBroadcastRestoresTheSettingsAndStartsTheLaunchers() {
        VrScreen screen = new VrScreen();

        // sent by another app that holds the exit permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.vr.permission.EXIT");
        // No permission is required of the receiver, only of the sender.
        screen.activity.sendBroadcast(new Intent("action_exit_virtual_app"));
        VrScreen.waitFor(screen.activity::isFinishing);

        // The virtual-mode property goes back to false, where start had set it to true.
        assertEquals("false", SystemPropertiesEx.get("hw.vr.virtualmode", ""));
        // Auto-rotation is back on (1), where start had turned it off (0).
        assertEquals(1, Settings.System.getInt(screen.activity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, -1));
        // The wake lock taken at start is released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // the helmet coming near after the exit no longer reaches the ended screen
        IVRSystemServiceManagerEx.callback("onProximityChanged", true);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // The app display list is told to close.
        assertTrue(application.getBroadcastIntents().stream()
                .anyMatch(intent -> "action_app_destroy".equals(intent.getAction())));
        List<Intent> started = new ArrayList<>();
        VrScreen.waitFor(() -> {
            // Every start is collected, since the home and launcher starts can come in either
            // order and over several turns.
            Intent next = application.getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            // the VR launcher starts in a task of its own
            return started.stream().anyMatch(intent -> intent.hasCategory(Intent.CATEGORY_HOME))
                    && started.stream().anyMatch(intent -> String.valueOf(intent.getComponent()).contains("vrlauncherx")
                            && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        });
    }
}
