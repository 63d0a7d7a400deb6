package app.scale

import app.panel.state.Screen

interface PanelController {

    fun resetScreensLocation()

    fun resetSubScreenLocation(isCloseToRight: Boolean)

    fun setSubScreen(panel: Screen)

    /**
     * The caller and isCallerCore choose which screen stays in place; isNeedAttached moves the
     * other one even when the two do not overlap.
     */
    fun adjustScreenLocations(caller: Screen, isCallerCore: Boolean, isNeedAttached: Boolean)

    fun getAttachAngle(): Float

    fun setMainScreen(panel: Screen)
}
