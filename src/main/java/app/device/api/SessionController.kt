package app.device.api

/**
 * session controller
 */
interface SessionController : Lifecycle {
    /**
     * start session
     */
    fun startSession()

    /**
     * draw one frame
     */
    fun drawFrame()

    /**
     * set the number of views to render
     */
    fun setViewCount(viewCount: Int)
}
