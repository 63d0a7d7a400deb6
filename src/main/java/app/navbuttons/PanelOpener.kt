/*
 * Reports an angle-level event for a screen: whether it is the main panel, plus the rotation and
 * level from its current scale state.
 */
package app.navbuttons

import app.panel.state.Screen
import app.report.event.AngleLevelEvent
import app.vr.screen.ScreenManager
import java.util.function.Consumer

/**
 * 上报Rotate面板打开事件
 *
 */
object PanelOpener : Consumer<Screen> {
    override fun accept(panel: Screen) {
        val state = panel.scaleState
        val event = AngleLevelEvent(
            ScreenManager.getInstance().isMainPanel(panel),
            state.rotation, state.level)
        event.report()
    }
}
