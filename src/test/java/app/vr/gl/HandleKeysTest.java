package app.vr.gl;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import app.vr.screen.ScreenManager;

import com.huawei.vrbase.HandleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.ShadowNativeLib;

@RunWith(RobolectricTestRunner.class)
public class HandleKeysTest {
    @Test
    public void homeAndBackKeysGoToTheFocusedDisplayAndBackHeldExits() {
        VrScreen screen = new VrScreen();
        // Aiming four units ahead brings the main panel under the controller so it turns
        // interactive.
        VrScreen.aimAt(0, 0, -4);
        VrScreen.waitFor(() -> ScreenManager.getInstance().mainPanel.interactive);

        tap(HandleEvent.KEY_HOME);
        tap(HandleEvent.KEY_BACK);
        // Each tap injects a down and an up, so two taps give four events: index 0 is home's down
        // and index 2 is back's down.
        VrScreen.waitFor(() -> keys().size() >= 4);
        assertEquals(KeyEvent.KEYCODE_HOME, keys().get(0).getKeyCode());
        assertEquals(KeyEvent.KEYCODE_BACK, keys().get(2).getKeyCode());

        // home held recentres: the controller and the helmet are reset
        VrScreen.press(HandleEvent.KEY_HOME);
        // A w of 1 is the identity orientation, which the recentre leaves behind.
        VrScreen.waitFor(() -> ShadowNativeLib.handlePose().getOrientation().getW() == 1f);
        // Releasing first makes the back hold below a fresh press.
        VrScreen.press(0);
        VrScreen.frames(2);

        VrScreen.press(HandleEvent.KEY_BACK);
        VrScreen.waitFor(ShadowNativeLib::exitRequested);
        VrScreen.waitFor(screen.activity::isFinishing);
    }


    /**
     * Two frames after each edge let the render loop see the press and the release separately.
     */
    private static void tap(int key) {
        VrScreen.press(key);
        VrScreen.frames(2);
        VrScreen.press(0);
        VrScreen.frames(2);
    }

    private static List<KeyEvent> keys() {
        return PointAndClickTest.injected(KeyEvent.class);
    }
}
