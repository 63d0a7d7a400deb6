package app.vr.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import app.core.ServiceLocator;
import app.core.broadcast.BroadcastManager;
import app.inject.InjectListener;
import app.report.manager.ReportManager;
import app.vr.screen.ScreenManager;

import com.huawei.android.os.SystemPropertiesEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class VrScreenStartTest {
    @Test
    public void startsAndRendersTheScene() throws Exception {
        VrScreen screen = new VrScreen();

        assertFalse(screen.activity.isFinishing());
        // The property is true while the screen runs, and the exit sets it back to false.
        assertEquals("true", SystemPropertiesEx.get("hw.vr.virtualmode", ""));
        // Auto-rotation is off (0) while the screen runs.
        assertEquals(0, Settings.System.getInt(screen.activity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION));
        // The screen holds a wake lock from start until exit.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Start registers these services in the locator.
        assertNotNull(ServiceLocator.get(ReportManager.class));
        assertNotNull(ServiceLocator.get(InjectListener.class));
        assertNotNull(ServiceLocator.get(BroadcastManager.class));
        assertNotNull(ScreenManager.getInstance().mainPanel);
    }
}
