/*
 * Queues touch points and replays them, one per step, to the current listener, projected onto one
 * axis. State 0 waits until the recorder arms it with at least four points queued; state 1 sends
 * the next point each step, and once the queue is empty after disarm, reset ends the slide and
 * returns to 0.
 */
package app.core.input.slide

import android.graphics.PointF
import app.log.VrLogger
import java.util.LinkedList
import java.util.Queue

class TouchSlidePublisher {
    private var listener: TouchSlideListener? = null
    private val queue: Queue<PointF> = LinkedList()
    private var anchor: PointF = PointF()
    private var lastSent: PointF = PointF()
    private var horizontal = false
    private var state: Int = 0
    private var pending: Boolean = false

    fun setListener(listener: TouchSlideListener?) {
        if (this.listener != listener) {
            reset()
            this.listener = listener
        }
    }

    fun arm() {
        pending = true
    }

    fun disarm() {
        pending = false
        // The points of a gesture that never started publishing are dropped.
        if (!isPublishing()) {
            queue.clear()
        }
    }

    fun isPublishing() = state == 1

    fun publish(touch: PointF) {
        if (!queue.offer(touch)) {
            VrLogger.warn(TAG, "put publish data $touch failed.")
        }
    }

    fun setHorizontal(horizontal: Boolean) {
        this.horizontal = horizontal
    }

    fun step() {
        when (state) {
            0 -> tryStart()
            1 -> publishNext(false)
            else -> VrLogger.warn(TAG, "handle publish state unknown: $state")
        }
    }

    fun reset() {
        val oldListener = this.listener
        val oldLastSent = this.lastSent
        // The end callback is sent before state is cleared, so only a slide that actually started
        // gets one.
        if (oldListener != null && isPublishing()) {
            oldListener.onSlideEnd(horizontal, toAxisPoint(oldLastSent))
        }
        disarm()
        // disarm keeps the queue while publishing, hence the explicit clear.
        queue.clear()
        lastSent = PointF()
        state = 0
    }

    private fun toAxisPoint(touch: PointF) =
        if (horizontal) {
            PointF(touch.x, anchor.y)
        } else {
            PointF(anchor.x, touch.y)
        }

    private fun publishNext(start: Boolean) {
        val touch = queue.poll()
        val listener = this.listener
        if (listener == null || touch == null) {
            // While armed, an empty queue just waits for more points; once disarmed it ends the
            // slide.
            if (!pending) {
                reset()
            }
        } else if (start) {
            sendStart(listener, touch)
        } else {
            sendMove(listener, touch)
        }
    }

    private fun tryStart() {
        if (pending && queue.size >= 4) {
            state = 1
            publishNext(true)
        }
    }

    private fun sendStart(listener: TouchSlideListener, touch: PointF) {
        // The first point becomes the anchor, the second is dropped and the third is sent, so four
        // queued points leave one for the next step.
        anchor = touch
        if (!queue.remove(queue.peek())) {
            VrLogger.warn(TAG, "remove discard touch occurs error.")
        }
        val point = queue.poll()
        if (point != null) {
            val axisPoint = toAxisPoint(point)
            listener.onSlideMove(horizontal, axisPoint)
            lastSent = axisPoint
        }
    }

    private fun sendMove(listener: TouchSlideListener, touch: PointF) {
        val axisPoint = toAxisPoint(touch)
        // PointF compares coordinates, so movement only across the axis sends nothing.
        if (axisPoint != lastSent) {
            listener.onSlideStart(horizontal, axisPoint)
            lastSent = axisPoint
        }
    }

    companion object {
        private const val TAG = "TouchSlidePublisher"
    }
}
