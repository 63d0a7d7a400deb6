package com.huawei.vrvirtualscreen.event.handler.touch

import android.graphics.PointF
import com.huawei.vrvirtualscreen.event.ControllerEvent
import app.log.VrLogger
import kotlin.math.abs
import kotlin.math.hypot

internal class TouchSlideRecorder(publisher: TouchSlidePublisher) {
    private var mFirstTouch = PointF()
    private var mLastTouch = PointF()
    private var mFirstTouchTime: Long = 0
    private var mIsHorizontalSlide = false
    private var mSlideState = STATE_WAITING
    private var mHasSlideHandler = false
    private var mPublisher: TouchSlidePublisher = publisher

    /**
     * Update current slide handler state.
     *
     * @param hasSlideHandler true if there is a touch slide handler
     */
    fun setSlideHandlerState(hasSlideHandler: Boolean) {
        mHasSlideHandler = hasSlideHandler
    }

    /**
     * New touch event coming.
     *
     * @param event touch event from controller
     */
    fun newTouchEvent(event: ControllerEvent) {
        // Any key state other than touch-only (64) cancels the gesture, including extra buttons
        // held while touching.
        if (event.allKeyStates != 64L) {
            resetToWaiting()
        } else {
            val touch: PointF = event.touch
            // (0, 0) is treated as no touch and skipped. Clamping comes after this check, so a
            // real point is never turned into (0, 0).
            if (!touch.equals(0.0f, 0.0f)) {
                touch.optimize()
                when (mSlideState) {
                    STATE_WAITING -> handleEventInWaiting(touch, event.getAction(64))
                    STATE_RECORDING -> handleEventInRecording(touch)
                    STATE_SLIDING -> handleEventInSliding(touch)
                    else -> VrLogger.error(TAG, "Error state $mSlideState!")
                }
            }
        }
    }

    private fun resetToWaiting() {
        mPublisher.stopPublish()
        mFirstTouchTime = 0L
        mFirstTouch = PointF()
        mLastTouch = PointF()
        mSlideState = STATE_WAITING
    }

    private fun handleEventInWaiting(position: PointF, state: Int) {
        // A gesture starts only on action 1 of key 64 while a slide handler exists. It does not
        // start while the publisher is still busy with the previous slide.
        if (mHasSlideHandler && state == 1) {
            if (position.equals(0.0f, 0.0f)) {
                VrLogger.info(TAG, "first touch error data $position, ignore")
                return
            }
            if (!mPublisher.isPublishing()) {
                VrLogger.info(TAG, "handleEventInWaiting, first touch $position")
                mFirstTouchTime = System.currentTimeMillis()
                mFirstTouch = position.copy()
                mLastTouch = position.copy()
                mPublisher.putPublishData(position.copy())
                mSlideState = STATE_RECORDING
            }
        }
    }

    private fun handleEventInRecording(position: PointF) {
        val currentTime = System.currentTimeMillis()
        // A slide must pass ENTER_SLIDING_DISTANCE within ENTER_SLIDING_TIME ms (200) of the first
        // touch. Otherwise the gesture is dropped back to waiting.
        if (currentTime - mFirstTouchTime > ENTER_SLIDING_TIME) {
            resetToWaiting()
        } else if (!isEventRepeated(position)) {
            mPublisher.putPublishData(position.copy())
            // Example: first (0.3, 0.5), now (0.5, 0.55). The distance is about 0.206, which is
            // above 0.2, so sliding starts. It is horizontal because 0.2 >= 0.05; ties also count
            // as horizontal.
            if (hypot((mFirstTouch.x - position.x).toDouble(), (mFirstTouch.y - position.y).toDouble()).toFloat() > ENTER_SLIDING_DISTANCE) {
                val horizontalDiff = abs(mFirstTouch.x - position.x)
                val verticalDiff = abs(mFirstTouch.y - position.y)
                mIsHorizontalSlide = horizontalDiff >= verticalDiff
                mLastTouch = position.copy()
                mSlideState = STATE_SLIDING
                mPublisher.setSlideDirection(mIsHorizontalSlide)
                mPublisher.startSliding()
            }
        }
    }

    private fun handleEventInSliding(position: PointF) {
        if (!isEventRepeated(position)) {
            mLastTouch = position.copy()
            mPublisher.putPublishData(position.copy())
        }
    }

    private fun PointF.copy(): PointF {
        return PointF(this.x, this.y)
    }

    /**
     * Clamps in place to [0.1, 0.9], which changes the event's own PointF. Stored points are
     * therefore copied.
     */
    private fun PointF.optimize() {
        if (this.x < TOUCH_START_RANGE) {
            this.x = TOUCH_START_RANGE
        } else if (this.x > TOUCH_END_RANGE) {
            this.x = TOUCH_END_RANGE
        }
        if (this.y < TOUCH_START_RANGE) {
            this.y = TOUCH_START_RANGE
        } else if (this.y > TOUCH_END_RANGE) {
            this.y = TOUCH_END_RANGE
        }
    }

    /**
     * Exact equality with the last kept point. During recording, mLastTouch stays at the first
     * touch, so only returns to that point count as repeats.
     */
    private fun isEventRepeated(position: PointF): Boolean {
        return position.x == mLastTouch.x && position.y == mLastTouch.y
    }

    companion object {
        const val TAG = "TouchSlideRecorder"
        /**
         * touch coordinates are clamped into the range [TOUCH_START_RANGE, TOUCH_END_RANGE]
         */
        const val TOUCH_START_RANGE = 0.1f
        const val TOUCH_END_RANGE = 0.9f
        const val STATE_WAITING = 0
        const val STATE_RECORDING = 1
        const val STATE_SLIDING = 2
        const val ENTER_SLIDING_DISTANCE = 0.2f
        const val ENTER_SLIDING_TIME = 200L
    }
}
