package app.navbuttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.panel.state.Screen;
import app.vr.gl.VrScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotationButtonTest {
    @Test
    public void theRotateButtonTurnsThePanelBetweenPortraitAndLandscape() {
        VrScreen.returning();
        Screen main = VrScreen.focusMainPanel();
        // The main panel starts in portrait, narrower than it is tall.
        assertTrue(main.getScaleState().getWidth() < main.getScaleState().getHeight());

        VrScreen.click(VrScreen.faceOf(MenuManager.getInstance().menu.rotationButton));
        // the report is the click's last step
        VrScreen.waitFor(() -> VrScreen.reported(9));
        assertTrue(main.panelData.landscape);
        // One click is a quarter turn: 0 to 90 degrees, with width and height swapped.
        assertEquals(90, main.panelData.rotation);
        assertTrue(main.getScaleState().getWidth() > main.getScaleState().getHeight());
    }
}
