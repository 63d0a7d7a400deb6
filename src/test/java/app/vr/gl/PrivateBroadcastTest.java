package app.vr.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.display2.AppDisplayManager;
import app.display3.BooleanStateHolder;

import com.huawei.vrvirtualscreen.appdisplay.AppDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PrivateBroadcastTest {
    private static final String PERMISSION = "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST";

    @Test
    public void launcherErrorRetriesTheAppListAndGuideQuitClearsTheFlag() {
        VrScreen screen = new VrScreen();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // The broadcasts below carry this permission, so the receiver only gets them once the test
        // holds it.
        application.grantPermissions(PERMISSION);
        assertTrue(AppDisplayManager.getInstance().createVirtualDisplay(screen.activity));
        VrScreen.waitFor(() -> AppDisplayManager.getInstance().getVirtualDisplay().isPresent());
        int display = AppDisplayManager.getInstance().getVirtualDisplay().get().getDisplayId();
        // Earlier starts are dropped, so only starts after the error are searched.
        application.clearNextStartedActivities();

        screen.activity.sendBroadcast(new Intent("action_virtual_launcher_error"), PERMISSION);
        Intent started = VrScreen.waitForStart(AppDisplayActivity.class);
        // The retried app list is aimed at the same virtual display.
        assertEquals(display, started.getIntExtra("target_display", -1));

        // The flag is set first, so its clearing can be observed.
        BooleanStateHolder.Companion.getInstance().setEnabled(true);
        screen.activity.sendBroadcast(new Intent("action_user_guide_destroy"), PERMISSION);
        VrScreen.waitFor(() -> !BooleanStateHolder.Companion.getInstance().isEnabled());
        assertFalse(BooleanStateHolder.Companion.getInstance().isEnabled());
    }
}
