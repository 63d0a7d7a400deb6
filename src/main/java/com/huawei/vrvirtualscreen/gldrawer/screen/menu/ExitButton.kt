package com.huawei.vrvirtualscreen.gldrawer.screen.menu

import android.content.Context

import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Vector3
import com.huawei.vrvirtualscreen.GlToJniLib
import com.huawei.vrvirtualscreen.R
import com.huawei.vrvirtualscreen.collision.CollisionManager
import com.huawei.vrvirtualscreen.collision.RectInfo
import com.huawei.vrvirtualscreen.gldrawer.base.Button
import com.huawei.vrvirtualscreen.gldrawer.base.DrawerConstants
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawerGroup
import com.huawei.vrvirtualscreen.gldrawer.base.Text
import com.huawei.vrvirtualscreen.gldrawer.base.TextureDrawer
import com.huawei.vrvirtualscreen.task.open.CoroutineHelper
import com.huawei.vrvirtualscreen.utils.BitmapLoader
import com.huawei.vrvirtualscreen.utils.ClickRecorder
import com.huawei.vrvirtualscreen.utils.VectorUtil
import com.huawei.vrvirtualscreen.utils.VrLog

import java.util.function.Consumer

import kotlinx.coroutines.launch

/**
 * Exit button, tap to exit vr.
 */
class ExitButton(context: Context) : GlDrawerGroup() {
    private lateinit var mBack: Button
    private lateinit var mIcon: TextureDrawer
    private lateinit var mText: Text

    init {
        // These children are built while mDrawerTag still holds the parent's value; the tag is set
        // to TAG only afterwards, so they get the earlier tag.
        mBack = Button(mDrawerTag, BACK_INFO,
            BitmapLoader.getPicture(context, R.drawable.bg_exit))
        mIcon = TextureDrawer(mDrawerTag, BUTTON_INFO,
            BitmapLoader.getPicture(context, R.drawable.ic_exit))
        mText = Text(mDrawerTag, context, R.string.exit)
        mDrawerTag = TAG
        initButton()
        initBack()
        initIcon()
        initText()
    }

    private fun initButton() {
        // The rotation is added before the translation, so the group tilts 20 degrees about the X
        // axis and is moved down by BUTTON_DOWN_DISTANCE.
        addLocalMatrixChange(DEFAULT_ROTATION.array)
        addLocalMatrixChange(BUTTON_LOCATION.array)
    }

    private fun initBack() {
        mBack.setBitmapShowColor(DrawerConstants.BACKGROUND_COLOR)
        mBack.clickRecorder = ClickRecorder(ClickRecorder.OnClickListener { onClick() })
        mBack.setFocusListener(Consumer<Boolean> { onButtonFocusChanged() })
        addChild(mBack)
        // Only the background button takes hits; the icon and text are drawn over it without
        // collision. destroy removes it again.
        CollisionManager.getInstance().addStaticCollision(mBack)
    }

    override fun destroy() {
        CollisionManager.getInstance().removeStaticCollision(mBack)
        super.destroy()
    }

    private fun initIcon() {
        // A small Z offset keeps the icon in front of the background and avoids depth fighting at
        // the same plane.
        mIcon.addLocalMatrixChange(ICON_LOCATION.array)
        mIcon.setBitmapShowColor(DrawerConstants.BUTTON_NORMAL_STATE_COLOR)
        addChild(mIcon)
    }

    private fun initText() {
        mText.addLocalMatrixChange(TEXT_LOCATION.array)
        mText.setActive(isFocus())
        addChild(mText)
    }

    private fun onButtonFocusChanged() {
        // The group's own focus state decides text and icon colour, not the Boolean passed by the
        // listener.
        mText.setActive(isFocus())
        if (isFocus()) {
            mIcon.setBitmapShowColor(DrawerConstants.BUTTON_HOVER_STATE_COLOR)
        } else {
            mIcon.setBitmapShowColor(DrawerConstants.BUTTON_NORMAL_STATE_COLOR)
        }
    }

    private fun onClick() {
        // The quit call runs in a coroutine so the click handler returns without waiting on the
        // native call.
        CoroutineHelper.launch {
            VrLog.i(mDrawerTag, "quit step, BroadcastManager call vr sdk destroy.")
            GlToJniLib.callVrSdkQuit(true)
        }
    }

    /**
     * Refresh Showing Text
     */
    fun updateShowingText() {
        mText.updateString()
    }

    companion object {
        private const val TAG = "ExitButton"

        private const val BACK_EDGE = 0.72F
        private const val BUTTON_EDGE = 0.42F

        private const val PADDING_BUTTON_TO_MENU = 0.46F
        private const val PADDING_TEXT_TO_BUTTON = 0.04F

        private val BACK_INFO = RectInfo(
            VectorUtil.Point3F(-BACK_EDGE / 2, BACK_EDGE / 2, 0F),
            VectorUtil.Point3F(BACK_EDGE / 2, BACK_EDGE / 2, 0F),
            VectorUtil.Point3F(-BACK_EDGE / 2, -BACK_EDGE / 2, 0F),
            VectorUtil.Point3F(BACK_EDGE / 2, -BACK_EDGE / 2, 0F))

        private val BUTTON_INFO = RectInfo(
            VectorUtil.Point3F(-BUTTON_EDGE / 2, BUTTON_EDGE / 2, 0F),
            VectorUtil.Point3F(BUTTON_EDGE / 2, BUTTON_EDGE / 2, 0F),
            VectorUtil.Point3F(-BUTTON_EDGE / 2, -BUTTON_EDGE / 2, 0F),
            VectorUtil.Point3F(BUTTON_EDGE / 2, -BUTTON_EDGE / 2, 0F))

        private val DEFAULT_ROTATION = Matrix4().rotate(-20F, 1F, 0F, 0F)
        /**
         * 0.72 + 0.46 = 1.18 units below the menu origin.
         */
        private const val BUTTON_DOWN_DISTANCE = BACK_EDGE + PADDING_BUTTON_TO_MENU
        private val BUTTON_LOCATION =
            Matrix4().translate(Vector3(0F, -BUTTON_DOWN_DISTANCE, 0F))
        private val ICON_LOCATION = Matrix4().translate(Vector3(0F, 0F, 0.0001F))
        /**
         * Text sits 0.52 below the button centre, under the 0.72 background whose lower edge is at
         * -0.36.
         */
        private const val TEXT_DOWN_DISTANCE = 0.52F
        private val TEXT_LOCATION =
            Matrix4().translate(Vector3(0F, -TEXT_DOWN_DISTANCE, 0F))
    }
}
