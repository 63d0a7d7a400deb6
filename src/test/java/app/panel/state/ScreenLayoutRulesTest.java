package app.panel.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.display3.SavingManager;
import app.vr.screen.state.ScaleState;
import app.vr.screen.state.ScreenRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ScreenRenderer mainScreen() {
        return new ScreenRenderer(context, true, 0, "HW-VR-Virtual-Screen", "_Main");
    }

    @Test
    public void scaleLevelsCycleThroughThePortraitTableAndAreSaved() {
        ScreenRenderer screen = mainScreen();
        // A new main screen starts at 0.8, the first entry of the portrait table.
        assertEquals(0.8f, screen.scaleHelper.getCurrentScale(), 0);
        float[] scales = {0.9f, 1.0f, 0.8f};
        for (int level = 1; level <= 3; level++) {
            screen.scaleHelper.scale(context, true);
            assertEquals(scales[level - 1], screen.scaleHelper.getCurrentScale(), 0);
            // The saved level is the step count mod 3: levels 1, 2, 0 for scales 0.9, 1.0, 0.8.
            assertEquals(level % 3, SavingManager.getDisplayScaleLevel(context, true, false, -1));
        }
        // A fourth step leaves level 1 saved, which a new screen reads back as 0.9.
        screen.scaleHelper.scale(context, true);
        // a new screen starts at the saved level; the sub screen keeps a level of its own
        assertEquals(0.9f, mainScreen().scaleHelper.getCurrentScale(), 0);
        assertEquals(-1, SavingManager.getDisplayScaleLevel(context, false, false, -1));
    }

    @Test
    public void quarterTurnsSwapThePanelsSidesAndNameTheAngle() {
        ScreenRenderer screen = mainScreen();
        ScaleState portrait = screen.copyScaleState();
        assertFalse(portrait.isHorizontal());
        assertEquals(0, portrait.getRotation());

        screen.rotate90();
        ScaleState landscape = screen.copyScaleState();
        assertTrue(landscape.isHorizontal());
        assertEquals(90, landscape.getRotation());
        // the landscape table starts at 1.0 where the portrait one starts at 0.8
        assertEquals(portrait.getHeight() / 0.8f, landscape.getWidth(), 1e-3);

        screen.rotate90();
        assertEquals(180, screen.copyScaleState().getRotation());
        screen.rotate90();
        assertEquals(270, screen.copyScaleState().getRotation());
    }

    @Test
    public void thePanelMovesUpAndDownOnlyWithinTheRoomLeftByItsHeight() {
        Screen panel = new Screen("_Main", mainScreen());
        PanelMoveController mover = panel.panelMover;
        // Room is half of what 4.2857146 leaves after the panel's height, so the panel moves at
        // most room up or down.
        float room = (4.2857146f - panel.getScaleState().getHeight()) / 2;
        assertTrue(room > 0);

        // An absolute 10 is clamped to +room.
        mover.getMatrixByAbsoluteTranslation(10);
        assertEquals(room, mover.getCurrentTranslationY(), 1e-5);
        // From +room a step of -(2 * room + 1) would end 1 below -room, and it is clamped there.
        mover.getMatrixByRelativeTranslation(-2 * room - 1, false);
        assertEquals(-room, mover.getCurrentTranslationY(), 1e-5);
        // recordTransY still holds +room after this relative move.
        assertEquals(room, mover.recordTransY, 1e-5);

        // the handle may point from 20 to 140 degrees off straight up while it moves a panel
        assertTrue(mover.isAngleInvalid(19.9f));
        // Both ends, 20 and 140, are allowed.
        assertFalse(mover.isAngleInvalid(20f));
        assertFalse(mover.isAngleInvalid(140f));
        assertTrue(mover.isAngleInvalid(140.1f));
    }
}
