package app.screen.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import app.display3.SavingManager;
import app.panel.state.Screen;
import app.vr.gl.VrScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaleButtonTest {
    @Test
    public void theScaleButtonStepsThePanelsSizeAndSavesIt() {
        // A returning user's screen, so no guide covers the control bar's scale button.
        VrScreen.returning();
        Screen main = VrScreen.focusMainPanel();
        float width = main.getScaleState().getWidth();

        VrScreen.click(main.controlBar.scaleButton);
        // the report is the click's last step
        VrScreen.waitFor(() -> VrScreen.reported(8));
        assertEquals(1, main.getScaleState().getLevel());
        // One click multiplies the width by 0.9 / 0.8 = 1.125, so a width of 8 becomes 9.
        assertEquals(width * 0.9f / 0.8f, main.getScaleState().getWidth(), 1e-3);
        // The new level is stored as well as applied.
        assertEquals(1, SavingManager.getDisplayScaleLevel(RuntimeEnvironment.getApplication(), true, false, 0));
        Point capture = new Point();
        // The capture display is resized too, not only the drawn panel.
        main.panelData.captureDisplay.virtualDisplay.getDisplay().getRealSize(capture);
        assertEquals(896, capture.x);
    }
}
