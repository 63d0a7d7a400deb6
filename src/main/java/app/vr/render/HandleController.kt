/*
 * Adapts native handle input for the renderer: prepare builds an input dispatcher with a fixed
 * chain of handlers and creates the handle facade that receives orientation updates. The facade is
 * also registered in the service locator as a forwarding HandleManager, so the scene drawer can
 * find it later. After prepare, updatePose turns each pose into a matrix for the facade, and
 * dispatchEvent hands events to the dispatcher and returns its integer result.
 */
package app.vr.render

import android.content.Context
import app.core.ServiceLocator
import app.core.input.InputDispatcher
import app.core.input.handler.BackEventHandler
import app.core.input.handler.HomeEventHandler
import app.core.input.handler.KeyComboHandler
import app.core.input.slide.TouchSlideHandler
import app.device.api.HandleCallback
import app.display3.FeatureManager
import app.handle.ForwardingHandleManager
import app.handle.HandleFacade
import app.handle.listener.HandleManager
import app.handle.listener.HandleRotationListener
import app.log.VrLogger
import com.huawei.vrbase.HandleEvent
import com.huawei.vrbase.data.Pose
import com.huawei.vrbase.data.Quaternion

class HandleController internal constructor(private val mContext: Context) : HandleCallback {
    private lateinit var mEventManager: InputDispatcher
    private lateinit var mHandleDataReceiver: HandleRotationListener
    private fun initEvents() {
        mEventManager = InputDispatcher().apply {
            addHandler(HomeEventHandler())
            addHandler(BackEventHandler())
            addHandler(KeyComboHandler(HandleEvent.KEY_CONFIRM))
            addHandler(KeyComboHandler(HandleEvent.KEY_TRIGGER, HandleEvent.KEY_HOME))
            // The touch slide handler joins the chain only when foveation is enabled.
            if (FeatureManager.getInstance().isFoveationEnabled) {
                addHandler(TouchSlideHandler())
            }
        }
    }

    private fun initHandleReceiver() {
        val handleFacade = HandleFacade(mContext)
        // This registration must come before the scene drawer prepares, and Renderer.prepare
        // ensures it by preparing this controller first.
        ServiceLocator.register(HandleManager::class.java, ForwardingHandleManager(handleFacade))
        mHandleDataReceiver = handleFacade
    }

    override fun prepare() {
        initEvents()
        initHandleReceiver()
    }

    override fun updatePose(alive: Boolean, pose: Pose) {
        // An invalid orientation is replaced by the fixed quaternion (0, 0, 0, 1), and the handle
        // is reported as not alive whatever alive says.
        if (!Quaternion.Utils.isDataValid(pose.orientation)) {
            VrLogger.warn("Controller", "invalid handle data $pose.")
            mHandleDataReceiver.onHandleUpdate(false, Quaternion(0.0f, 0.0f, 0.0f, 1.0f).toMatrix4())
        } else {
            mHandleDataReceiver.onHandleUpdate(alive, pose.orientation.toMatrix4())
        }
    }

    override fun dispatchEvent(event: HandleEvent): Int {
        return mEventManager.dispatch(event)
    }

    override fun destroy() {
    }

    companion object
}
