package com.huawei.vrvirtualscreen.gldrawer.screen.controlbar

import android.content.Context
import android.graphics.Bitmap

import com.huawei.vrvirtualscreen.R
import com.huawei.vrvirtualscreen.collision.CollisionManager
import com.huawei.vrvirtualscreen.gldrawer.base.Button
import com.huawei.vrvirtualscreen.gldrawer.base.DrawerConstants
import com.huawei.vrvirtualscreen.gldrawer.screen.ScreenManager
import com.huawei.vrvirtualscreen.gldrawer.screen.open.ScreenDataUtils
import com.huawei.vrvirtualscreen.gldrawer.screen.panel.ScreenPanel
import com.huawei.vrvirtualscreen.utils.BitmapLoader
import com.huawei.vrvirtualscreen.utils.ClickRecorder

/**
 * Scale a floating screen.
 */
class ScaleButton(context: Context) :
    Button(TAG, DrawerConstants.MENU_BUTTON_INFO, null) {
    private lateinit var mBitmapScaleUp: Bitmap
    private lateinit var mBitmapScaleDown: Bitmap
    private var mContext: Context = context
    private var mPanel: ScreenPanel? = null

    init {
        // Both bitmaps must be loaded before setBitmap below; the lateinit fields would throw if
        // read first.
        loadIcon()
        setBitmap(mBitmapScaleUp)
        setButtonStateColor(DrawerConstants.BUTTON_NORMAL_STATE_COLOR,
            DrawerConstants.BUTTON_HOVER_STATE_COLOR,
            DrawerConstants.BUTTON_DISABLE_STATE_COLOR)
        clickRecorder = ClickRecorder(ClickRecorder.OnClickListener { onClick() })
        // Registered for hit testing here and removed in destroy, so each instance must be
        // destroyed to leave the collision set.
        CollisionManager.getInstance().addStaticCollision(this)
    }

    private fun loadIcon() {
        // Get the bitmap.
        mBitmapScaleUp = BitmapLoader.getPicture(mContext, R.drawable.ic_scale_up)
        mBitmapScaleDown = BitmapLoader.getPicture(mContext, R.drawable.ic_scale_down)
    }

    /**
     * A null panel is passed through to scaleScreen as is; binding happens only in setPanel.
     */
    private fun onClick() {
        ScreenManager.getInstance().scaleScreen(mPanel)
    }

    override fun destroy() {
        CollisionManager.getInstance().removeStaticCollision(this)
        super.destroy()
    }

    /**
     * Bind ScreenPanel
     */
    fun setPanel(panel: ScreenPanel) {
        mPanel = panel
        // Syncs the icon with the bound panel's current scale level right away, not only after the
        // next scale.
        updateScaleBitmap()
    }

    /**
     * update icon when ScreenPanel scaled.
     */
    fun updateScaleBitmap() {
        mPanel?.let {
            // With no canvas info the current icon is left unchanged.
            it.getScreenCanvasInfo()?.let {
                val scale = it.scaleLevel
                // At or past the last portrait ratio index the screen is at full scale, so the
                // icon offers scaling down; with four ratios, levels 3 and up show the scale-down
                // icon.
                if (scale >= ScreenDataUtils.portraitScaleRatios.lastIndex) {
                    setBitmap(mBitmapScaleDown)
                } else {
                    setBitmap(mBitmapScaleUp)
                }
            }
        }
    }

    companion object {
        private const val TAG = "ScaleButton"
    }
}
