package app.vr.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.InputEvent;
import android.view.MotionEvent;

import app.navbuttons.MenuManager;
import app.panel.state.Screen;
import app.vr.screen.ScreenManager;

import com.huawei.android.hardware.input.InputManagerEx;
import com.huawei.vrbase.HandleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PointAndClickTest {
    @Test
    public void pointingAtThePanelFocusesItAndAClickTouchesItsDisplay() {
        VrScreen.returning();
        Screen main = VrScreen.focusMainPanel();
        assertSame(main, ScreenManager.getInstance().getAttentionPanel().get());

        VrScreen.press(HandleEvent.KEY_CONFIRM);
        // Three frames between press and release let the down go out before the up.
        VrScreen.frames(3);
        VrScreen.press(0);
        VrScreen.waitFor(() -> touches().stream().anyMatch(touch -> touch.getAction() == MotionEvent.ACTION_UP));
        List<MotionEvent> touches = touches();
        assertEquals(MotionEvent.ACTION_DOWN, touches.get(0).getAction());
        assertEquals(MotionEvent.ACTION_UP, touches.get(touches.size() - 1).getAction());
        // Clicks on the main panel reach display 0.
        assertEquals(0, touches.get(0).getDisplayId());
        // the middle of the panel is the middle of display 0 (320 x 470 here)
        assertEquals(160, touches.get(0).getX(), 2);
        assertEquals(235, touches.get(0).getY(), 2);

        // focus lost twice and back within the second: the panel keeps its attention
        ScreenManager manager = ScreenManager.getInstance();
        // Two scheduled releases and one hijack happen before either release is due.
        manager.scheduleAttentionRelease();
        manager.scheduleAttentionRelease();
        manager.hijackAttention(main);
        // 1500 ms runs past the one-second release delay, so a release that still fired would
        // show.
        long later = System.currentTimeMillis() + 1500;
        VrScreen.waitFor(() -> System.currentTimeMillis() > later);
        assertSame(main, manager.getAttentionPanel().orElse(null));

        // pointing at the sky lets the menu and the control bar go a second later
        VrScreen.aimAt(0, 10, -4);
        VrScreen.waitFor(() -> !main.interactive && MenuManager.getInstance().boundPanel == null);
        assertFalse(ScreenManager.getInstance().getAttentionPanel().isPresent());
    }

    private static List<MotionEvent> touches() {
        return injected(MotionEvent.class);
    }

    /**
     * Injected events of one kind, in injection order. HandleKeysTest reads keys through this too.
     */
    static <T extends InputEvent> List<T> injected(Class<T> type) {
        return InputManagerEx.INJECTED.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }
}
