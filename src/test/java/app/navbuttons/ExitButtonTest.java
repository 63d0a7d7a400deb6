package app.navbuttons;

import static org.junit.Assert.assertTrue;

import app.vr.gl.VrScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowNativeLib;

@RunWith(RobolectricTestRunner.class)
public class ExitButtonTest {
    @Test
    public void theExitButtonEndsTheVrScreen() {
        VrScreen screen = VrScreen.returning();
        VrScreen.focusMainPanel();

        VrScreen.click(VrScreen.faceOf(MenuManager.getInstance().menu.exitButton));
        // Finishing comes after the click is handled, so the test waits; exitRequested shows the
        // native side was asked to exit.
        VrScreen.waitFor(screen.activity::isFinishing);
        assertTrue(ShadowNativeLib.exitRequested());
    }
}
