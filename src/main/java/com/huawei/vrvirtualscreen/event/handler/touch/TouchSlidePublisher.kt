package com.huawei.vrvirtualscreen.event.handler.touch

import android.graphics.PointF
import app.log.VrLogger
import java.util.LinkedList
import java.util.Queue

internal class TouchSlidePublisher {
    /**
     * Holds points queued by the recorder. Each handlePublish call consumes one point, or three on
     * the first publish.
     */
    private var mTouchBuffer: Queue<PointF> = LinkedList()
    private var mPublishState: Int = STATE_WAIT
    private var mCurrentHandler: TouchSlideHandler? = null
    private var mFirstPosition = PointF()
    private var mUpPosition = PointF()
    private var mIsHorizontalSlide = false
    private var mIsInSliding = false

    /**
     * Update touch slide handler.
     *
     * @param slideHandler current touch slide handler
     */
    fun setSlideHandler(slideHandler: TouchSlideHandler?) {
        // When the handler changes, any slide in progress is ended with onSlideUp on the old
        // handler before the new one is stored.
        if (mCurrentHandler != slideHandler) {
            stopPublishImmediately()
            mCurrentHandler = slideHandler
        }
    }

    /**
     * Put publish data to queue.
     *
     * @param touch touch data to be published
     */
    fun putPublishData(touch: PointF) {
        val result: Boolean = mTouchBuffer.offer(touch)
        if (!result) {
            VrLogger.warn(TAG, "put publish data $touch failed.")
        }
    }

    /**
     * Update slide direction: true if the direction is horizontal, false if it is vertical
     *
     * @param isHorizontalSlide horizontal slide
     */
    fun setSlideDirection(isHorizontalSlide: Boolean) {
        mIsHorizontalSlide = isHorizontalSlide
    }

    /**
     * Start sliding.
     */
    fun startSliding() {
        mIsInSliding = true
    }

    /**
     * Stop publish.
     */
    fun stopPublish() {
        mIsInSliding = false
        // The points of a gesture that never started publishing are dropped.
        if (!isPublishing()) {
            mTouchBuffer.clear()
        }
    }

    /**
     * Stop immediately.
     */
    private fun stopPublishImmediately() {
        val handler: TouchSlideHandler? = mCurrentHandler
        val upPosition: PointF? = mUpPosition
        // onSlideUp is sent only if publishing has started, so a handler never gets an up without
        // a down. It reuses the last published position.
        if (handler != null && upPosition != null && isPublishing()) {
            handler.onSlideUp(mIsHorizontalSlide, processPublishTouch(upPosition))
        }
        mIsInSliding = false
        mTouchBuffer.clear()
        // Resetting here means a later stop with no new publish repeats a fresh zero point, not a
        // stale one.
        mUpPosition = PointF()
        mPublishState = STATE_WAIT
    }

    /**
     * Handle publish work.
     */
    fun handlePublish() {
        when (mPublishState) {
            STATE_WAIT -> handleInWait()
            STATE_PUBLISHING -> handleInPublishing(false)
            else -> VrLogger.warn(TAG, "handle publish state unknown: $mPublishState")
        }
    }

    /**
     * Get current publish state.
     *
     * @return true if is publishing, false if is waiting
     */
    fun isPublishing(): Boolean {
        return mPublishState == STATE_PUBLISHING
    }

    private fun handleInWait() {
        // Publishing waits until at least PUBLISH_THRESHOLD (4) points are queued, because the
        // first publish consumes three of them.
        if (mIsInSliding && mTouchBuffer.size >= PUBLISH_THRESHOLD) {
            mPublishState = STATE_PUBLISHING
            handleInPublishing(true)
        }
    }

    private fun handleInPublishing(isFirstPublish: Boolean) {
        val touch: PointF? = mTouchBuffer.poll()
        val handler: TouchSlideHandler? = mCurrentHandler
        // An empty queue during an active slide only waits. Once sliding has stopped and the queue
        // is drained, the slide ends with an up.
        if (handler == null || touch == null) {
            if (!mIsInSliding) {
                stopPublishImmediately()
            }
        } else if (isFirstPublish) {
            firstPublish(handler, touch)
        } else {
            normalPublish(handler, touch)
        }
    }

    /**
     * Take the first touch as reference position, drop the following one, then publish the next.
     *
     * @param handler current slide event handler
     * @param point first update touch position
     */
    private fun firstPublish(handler: TouchSlideHandler, point: PointF) {
        // The first point becomes the reference that fixes the locked axis. The second is dropped,
        // and the third is sent as the down. With 4 queued points, one is left for the next move.
        mFirstPosition = point
        val discardTouch: PointF? = mTouchBuffer.peek()
        val removeResult = mTouchBuffer.remove(discardTouch)
        if (removeResult == false) {
            VrLogger.warn(TAG, "remove discard touch occurs error.")
        }
        val nextTouch: PointF? = mTouchBuffer.poll()
        if (nextTouch != null) {
            val publishTouch: PointF = processPublishTouch(nextTouch)
            handler.onSlideDown(mIsHorizontalSlide, publishTouch)
            mUpPosition = publishTouch
        }
    }

    /**
     * Publish touch event.
     *
     * @param handler current slide event handler
     * @param point update touch position
     */
    private fun normalPublish(handler: TouchSlideHandler, point: PointF) {
        val publishTouch: PointF = processPublishTouch(point)
        // A move that gives the same projected point as the last one is not sent. This happens
        // when motion is only along the locked axis.
        if (publishTouch != mUpPosition) {
            handler.onSlideMove(mIsHorizontalSlide, publishTouch)
            mUpPosition = publishTouch
        }
    }

    /**
     * Locks motion to one axis. For a horizontal slide with first point (0.3, 0.5), the touch
     * (0.6, 0.7) is published as (0.6, 0.5).
     */
    private fun processPublishTouch(touch: PointF): PointF {
        return if (mIsHorizontalSlide) {
            PointF(touch.x, mFirstPosition.y)
        } else {
            PointF(mFirstPosition.x, touch.y)
        }
    }

    companion object {
        const val TAG = "TouchSlidePublisher"
        const val STATE_WAIT = 0
        const val STATE_PUBLISHING = 1
        const val PUBLISH_THRESHOLD = 4
    }
}
