package app.panel.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.vr.gl.VrScreen;

import com.huawei.vrbase.HandleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelMoveTest {
    @Test
    public void holdingTheBarMovesThePanelWithTheHandle() {
        VrScreen.returning();
        Screen main = VrScreen.focusMainPanel();
        VrScreen.pointAt(main.controlBar.background);

        // Confirm held on the bar starts the move; releasing it ends the move.
        VrScreen.press(HandleEvent.KEY_CONFIRM);
        VrScreen.waitFor(() -> main.panelMover.moving);
        // the bar's middle, then a little to the left and higher up
        VrScreen.aimAt(0, 1.64f, -4.09f);
        VrScreen.frames(3);
        VrScreen.aimAt(-1f, 2.2f, -4f);
        VrScreen.frames(3);
        VrScreen.press(0);
        VrScreen.waitFor(() -> VrScreen.reported(5));

        assertFalse(main.panelMover.moving);
        // Aiming left and up turns the panel by a yaw between 5 and 90 degrees and raises it.
        assertTrue(main.getYawAngle() > 5 && main.getYawAngle() < 90);
        assertTrue(main.getTranslationOnY() > 0);
        // The final height is recorded for the next move.
        assertEquals(main.getTranslationOnY(), main.panelMover.recordTransY, 0);
    }
}
