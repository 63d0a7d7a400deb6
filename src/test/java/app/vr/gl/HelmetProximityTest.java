package app.vr.gl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import com.huawei.android.vrsystem.IVRSystemServiceManagerEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class HelmetProximityTest {
    @Test
    public void helmetFarReleasesAndNearTakesTheWakeLock() {
        new VrScreen();
        // This is the lock taken at start.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();

        // false is the far reading.
        IVRSystemServiceManagerEx.callback("onProximityChanged", false);
        assertFalse(first.isHeld());

        // Near takes a new lock instead of re-acquiring the released one.
        IVRSystemServiceManagerEx.callback("onProximityChanged", true);
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertNotSame(first, second);
        assertTrue(second.isHeld());
        // a malformed callback changes nothing
        IVRSystemServiceManagerEx.callback("onProximityChanged", "far");
        assertTrue(second.isHeld());
    }
}
