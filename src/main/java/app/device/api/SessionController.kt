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
     * stop session
     */
    fun stopSession()

    /**
     * set session state
     */
    fun setSessionState(state: Int)
}
