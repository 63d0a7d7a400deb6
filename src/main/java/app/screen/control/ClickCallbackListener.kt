/*
 * Adapts a Kotlin lambda to a ClickController listener, calling it on each click.
 */
package app.screen.control

import app.log.ClickController

class ClickCallbackListener(private val callback: () -> Unit) : ClickController.ClickListener {
    override fun onClick() {
        callback()
    }
}
