/*
 * Turns handle events into slide callbacks: the recorder queues touch points in the shared
 * publisher, which emits them to the drawer reported by HandleController when that drawer is a
 * TouchSlideListener.
 */
package app.core.input.slide

import app.core.ServiceLocator
import app.core.input.handler.EventHandler
import app.handle.listener.HandleController
import app.render.drawer.GlDrawer
import com.huawei.vrbase.HandleEvent

class TouchSlideHandler : EventHandler() {
    private val publisher = TouchSlidePublisher()
    private val recorder = TouchSlideRecorder(publisher)

    init {
        ServiceLocator.get(HandleController::class.java)?.addListener(StateConsumer(this))
    }

    internal fun handleState(drawer: GlDrawer?) {
        if (drawer is TouchSlideListener) {
            recorder.enabled = true
            publisher.setListener(drawer)
        } else {
            recorder.enabled = false
            publisher.setListener(null)
        }
    }

    override fun handle(event: HandleEvent): Int {
        // Stepping before recording means each event publishes from points queued by earlier
        // events.
        publisher.step()
        recorder.handleEvent(event)
        return -1
    }
}
