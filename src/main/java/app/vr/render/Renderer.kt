/*
 * Drives each frame of the VR session: drawFrame polls one handle event, runs a pending reset,
 * prepares the native frame, pushes the handle pose, renders every view and then submits. prepare
 * must run first, and it creates the handle controller before the scene drawer so that the
 * HandleManager the controller registers already exists when the drawer builds its scene.
 */
package app.vr.render

import android.content.Context
import app.core.ServiceLocator
import app.device.api.DeviceController
import app.device.api.HandleCallback
import app.device.api.SessionController
import app.display.launcher.TaskScheduler
import app.log.ShaderUtil
import app.log.VrLogger
import app.rotation.api.RotationProvider
import com.huawei.vrbase.HandleEvent
import com.huawei.vrbase.NativeLib
import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Pose
import kotlinx.coroutines.launch

/**
 * 渲染流程控制器
 */
class Renderer(private val mContext: Context) : SessionController {
    private lateinit var mDrawer: DeviceController

    private lateinit var mController: HandleCallback
    private lateinit var mOrientationManager: RotationProvider

    /**
     * Starts true, so the first drawFrame runs startSession once; nothing here sets it back to
     * true.
     */
    private var needsReset = true
    private var viewCount = 0

    private fun renderViews() {
        val pose = PoseToMatrix
        // With a view count of zero, no view is rendered; for each index the native call fills
        // headPose and both projection arrays, which reach the rotation provider and the drawer
        // before that swapchain index is released.
        for (eyeIndex in 0 until viewCount) {
            val headPose = Pose()
            val projection = Matrix4().array
            val projectionHigh = Matrix4().array
            // 生成投影矩阵、观察矩阵
            NativeLib.prepareSwapchain(headPose, projection, projectionHigh, eyeIndex)

            mOrientationManager.updateRotation(headPose.orientation)
            mDrawer.updateMatrices(pose(headPose), Matrix4(projection), Matrix4(projectionHigh))
            NativeLib.releaseSwapchain(eyeIndex)
        }
    }

    private fun pollEvents() {
        val handleEvent = HandleEvent()
        NativeLib.pollHandleEvent(handleEvent)

        val eventId = mController.dispatchEvent(handleEvent)
        mDrawer.onHandlerEvent(eventId)
        // Event id 3 requests app exit and id 1 restarts the session; both run later on the task
        // scheduler's dispatcher rather than inside this frame, and any other id only reaches the
        // drawer above.
        when (eventId) {
            3 -> TaskScheduler.instance.launch(TaskScheduler.instance.dispatcher) {
                VrLogger.info("Renderer", "quit reason: handle event request exit app.")
                NativeLib.requestExit(true)
            }

            1 -> TaskScheduler.instance.launch(TaskScheduler.instance.dispatcher) {
                startSession()
            }
        }
    }

    override fun destroy() {
        mDrawer.destroy()
        mController.destroy()
    }


    private fun updateHandlePose() {
        val pose = Pose()
        // When the handle is not alive, a default Pose is passed with alive set to false.
        if (NativeLib.isHandleAlive()) {
            NativeLib.getHandlePose(pose)
            mController.updatePose(true, pose)
        } else {
            mController.updatePose(false, pose)
        }
    }

    private fun resetIfNeeded() {
        if (needsReset) {
            needsReset = false
            startSession()
        }
    }

    private fun submitFrame() = NativeLib.submitFrame()

    private fun prepareFrame() = NativeLib.prepareFrame()

    override fun prepare() {
        mController = HandleController(mContext)
        mDrawer = SceneDrawerController(mContext)
        // Throws if no RotationProvider has been registered.
        mOrientationManager = ServiceLocator.get(RotationProvider::class.java)!!
        mController.prepare()
        mDrawer.prepare()
    }

    override fun setViewCount(viewCount: Int) {
        VrLogger.info("Renderer", "render view counts set to $viewCount.")
        this.viewCount = viewCount
    }

    override fun drawFrame() {
        ShaderUtil.checkGlError("Renderer", "draw frame begin.")
        pollEvents()
        resetIfNeeded()
        prepareFrame()
        updateHandlePose()
        renderViews()
        submitFrame()
        ShaderUtil.checkGlError("Renderer", "draw frame end.")
    }

    override fun startSession() {
        NativeLib.resetHandle(0)
        NativeLib.resetHelmet()
        mOrientationManager.reset()
        mDrawer.resetScreenLocation()
    }

    companion object
}
