/*
 * Decides when touch-pad events form a slide and feeds the accepted points to the publisher. A
 * touch starts a gesture in state 1; moving more than 0.2 from its start within 200 ms makes it a
 * slide in state 2, arming the publisher with the chosen axis, after which each new point is
 * queued.
 */
package app.core.input.slide

import android.graphics.PointF
import app.log.VrLogger
import com.huawei.vrbase.HandleEvent
import kotlin.math.abs
import kotlin.math.hypot

class TouchSlideRecorder(private val publisher: TouchSlidePublisher) {
    /**
     * Checked only when a gesture starts, so turning it off does not stop one already under way.
     */
    var enabled = false
    private var state = 0
    private var horizontal = false
    private var startTime = 0L
    private var startPoint: PointF = PointF()
    private var lastPoint: PointF = PointF()

    fun handleEvent(event: HandleEvent) {
        // Only events where the touch key alone is held count as touching; anything else cancels
        // the gesture.
        if (event.allKeyStates != HandleEvent.KEY_TOUCH.toLong()) {
            reset()
            return
        }
        val touch = event.touchValue
        if (touch.equals(0f, 0f)) return
        // Clamping edits the point in place: x 0.05 becomes 0.1 and 0.95 becomes 0.9.
        clampPoint(touch)
        when (state) {
            // click is true when the event reports KEY_TOUCH as both changed and pressing; such an
            // event never starts a gesture.
            0 -> handleFirstTouch(touch, event.isKeyChanged(HandleEvent.KEY_TOUCH) && event.isPressing(HandleEvent.KEY_TOUCH))
            1 -> onMove(touch)
            2 -> onSustainedMove(touch)
            else -> VrLogger.error(TAG, "Error state $state!")
        }
    }

    private fun handleFirstTouch(touch: PointF, click: Boolean) {
        if (!enabled || click) {
            return
        }
        if (touch.equals(0f, 0f)) {
            VrLogger.info(TAG, "first touch error data $touch, ignore")
            return
        }
        if (publisher.isPublishing()) {
            return
        }
        VrLogger.info(TAG, "handleEventInWaiting, first touch $touch")
        startTime = System.nanoTime() / 1000000
        startPoint = copyPoint(touch)
        lastPoint = copyPoint(touch)
        publisher.publish(copyPoint(touch))
        state = 1
    }

    private fun onMove(touch: PointF) {
        val now = System.nanoTime() / 1000000
        // 超出了时间范围
        if (now - startTime > 200L) {
            // Past the window the gesture and its queued points are dropped; if touching
            // continues, the next event becomes a new first touch.
            reset()
            return
        }
        // 与上一个点相同
        if (isDuplicate(touch)) {
            return
        }
        // Before the threshold lastPoint is still the first touch, so only repeats of that point
        // are skipped.
        publisher.publish(copyPoint(touch))
        // 距离超出阈值
        if (distance(startPoint, touch) > 0.2f) {
            // The larger offset picks the axis, ties going horizontal: start (0.5, 0.5) and touch
            // (0.65, 0.65) give distance 0.21, a horizontal slide.
            horizontal = abs(startPoint.x - touch.x) >= abs(startPoint.y - touch.y)
            lastPoint = copyPoint(touch)
            state = 2
            publisher.setHorizontal(horizontal)
            publisher.arm()
        }
    }

    private fun onSustainedMove(touch: PointF) {
        if (isDuplicate(touch)) {
            return
        }
        lastPoint = copyPoint(touch)
        publisher.publish(copyPoint(touch))
    }

    private fun distance(start: PointF, end: PointF): Float =
        hypot(start.x - end.x, start.y - end.y)

    private fun isDuplicate(touch: PointF): Boolean {
        return touch.x == lastPoint.x && touch.y == lastPoint.y
    }

    private fun reset() {
        publisher.disarm()
        startTime = 0
        startPoint = PointF()
        lastPoint = PointF()
        state = 0
    }

    private fun clampPoint(touch: PointF) {
        if (touch.x < 0.1f) {
            touch.x = 0.1f
        } else if (touch.x > 0.9f) {
            touch.x = 0.9f
        }
        if (touch.y < 0.1f) {
            touch.y = 0.1f
        } else if (touch.y > 0.9f) {
            touch.y = 0.9f
        }
    }

    private fun copyPoint(point: PointF): PointF = PointF(point.x, point.y)

    companion object {
        private const val TAG = "TouchSlideRecorder"
    }
}
