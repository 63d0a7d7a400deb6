package com.huawei.vrvirtualscreen.event.handler.touch

import com.huawei.vrvirtualscreen.ManagerPool
import com.huawei.vrvirtualscreen.event.ControllerEvent
import com.huawei.vrvirtualscreen.event.handler.EventHandler
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawer
import com.huawei.vrvirtualscreen.handle.open.HandleManager
import java.util.function.Consumer

internal class TouchEventHandler : EventHandler() {
    private var mPublisher: TouchSlidePublisher = TouchSlidePublisher()
    private var mRecorder: TouchSlideRecorder = TouchSlideRecorder(mPublisher)

    init {
        val manager = ManagerPool.getManager(HandleManager::class.java)
        manager?.registerFocusStateListener(Consumer { focus -> onHandleFocusChanged(focus) })
    }

    /**
     * A focused drawer gets slide events only if it implements TouchSlideHandler. Any other focus,
     * including null, detaches the handler, and the recorder stops starting new slides.
     */
    private fun onHandleFocusChanged(focus: GlDrawer?) {
        if (focus is TouchSlideHandler) {
            mRecorder.setSlideHandlerState(true)
            mPublisher.setSlideHandler(focus)
        } else {
            mRecorder.setSlideHandlerState(false)
            mPublisher.setSlideHandler(null)
        }
    }

    /**
     * The publisher drains points queued by earlier events before this event is recorded, so
     * published output trails input by at least one event. Returning -1 is the same for every
     * event.
     */
    override fun handleEvent(event: ControllerEvent): Int {
        mPublisher.handlePublish()
        mRecorder.newTouchEvent(event)
        return -1
    }
}
