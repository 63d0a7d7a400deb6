/*
 * Prepare/destroy pair extended by the device, handle and session controller interfaces.
 */
package app.device.api

interface Lifecycle {
    /**
     * prepare
     */
    fun prepare()

    /**
     * destroy
     */
    fun destroy()
}
