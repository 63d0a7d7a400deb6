package app.navbuttons;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.vr.gl.VrScreen;
import app.vr.skybox.SkyBoxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightButtonTest {
    @Test
    public void theLightButtonTurnsTheSkyBoxOffAndOn() {
        VrScreen.returning();
        VrScreen.focusMainPanel();
        LightButton light = MenuManager.getInstance().menu.lightButton;

        VrScreen.click(light.button);
        // the report is the click's last step
        VrScreen.waitFor(() -> VrScreen.reported(6));
        // After the first click the light and the sky box are both off.
        assertFalse(light.lightOn);
        assertFalse(SkyBoxManager.getInstance().skyBox.visible);

        // A second click turns both back on, so the button toggles rather than only turning off.
        VrScreen.click(light.button);
        VrScreen.waitFor(() -> light.lightOn);
        assertTrue(SkyBoxManager.getInstance().skyBox.visible);
    }
}
