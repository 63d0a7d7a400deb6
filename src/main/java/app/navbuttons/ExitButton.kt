/*
 * Builds the navigation bar's exit control as a group: a clickable dark-gray square, a smaller
 * toggle icon layered on it, and a caption below that shows on focus. The group is tilted and
 * shifted down, and the button is registered for collision hits. A click schedules a native exit
 * request. Focus changes on the button drive caption visibility and the toggle's color.
 */
package app.navbuttons

import com.huawei.vrvirtualscreen.R
import android.content.Context
import app.collision.CollisionManager
import app.collision.RectInfo
import app.display.launcher.TaskScheduler
import app.log.BitmapUtil
import app.log.ClickController
import app.log.VectorUtil
import app.log.VrLogger
import app.render.drawer.DrawerDefaults
import app.render.drawer.GroupDrawer
import app.render.drawer.StatefulColorDrawer
import app.render.drawer.TextButton
import app.render.drawer.TextureDrawer
import com.huawei.vrbase.NativeLib
import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Vector3
import kotlinx.coroutines.launch

class ExitButton(private val context: Context) : GroupDrawer() {
    companion object {

        // 按钮四角坐标
        val normalBounds = RectInfo(
            VectorUtil.Vec3(-.2057143f, .2057143f, 0f),
            VectorUtil.Vec3(.2057143f, .2057143f, 0f),
            VectorUtil.Vec3(-.2057143f, -.2057143f, 0f),
            VectorUtil.Vec3(.2057143f, -.2057143f, 0f)
        )
        /**
         * The toggle icon is drawn in this smaller square, 0.24 wide against the button's roughly
         * 0.41.
         */
        val smallBounds = RectInfo(
            VectorUtil.Vec3(-.120000005f, .120000005f, 0f),
            VectorUtil.Vec3(.120000005f, .120000005f, 0f),
            VectorUtil.Vec3(-.120000005f, -.120000005f, 0f),
            VectorUtil.Vec3(.120000005f, -.120000005f, 0f)
        )

        /**
         * 导航栏的倾角，绕X轴旋转-20度
         */
        private val tiltMatrix: Matrix4 = Matrix4().rotate(-20f, 1f, 0f, 0f)

        // 向下平移
        private val lowerMatrix: Matrix4 = Matrix4().translate(Vector3(0f, -0.67428577f, 0f))

        /**
         * A tiny Z shift keeps the toggle icon off the button's plane, so the two quads, both
         * built at z 0, do not lie exactly on top of each other.
         */
        private val depthMatrix = Matrix4().translate(Vector3(.0f, .0f, 0.0001f))
        /**
         * Places the caption below the button, whose bottom edge sits at about -0.206.
         */
        private val offsetMatrix = Matrix4().translate(Vector3(.0f, -0.29714286f, .0f))
    }

    private val button = StatefulColorDrawer("ExitButton",
        normalBounds,
        BitmapUtil.loadBitmap(context, R.raw.exit))
    private val toggleButton = TextureDrawer("ExitButton",
        smallBounds,
        BitmapUtil.loadBitmap(context, R.raw.exit_toggle))

    private val caption = TextButton("ExitButton", context, R.string.close_text)

    init {
        tag = "ExitButton"
        applyTransforms()
        setupExitButton()
        setupToggle()
        setupCaption()
    }

    private fun setupExitButton() {
        button.setColors(DrawerDefaults.darkGray, null, null)
        button.setClickController(ClickController { quitApp() })
        button.setFocusListener { refreshState() }
        addChild(button)
        CollisionManager.getInstance().addCollidable(button)
    }

    private fun applyTransforms() {
        applyLocalMatrix(tiltMatrix.array)
        applyLocalMatrix(lowerMatrix.array)
    }

    private fun setupToggle() {
        toggleButton.applyLocalMatrix(depthMatrix.array)
        toggleButton.showColor = DrawerDefaults.lightGray
        addChild(toggleButton)
    }

    private fun setupCaption() {
        caption.applyLocalMatrix(offsetMatrix.array)
        // Visibility comes from the group's own isFocused flag, not from the button's flag.
        caption.setVisible(isFocused)
        addChild(caption)
    }

    /**
     * Runs from the button's focus listener but ignores the flag that listener passes, reading the
     * group's isFocused instead.
     */
    private fun refreshState() {
        caption.setVisible(isFocused)
        // The toggle is blue while focused and light gray otherwise, matching the caption.
        toggleButton.showColor = if (isFocused) DrawerDefaults.blue else DrawerDefaults.lightGray
    }

    /**
     * The exit runs on the TaskScheduler dispatcher, not inside the click callback, and the reason
     * is logged before NativeLib.requestExit is called.
     */
    private fun quitApp() {
        TaskScheduler.launch(TaskScheduler.dispatcher) {
            VrLogger.info(tag, "quit reason: click exit button.")
            NativeLib.requestExit(true)
        }
    }

    /**
     * The button was registered with CollisionManager during setup, so it is removed here before
     * the group releases its children.
     */
    override fun release() {
        CollisionManager.getInstance().removeCollidable(button)
        super.release()
    }

    /**
     * Only the caption text is refreshed; the two icons keep the bitmaps loaded at construction.
     */
    fun refreshCaption() {
        caption.refresh()
    }
}
