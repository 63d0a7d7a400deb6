package com.huawei.vrvirtualscreen.gldrawer.screen.menu

import android.content.Context

import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Vector3
import com.huawei.vrvirtualscreen.R
import com.huawei.vrvirtualscreen.collision.CollisionManager
import com.huawei.vrvirtualscreen.gldrawer.base.Button
import com.huawei.vrvirtualscreen.gldrawer.base.DrawerConstants
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawerGroup
import com.huawei.vrvirtualscreen.gldrawer.base.Text
import com.huawei.vrvirtualscreen.utils.BitmapLoader
import com.huawei.vrvirtualscreen.utils.ClickRecorder

import java.util.function.Consumer

/**
 * Set the rotation angle.
 */
class RotationButton(context: Context) : GlDrawerGroup() {
    private lateinit var mButton: Button
    private lateinit var mText: Text

    init {
        // Created before mDrawerTag is set, so the button carries the earlier tag while the text
        // uses TAG directly.
        mButton = Button(mDrawerTag,
            DrawerConstants.MENU_BUTTON_INFO, BitmapLoader.getPicture(context, R.drawable.ic_rotation))
        mText = Text(TAG, context, R.string.rotate)
        mDrawerTag = TAG
        initButton()
        initText()
    }

    private fun initButton() {
        mButton.setButtonStateColor(DrawerConstants.BUTTON_NORMAL_STATE_COLOR,
            DrawerConstants.BUTTON_HOVER_STATE_COLOR,
            DrawerConstants.BUTTON_DISABLE_STATE_COLOR)
        mButton.setFocusListener(Consumer<Boolean> { onButtonFocusChanged(it) })
        mButton.clickRecorder = ClickRecorder(
            ClickRecorder.OnClickListener { changeRotationState() })
        addChild(mButton)
        // Must be matched by removeStaticCollision in destroy, or the button stays hittable after
        // removal.
        CollisionManager.getInstance().addStaticCollision(mButton)
    }

    private fun initText() {
        // Starts in step with the button's current focus; later changes come through the focus
        // listener.
        mText.setActive(mButton.isFocus())
        addChild(mText)
        // Moves the label 0.54 units below the button centre so it sits under the icon.
        val textMoveDown = 0.54f
        val matrix = Matrix4().apply { translate(Vector3(0f, -textMoveDown, 0f)) }
        mText.addLocalMatrixChange(matrix.array)
    }

    private fun onButtonFocusChanged(isFocus: Boolean) {
        mText.setActive(isFocus)
    }

    private fun changeRotationState() {
        MenuManager.getInstance().rotateBindPanel()
    }

    override fun destroy() {
        CollisionManager.getInstance().removeStaticCollision(mButton)
        super.destroy()
    }

    /**
     * Refresh Showing Text
     */
    fun updateShowingText() {
        mText.updateString()
    }

    companion object {
        private const val TAG = "RotationButton"
    }
}
