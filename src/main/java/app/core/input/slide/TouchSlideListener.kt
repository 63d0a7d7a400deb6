package app.core.input.slide

import android.graphics.PointF

interface TouchSlideListener {
    /**
     * called for every following touch point of a slide.
     */
    fun onSlideStart(horizontal: Boolean, touch: PointF)

    /**
     * called with the first touch point once a slide starts.
     */
    fun onSlideMove(horizontal: Boolean, touch: PointF)

    /**
     * slide end
     */
    fun onSlideEnd(horizontal: Boolean, touch: PointF)
}
