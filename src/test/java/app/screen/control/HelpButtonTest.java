package app.screen.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.panel.state.Screen;
import app.vr.gl.VrScreen;

import com.huawei.vrvirtualscreen.userguide.view.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class HelpButtonTest {
    @Test
    public void theHelpButtonOpensTheGuideOnThePanelsDisplay() {
        VrScreen.returning();
        Screen main = VrScreen.focusMainPanel();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Clearing first lets waitForStart find the guide that this click starts.
        application.clearNextStartedActivities();

        VrScreen.click(main.controlBar.helpButton);
        Intent guide = VrScreen.waitForStart(UserGuideActivity.class);
        VrScreen.waitFor(() -> VrScreen.reported(10));
        // target_display carries the panel's display id; the -1 default shows up only when the
        // extra is missing.
        assertEquals(main.getDisplayId(), guide.getIntExtra("target_display", -1));
    }
}
