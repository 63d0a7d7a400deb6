package com.huawei.vrvirtualscreen.broadcast.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.display2.AppDisplayManager;
import app.vr.gl.VrScreen;
import app.vr.screen.ScreenManager;

import com.huawei.vrvirtualscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ShadowNativeLib;

@RunWith(RobolectricTestRunner.class)
public class ThermalWarningTest {
    /**
     * Senders need this permission, and the test grants it before warning.
     */
    private static final String PERMISSION = "com.huawei.powergenie.receiverPermission";

    private static void warn(VrScreen screen, String level) {
        screen.activity.sendBroadcast(new Intent("huawei.intent.action.VR_THERMAL_WARNING")
                .putExtra("vr_warning_level", level), PERMISSION);
    }

    private static void waitForToast(int count, String text) {
        // Waiting on an exact count checks each toast in turn.
        VrScreen.waitFor(() -> ShadowToast.shownToastCount() == count);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void warningsShowOnThePanelAndTheHottestEndsTheVrScreenLater() throws InterruptedException {
        VrScreen screen = VrScreen.returning();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        VrScreen.focusMainPanel();

        warn(screen, "11");
        waitForToast(1, screen.activity.getString(R.string.phone_hot_level1));

        // a level that is no known level only logs
        warn(screen, "99");
        VrScreen.frames(5);
        assertEquals(1, ShadowToast.shownToastCount());

        // With a sub screen showing, level 12 uses the sub-screen text.
        assertTrue(AppDisplayManager.getInstance().createVirtualDisplay(screen.activity));
        VrScreen.waitFor(ScreenManager.getInstance()::isSubScreenShowing);
        warn(screen, "12");
        waitForToast(2, screen.activity.getString(R.string.phone_hot_level2_sub));

        warn(screen, "13");
        waitForToast(3, screen.activity.getString(R.string.phone_hot_level3, 30));
        // Twenty-five seconds later no native exit has been requested, yet the activity still
        // finishes in the following wait.
        Thread.sleep(25_000);
        assertFalse(ShadowNativeLib.exitRequested());
        VrScreen.waitFor(screen.activity::isFinishing);
    }
}
