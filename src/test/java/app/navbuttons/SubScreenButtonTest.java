package app.navbuttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.display2.AppDisplayManager;
import app.panel.state.Screen;
import app.vr.gl.VrScreen;
import app.vr.screen.ScreenManager;

import com.huawei.vrvirtualscreen.appdisplay.AppDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SubScreenButtonTest {
    @Test
    public void theSubScreenButtonOpensAndClosesASecondScreen() {
        VrScreen.returning();
        VrScreen.focusMainPanel();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Earlier starts are cleared so waitForStart sees only the one this click makes.
        application.clearNextStartedActivities();

        VrScreen.click(MenuManager.getInstance().menu.subScreenButton.button);
        VrScreen.waitFor(() -> VrScreen.reported(3));
        Screen sub = ScreenManager.getInstance().subPanel;
        int display = AppDisplayManager.getInstance().getVirtualDisplay().get().getDisplayId();
        // The sub screen shows the app virtual display, and the list activity is started onto that
        // same display.
        assertEquals(display, sub.getDisplayId());
        Intent list = VrScreen.waitForStart(AppDisplayActivity.class);
        assertEquals(display, list.getIntExtra("target_display", -1));
        assertTrue(sub.visible);

        // on the sub screen the same button closes it
        VrScreen.pointAt(sub.panelData);
        // The click waits until the menu is bound to the sub panel, so it goes to that panel's
        // button.
        VrScreen.waitFor(() -> MenuManager.getInstance().boundPanel == sub);
        VrScreen.click(MenuManager.getInstance().menu.subScreenButton.button);
        VrScreen.waitFor(() -> !sub.visible);
        // the display stays, kept for the next opening
        VrScreen.waitFor(() -> AppDisplayManager.getInstance().virtualDisplayDismissed);
        assertTrue(AppDisplayManager.getInstance().getVirtualDisplay().isPresent());
    }
}
