/*
 * Builds and draws the VR scene graph: a root group holds an inner drawer group and the sky box,
 * and the inner group holds the current handle drawer and the screens root. prepare clears
 * collision data, builds this tree in a fixed order and then initialises GL over the whole tree.
 * After that, updateMatrices draws it for each view, and handle event ids are forwarded down the
 * tree.
 */
package app.vr.render

import android.content.Context
import app.collision.CollisionManager
import app.core.ServiceLocator
import app.device.api.DeviceController
import app.handle.listener.HandleManager
import app.log.VrLogger
import app.render.drawer.GlDrawer
import app.render.drawer.GroupDrawer
import app.vr.skybox.SkyBoxManager
import app.vr.screen.ScreenManager
import com.huawei.vrbase.NativeLib
import com.huawei.vrbase.data.Matrix4

class SceneDrawerController(private val mContext: Context) : DeviceController {
    private lateinit var mDrawerRoot: GroupDrawer
    private lateinit var mRoot: GroupDrawer

    // 天空盒子
    private lateinit var mSkyBox: GlDrawer

    override fun updateMatrices(viewMatrix: Matrix4, projectionMatrix: Matrix4, projectionMatrixHigh: Matrix4) {
        // Without multiview, slot 0 holds projection times view and slot 1 stays an all-zero
        // array; with multiview, slot 0 uses the high projection and slot 1 the normal one.
        val projectionViews = arrayOf(FloatArray(16), FloatArray(16))
        projectionViews[0] = projectionMatrix.times(viewMatrix).array
        if (NativeLib.supportMultiview()) {
            projectionViews[0] = projectionMatrixHigh.times(viewMatrix).array
            projectionViews[1] = projectionMatrix.times(viewMatrix).array
        }

        mRoot.draw(projectionViews)
    }

    fun renderRoot() {
        mRoot.initGl()
    }

    fun initResources() {
        CollisionManager.getInstance().clear()
    }

    fun setupScene() {
        // The root groups are created first because every later step adds children to them.
        createDrawerRoot()
        createSkyBox()
        attachDrawerContent()
        attachScreens()
        initScreenManager()
    }

    override fun destroy() {
        mRoot.release()
    }

    private fun attachDrawerContent() {
        val controller = ServiceLocator.get(HandleManager::class.java)
        // If no HandleManager is registered, the handle drawer is left out without any log.
        controller?.let { mDrawerRoot.addChild(it.current) }
    }


    private fun initScreenManager() {
        ScreenManager.getInstance().createMenu(mContext)
    }

    private fun createDrawerRoot() {
        val sceneRoot = GroupDrawer()
        sceneRoot.tag = "SceneDrawerRoot"
        mDrawerRoot = sceneRoot
        val root = GroupDrawer()
        root.tag = "SceneRoot"
        root.addChild(mDrawerRoot)
        mRoot = root
    }

    private fun attachScreens() {
        val screenManager = ScreenManager.getInstance()
        // A failed main screen creation is only logged; the screens root is still attached below.
        if (!screenManager.createMainScreen(mContext)) {
            VrLogger.warn("Drawer", WarningSupplier)
        }

        val screensRoot = screenManager.screensRoot
        // Screens sit at z order 0 among the drawer root's children.
        screensRoot.setZOrder(0)
        mDrawerRoot.addChild(screensRoot)
    }

    private fun createSkyBox() {
        mSkyBox = SkyBoxManager.getInstance().getSkyBox(mContext)
        mRoot.addChild(mSkyBox)
    }

    override fun prepare() {
        initResources()
        setupScene()
        renderRoot()
    }

    override fun onHandlerEvent(eventType: Int) {
        mRoot.onHandlerEvent(eventType)
    }

    override fun resetScreenLocation() {
        ScreenManager.getInstance().resetScreenLocation()
    }

    companion object
}
