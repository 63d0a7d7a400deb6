/*
 * Button that cycles the scale of the panel it is bound to, and shows a different icon once that
 * panel reaches the top level. It registers itself with CollisionManager on construction and
 * unregisters in release. Clicks go through ClickController to onClick, which asks ScreenManager
 * to scale and then reports the panel's rotation and level.
 */
package app.screen.control

import com.huawei.vrvirtualscreen.R
import android.content.Context
import android.graphics.Bitmap
import app.collision.CollisionManager
import app.log.BitmapUtil
import app.log.ClickController
import app.panel.state.Screen
import app.render.drawer.DrawerDefaults
import app.render.drawer.StatefulColorDrawer
import app.report.event.AngleLevelStatusEvent
import app.scale.ScaleTable
import app.vr.screen.ScreenManager

class ScaleButton(private val context: Context)
    : StatefulColorDrawer("ScaleButton", DrawerDefaults.defaultQuad, null) {

    private lateinit var normalIcon: Bitmap
    private lateinit var maxIcon: Bitmap
    private var panel: Screen? = null

    init {
        // Icons must load before setBitmap, since both are lateinit and reading them earlier
        // throws.
        loadIcons()
        setBitmap(normalIcon)
        setColors(DrawerDefaults.lightGray, DrawerDefaults.blue, DrawerDefaults.overlayColor)
        setClickController(ClickController(ClickCallbackListener(::onClick)))

        CollisionManager.getInstance().addCollidable(this)
    }

    private fun loadIcons() {
        normalIcon = BitmapUtil.loadBitmap(
            context,
            R.mipmap.icon_scale
        )
        maxIcon = BitmapUtil.loadBitmap(
            context,
            R.mipmap.icon_scale_max
        )
    }

    /**
     * The event is reported only when a panel is set and has a scale state, and its values are
     * read after the scale call.
     */
    private fun onClick() {
        ScreenManager.getInstance().scaleScreen(panel)
        val screen = panel
        if (screen != null) {
            val scaleState = screen.scaleState
            if (scaleState != null) {
                AngleLevelStatusEvent(
                    ScreenManager.getInstance().isMainPanel(screen),
                    scaleState.rotation, scaleState.level
                ).report()
            }
        }
    }

    fun updateIcon() {
        val screen = panel
        if (screen != null) {
            val scaleState = screen.scaleState
            if (scaleState != null) {
                // Compares with the last index of smallScales: with four entries, level 3 or
                // higher shows maxIcon.
                if (scaleState.level >= ScaleTable.smallScales.size - 1) {
                    setBitmap(maxIcon)
                } else {
                    setBitmap(normalIcon)
                }
            }
        }
    }

    fun setPanel(panel: Screen) {
        this.panel = panel
        updateIcon()

    }

    override fun release() {
        CollisionManager.getInstance().removeCollidable(this)
        super.release()
    }
}
