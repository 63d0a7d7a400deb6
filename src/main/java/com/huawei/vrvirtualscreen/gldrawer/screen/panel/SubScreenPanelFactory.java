package com.huawei.vrvirtualscreen.gldrawer.screen.panel;

import android.content.Context;

import com.huawei.vrvirtualscreen.gldrawer.screen.content.Screen;
import com.huawei.vrvirtualscreen.gldrawer.screen.content.ScreenCanvasInfo;
import com.huawei.vrvirtualscreen.gldrawer.screen.controlbar.ControlBar;
import com.huawei.vrvirtualscreen.utils.VrLog;

import java.util.Optional;

/**
 * 用于创建二级panel
 */
public class SubScreenPanelFactory {
    private static final String TAG = "SubScreenPanelFactory";

    /**
     * Suffix shared by sub-screen drawers so their logs are told apart from the main screen's.
     */
    private static final String TAG_SUFFIX = "_Sub";

    /**
     * 创建二级的screen panel
     *
     * @param context         上下文
     * @param targetDisplayId 目标display id
     * @param name            名称
     * @return 创建的screen panel
     */
    public Optional<ScreenPanel> createScreenPanel(Context context, int targetDisplayId, String name) {
        // A null context yields an empty result; callers must check the Optional before use.
        if (context == null) {
            VrLog.e(TAG, () -> "createScreenPanel with error params!");
            return Optional.empty();
        }

        // 创建screen
        Screen screen = createScreen(context, targetDisplayId, name);

        // 创建controlBar
        ControlBar controlBar = createScreenMenu(context, screen.getCanvasInfo());

        // 创建Panel
        ScreenPanel panel = new ScreenPanel(TAG_SUFFIX, screen);
        // 配置ControlBar
        panel.setControlBar(controlBar);

        return Optional.of(panel);
    }

    private Screen createScreen(Context context, int targetDisplayId, String name) {
        // Sub panels are created as non-main screens bound to the given display id.
        return new Screen(context, false, targetDisplayId, name, TAG_SUFFIX);
    }

    private ControlBar createScreenMenu(Context context, ScreenCanvasInfo canvasInfo) {
        return new ControlBar(context, canvasInfo, TAG_SUFFIX);
    }
}
