package app.navbuttons

import com.huawei.vrvirtualscreen.R
import android.content.Context
import app.collision.CollisionManager
import app.log.BitmapUtil
import app.log.ClickController
import app.render.drawer.DrawerDefaults
import app.render.drawer.GroupDrawer
import app.render.drawer.StatefulColorDrawer
import app.render.drawer.TextButton
import app.vr.screen.ScreenManager
import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Vector3

/**
 * Group of the rotation button icon and the caption drawn below it, which is shown only while the
 * button has the focus.
 */
class RotationButton(context: Context) : GroupDrawer() {

    private val button = StatefulColorDrawer("RotationButton", DrawerDefaults.defaultQuad, BitmapUtil.loadBitmap(context, R.raw.rotation))
    private val caption = TextButton("RotationButton", context, R.string.rotate_text)

    init {
        tag = "RotationButton"
        bindListeners()
        initCaption()
    }

    private fun bindListeners() {
        button.setColors(DrawerDefaults.lightGray, DrawerDefaults.blue, DrawerDefaults.overlayColor)
        button.setFocusListener { setCaptionVisible(it) }
        // A click rotates the screen the menu is on, then reports the rotation for the attention
        // panel, if one exists.
        button.setClickController(ClickController { rotateScreen() })
        addChild(button)
        // Registered for hit testing here and removed again in release, so every instance must be
        // released.
        CollisionManager.getInstance().addCollidable(button)
    }

    private fun initCaption() {
        // The caption starts in the button's current state and then follows it through the
        // visibility listener.
        caption.setVisible(button.isFocused)
        addChild(caption)
        val matrix: Matrix4 = Matrix4()
        // Places the caption below the icon in the group's local space.
        matrix.translate(Vector3(0f, -0.30857146f, 0f))
        caption.applyLocalMatrix(matrix.array)
    }

    private fun setCaptionVisible(isVisible: Boolean) {
        caption.setVisible(isVisible)
    }

    override fun release() {
        CollisionManager.getInstance().removeCollidable(button)
        super.release()
    }

    private fun rotateScreen() {
        val manager = MenuManager.getInstance()
        manager.rotateBoundPanel()
        ScreenManager.getInstance().getAttentionPanel().ifPresent(PanelOpener)
    }

    fun refreshCaption() {
        caption.refresh()
    }
}
