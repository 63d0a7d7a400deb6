package app.scale

import app.panel.state.Screen

interface PanelController {

    fun start()

    fun setEnabled(enabled: Boolean)

    fun attachPanel(panel: Screen)

    /**
     * The aligned and scaled flags give the panel's state when it is attached.
     */
    fun attachPanelWithState(panel: Screen, aligned: Boolean, scaled: Boolean)

    fun getScale(): Float

    fun detachPanel(panel: Screen)
}
