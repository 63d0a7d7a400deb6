package com.huawei.vrvirtualscreen.gldrawer.screen.panel;

import android.content.Context;
import android.view.Display;

import com.huawei.vrvirtualscreen.gldrawer.screen.content.Screen;
import com.huawei.vrvirtualscreen.gldrawer.screen.content.ScreenCanvasInfo;
import com.huawei.vrvirtualscreen.gldrawer.screen.controlbar.ControlBar;
import com.huawei.vrvirtualscreen.utils.VrLog;

import java.util.Optional;

/**
 * 主屏的screen panel factory
 *
 */
public class MainScreenPanelFactory {
    private static final String TAG = "MainScreenPanelFactory";

    /**
     * Appended to every drawer tag this factory creates, so the screen, panel and control bar logs
     * of the main screen share one suffix.
     */
    private static final String TAG_SUFFIX = "_Main";

    /**
     * 创建主屏的screen panel
     *
     * @param context 上下文
     * @param name    名称
     * @return 创建的screen panel
     */
    public Optional<ScreenPanel> createScreenPanel(Context context, String name) {
        // A null context is rejected before anything is built; a null name is passed through to
        // the screen unchanged.
        if (context == null) {
            VrLog.e(TAG, () -> "createScreenPanel with error params!");
            return Optional.empty();
        }
        // 创建屏幕
        Screen screen = createScreen(context, name);

        // 创建Panel
        ScreenPanel panel = new ScreenPanel(TAG_SUFFIX, screen);
        // 创建controlBar
        panel.setControlBar(createControlBar(context, screen.getCanvasInfo()));

        return Optional.of(panel);
    }

    private Screen createScreen(Context context, String name) {
        // The main panel always targets the default display, unlike sub panels, which receive an
        // explicit display id.
        return new Screen(context, true, Display.DEFAULT_DISPLAY, name, TAG_SUFFIX);
    }

    private ControlBar createControlBar(Context context, ScreenCanvasInfo canvasInfo) {
        return new ControlBar(context, canvasInfo, TAG_SUFFIX);
    }
}
