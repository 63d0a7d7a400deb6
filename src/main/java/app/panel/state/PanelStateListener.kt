/*
 * Callback for receiving a screen's new ScaleState when it changes.
 */
package app.panel.state

import app.vr.screen.state.ScaleState

/**
 * 提供面板状态更新监听的接口
 */
interface PanelStateListener {

    fun onStateChanged(state: ScaleState)
}
