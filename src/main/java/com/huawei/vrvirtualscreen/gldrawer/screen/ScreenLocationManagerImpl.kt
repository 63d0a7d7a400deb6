package com.huawei.vrvirtualscreen.gldrawer.screen

import com.huawei.vrvirtualscreen.gldrawer.screen.open.ScreenLocationManager
import com.huawei.vrvirtualscreen.gldrawer.screen.panel.ScreenPanel
import com.huawei.vrvirtualscreen.utils.VrLog

/**
 * Screen location manager. The manager knows all the info of the two screens, use them to adjust two screen's relative location.
 *
 */
class ScreenLocationManagerImpl : ScreenLocationManager {
    private var mMainScreen: ScreenPanel? = null
    private var mSubScreen: ScreenPanel? = null

    override fun setMainScreen(main: ScreenPanel) {
        mMainScreen = main
    }

    override fun setSubScreen(sub: ScreenPanel) {
        mSubScreen = sub
    }

    override fun resetSubScreenLocation(isCloseToRight: Boolean) {
        val mainScreen = mMainScreen
        val subScreen = mSubScreen
        if (mainScreen != null && subScreen != null) {
            val adjustAngle = if (isCloseToRight) CLOSE_TO_RIGHT_ANGLE else CLOSE_TO_LEFT_ANGLE
            // Starts the sub screen one degree off the main screen on the requested side, then
            // attaches it with a forced adjustment.
            subScreen.rotateTo(mainScreen.rotateAngle + adjustAngle)
            adjustScreenLocations(mainScreen, true, true)
            subScreen.translationOnY = mainScreen.translationOnY
        }
    }

    override fun resetScreensLocation() {
        val mainScreen = mMainScreen
        if (mainScreen != null) {
            val subScreen = mSubScreen
            // Which side the sub screen is on must be read before the main screen is rotated back
            // to zero, or the side would be lost.
            val isSubCloseToRight = subScreen?.let { isScreenRightToAnother(it, mainScreen) }
            mainScreen.rotateTo(0.0f)
            mainScreen.translationOnY = 0.0f
            if (isSubCloseToRight != null) {
                resetSubScreenLocation(isSubCloseToRight)
            }
        }
    }

    /**
     * Adjust screen locations. Used for immobilizing two screens, or calling reset location.
     *
     * @param caller        The caller.
     * @param isCallerCore  is caller core-screen or not.
     * @param isNeedAttached    need attach or not.
     */
    override fun adjustScreenLocations(caller: ScreenPanel, isCallerCore: Boolean, isNeedAttached: Boolean) {
        val mainScreen = mMainScreen
        val subScreen = mSubScreen
        if (mainScreen == null || subScreen == null) {
            return
        }
        val attachAngleInterval = getAttachAngle()
        // A negative interval means the screens overlap and are always corrected; otherwise they
        // move only when attaching is requested.
        if (attachAngleInterval < 0 || isNeedAttached) {
            // The core screen stays fixed and the other one moves; the caller and the core flag
            // together choose which screen is core.
            if (caller == mainScreen && isCallerCore) {
                attachTwoScreens(mainScreen, subScreen, attachAngleInterval)
            } else if (caller == subScreen && !isCallerCore) {
                attachTwoScreens(mainScreen, subScreen, attachAngleInterval)
            } else if (caller == mainScreen && !isCallerCore) {
                attachTwoScreens(subScreen, mainScreen, attachAngleInterval)
            } else if (caller == subScreen && isCallerCore) {
                attachTwoScreens(subScreen, mainScreen, attachAngleInterval)
            } else {
                VrLog.w(TAG, "Unknown caller in adjustScreenLocations()")
            }
        }
    }

    /**
     * Returns Float.MAX_VALUE when either screen is missing, so no caller ever treats that case as
     * overlapping.
     */
    override fun getAttachAngle(): Float {
        val mainScreen = mMainScreen
        val subScreen = mSubScreen
        val attachAngleInterval = if (mainScreen != null && subScreen != null) {
            val minIntervalAngle = getMinIntervalAngle(mainScreen, subScreen)
            var realInterval = Math.abs(mainScreen.rotateAngle - subScreen.rotateAngle)
            // Takes the shorter way round the circle, so 350 degrees apart is treated as 10.
            if (realInterval > HALF_CIRCLE_DEGREE) {
                realInterval = 360 - realInterval
            }
            val moveAngle = realInterval - minIntervalAngle
            // Gaps smaller than 0.5 degrees count as touching and give 0, so nearly attached
            // screens are not moved.
            if (0 < moveAngle && moveAngle < IGNORE_SCREEN_INTERVAL) {
                0f
            } else {
                moveAngle
            }
        } else {
            null
        }

        return if (attachAngleInterval == null) {
            Float.MAX_VALUE
        } else {
            attachAngleInterval
        }
    }

    private fun getMinIntervalAngle(mainScreen: ScreenPanel, subScreen: ScreenPanel): Float {
        val mainScreenWidth = mainScreen.screenCanvasInfo.width
        val subScreenWidth = subScreen.screenCanvasInfo.width

        // Each half-width is seen from a distance of 7 units; a width of 14 gives atan(1), which
        // is 45 degrees.
        val radian1 = Math.atan((mainScreenWidth / 2 / 7).toDouble()).toFloat()
        val radian2 = Math.atan((subScreenWidth / 2 / 7).toDouble()).toFloat()

        return ((radian1 + radian2) / Math.PI * HALF_CIRCLE_DEGREE).toFloat()
    }

    private fun attachTwoScreens(core: ScreenPanel, nonCore: ScreenPanel, interval: Float) {
        VrLog.i(TAG, "attachTwoScreens, move non-core screen " + Math.abs(interval))
        // A positive interval pulls the non-core screen towards the core screen from either side,
        // and a negative one pushes it away.
        if (isScreenRightToAnother(nonCore, core)) {
            nonCore.addRotate(interval)
        } else {
            nonCore.addRotate(-interval)
        }
    }

    private fun isScreenRightToAnother(one: ScreenPanel, another: ScreenPanel): Boolean {
        // Compares angles across the 0/360 wrap: a larger angle counts as right only when it lies
        // more than 180 degrees ahead.
        return one.rotateAngle > another.rotateAngle && one.rotateAngle - another.rotateAngle > HALF_CIRCLE_DEGREE
                || one.rotateAngle < another.rotateAngle && another.rotateAngle - one.rotateAngle < HALF_CIRCLE_DEGREE
    }

    companion object {
        private const val TAG = "ScreenManager"

        private const val IGNORE_SCREEN_INTERVAL = 0.5f

        private const val CLOSE_TO_LEFT_ANGLE = 1.0f
        private const val CLOSE_TO_RIGHT_ANGLE = -1.0f
        private const val HALF_CIRCLE_DEGREE = 180f
    }
}
