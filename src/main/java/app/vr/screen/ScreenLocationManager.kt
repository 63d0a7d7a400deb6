package app.vr.screen

import app.log.VrLogger
import app.panel.state.Screen
import app.scale.PanelController
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan

/**
 * Screen指挥者，负责screen room中的后续设置和依赖管理
 */

class ScreenLocationManager : PanelController {
    companion object {
        private const val TAG = "ScreenManager"
    }

    /**
     * Most layout methods do nothing until both panels are set. resetScreensLocation still
     * recentres main alone.
     */
    private var mainPanel: Screen? = null
    private var subPanel: Screen? = null

    override fun setSubScreen(sub: Screen) {
        subPanel = sub
    }

    override fun setMainScreen(main: Screen) {
        mainPanel = main
    }

    override fun resetSubScreenLocation(isCloseToRight: Boolean) {
        val main = mainPanel
        val sub = subPanel
        if (main == null || sub == null) {
            return
        }
        // Offsets the sub panel one degree from the main one, on the side chosen by isCloseToRight,
        // then forces the pair to be laid out again from the main panel.
        val mainAngle = main.yawAngle
        sub.rotateTo(mainAngle + if (isCloseToRight) -1f else 1f)
        adjustScreenLocations(main, isCallerCore = true, isNeedAttached = true)
        // The height is copied after the yaw is adjusted, so the pair ends level.
        sub.setTranslationOnY(main.translationOnY)
    }

    override fun getAttachAngle(): Float {
        val main = mainPanel
        val sub = subPanel
        var angleDiff: Float? = null
        if (main != null && sub != null) {
            // Smallest separation at which the two panels just touch, from their widths.
            val minAngle = getMinIntervalAngle(main, sub)
            var maxAngle = abs(main.yawAngle - sub.yawAngle)
            // Folds the raw difference into 0..180 so panels across the 0/360 seam compare
            // correctly.
            if (maxAngle > 180f) {
                maxAngle = 360f - maxAngle
            }
            // Negative when the panels overlap; e.g. a minimum of 28.07 and a separation of 20
            // gives -8.07.
            angleDiff = maxAngle - minAngle
            // Gaps under half a degree count as zero to absorb rounding in the angles.
            if (angleDiff > 0f && angleDiff < 0.5f) {
                // 因为角度可能存在偏差,我们允许0.5角度的偏差
                angleDiff = 0f
            }
        }
        // Float.MAX_VALUE when either panel is missing, so the result is never mistaken for a real
        // gap.
        return angleDiff ?: Float.MAX_VALUE
    }

    override fun resetScreensLocation() {
        val main = mainPanel
        if (main != null) {
            val sub = subPanel
            // The side is read before main is reset to angle 0, because the reset changes the
            // comparison.
            val isSubCloseToRight: Boolean? = if (sub != null) isScreenRightToAnother(sub, main) else null
            // Main goes back to yaw 0 and height 0, and sub is then laid out beside it on the side
            // it was on before.
            main.rotateTo(0f)
            main.setTranslationOnY(0f)
            if (isSubCloseToRight != null) {
                resetSubScreenLocation(isSubCloseToRight)
            }
        }
    }

    private fun isScreenRightToAnother(first: Screen, second: Screen): Boolean {
        val a1 = first.yawAngle
        val a2 = second.yawAngle
        // True when second lies within 180 degrees clockwise of first, crossing the seam or not;
        // e.g. first 350, second 10 gives true.
        return (a1 > a2 && a1 - a2 > 180f) || (a1 < a2 && a2-a1 < 180f)
    }

    /**
     * caller names the panel that triggered the change. With isCallerCore true that panel stays
     * fixed and the other moves. With false the caller itself moves.
     */
    override fun adjustScreenLocations(caller: Screen, isCallerCore: Boolean, isNeedAttached: Boolean) {
        val main = mainPanel ?: return
        val sub = subPanel ?: return
        val angleDiff: Float = getAttachAngle()
        // A non-negative gap means the panels do not overlap, so nothing moves unless attaching
        // is requested.
        if (angleDiff >= 0 && !isNeedAttached) {
            return
        }
        // A caller that is neither panel moves nothing and only logs a warning.
        if ((caller == main && isCallerCore) || (caller == sub && !isCallerCore)) {
            // lock main screen, unlock sub
            attachTwoScreens(main, sub, angleDiff)
        } else if ((caller == main && !isCallerCore) || (caller == sub && isCallerCore)) {
            // lock sub screen, unlock main
            attachTwoScreens(sub, main, angleDiff)
        } else {
            VrLogger.warn(TAG, "Unknown caller in adjustScreenLocations()")
        }
    }

    private fun getMinIntervalAngle(main: Screen, sub: Screen): Float {
        val mainWidth: Float = main.scaleState.width
        val subWidth: Float = sub.scaleState.width
        // Each panel's half-width over a distance of 4 gives its half-angle; e.g. two scale-2
        // panels give 2 * atan(0.25) ≈ 28.07 degrees.
        val maxAngle =
            ((atan(((mainWidth / 2) / 4.0f).toDouble())).toFloat() + (atan(
                ((subWidth / 2) / 4.0f).toDouble()
            )).toFloat()) / PI * 180
        return maxAngle.toFloat()
    }

    /**
     * Only the second argument is rotated, and the first stays where it is. The move equals the
     * gap, with its sign flipped when the mover lies on the other side.
     */
    private fun attachTwoScreens(main: Screen, sub: Screen, angleDiff: Float) {
        VrLogger.info(TAG, "attachTwoScreens, move non-core screen ${abs(angleDiff)}")
        // The moving panel goes along the direction found by isScreenRightToAnother, so a positive
        // gap pulls it toward the fixed one.
        if(isScreenRightToAnother(sub,main)) {
            sub.rotateBy(angleDiff)
        } else {
            sub.rotateBy(-angleDiff)
        }
    }


}
