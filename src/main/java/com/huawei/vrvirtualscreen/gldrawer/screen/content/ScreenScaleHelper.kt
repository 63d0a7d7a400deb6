package com.huawei.vrvirtualscreen.gldrawer.screen.content

import android.content.Context

import com.huawei.vrbase.data.Matrix4
import com.huawei.vrvirtualscreen.gldrawer.screen.open.ScreenDataUtils
import com.huawei.vrvirtualscreen.manager.SavingManager
import com.huawei.vrvirtualscreen.utils.VrLog

/**
 * The helper used to zoom screen.
 *
 * Including init scale parameter, state converse, and zoom strategy
 *
 *
**/
class ScreenScaleHelper(private val mScreen: Screen, private val mTag: String) {
    /**
     * the index of scaling levels(horizontal).
     */
    private var mHorizontalScaleLevel: Int = 0

    /**
     * the index of scaling levels(vertical).
     */
    private var mPortraitScaleLevel: Int = 0

    private var mIsCanvasHorizontal: Boolean = false

    fun initScale(context: Context, isMain: Boolean) {
        // Saved levels default to 0 and are used directly as indexes, so they have to stay inside
        // the current ratio tables.
        mHorizontalScaleLevel = SavingManager.getDisplayScaleLevel(context, isMain, true, 0)
        mPortraitScaleLevel = SavingManager.getDisplayScaleLevel(context, isMain, false, 0)

        if (mIsCanvasHorizontal) {
            val savedHorizontalScale = ScreenDataUtils.horizontalScaleRatios[mHorizontalScaleLevel].toFloat()
            // Scales from 1.0, so this assumes no earlier scale has been applied to the local
            // matrix.
            scale(1.0f, savedHorizontalScale)
        } else {
            val savePortraitScale = ScreenDataUtils.portraitScaleRatios[mPortraitScaleLevel].toFloat()
            scale(1.0f, savePortraitScale)
        }
    }

    private fun scale(oldScale: Float, newScale: Float) {
        VrLog.i(mTag, "scale from $oldScale to $newScale")
        // The local matrix change is relative: it multiplies by new / old, e.g. 1.5 / 1.2 = 1.25,
        // so the old scale passed in must be the one already applied.
        mScreen.updateCaptureByScale(newScale)
        val ratio = newScale / oldScale
        val scaleMatrix = Matrix4()
        // Only x and y are scaled; depth is left unchanged.
        scaleMatrix.scale(ratio, ratio, 1.0f)
        mScreen.addLocalMatrixChange(scaleMatrix.getArray())
    }

    fun executeScale(context: Context, isMain: Boolean) {
        if (mIsCanvasHorizontal) {
            horizontalScale(context, isMain)
        } else {
            portraitScale(context, isMain)
        }
    }

    private fun horizontalScale(context: Context, isMain: Boolean) {
        VrLog.i(mTag, "horizontal scale")
        // Levels cycle through the table, going back to level 0 after the last one.
        var nextScale = mHorizontalScaleLevel + 1
        if (nextScale >= ScreenDataUtils.horizontalScaleRatios.size) {
            nextScale = 0
        }
        scale(ScreenDataUtils.horizontalScaleRatios[mHorizontalScaleLevel].toFloat(), ScreenDataUtils.horizontalScaleRatios[nextScale].toFloat())
        mHorizontalScaleLevel = nextScale
        SavingManager.saveDisplayScaleLevel(context, isMain, true, mHorizontalScaleLevel)
    }

    private fun portraitScale(context: Context, isMain: Boolean) {
        VrLog.i(mTag, "portrait scale")
        var nextScale = mPortraitScaleLevel + 1
        if (nextScale >= ScreenDataUtils.portraitScaleRatios.size) {
            nextScale = 0
        }
        scale(ScreenDataUtils.portraitScaleRatios[mPortraitScaleLevel].toFloat(), ScreenDataUtils.portraitScaleRatios[nextScale].toFloat())
        mPortraitScaleLevel = nextScale
        SavingManager.saveDisplayScaleLevel(context, isMain, false, mPortraitScaleLevel)
    }

    fun updateCanvasOrientation(isCanvasHorizontal: Boolean) {
        if (isCanvasHorizontal != mIsCanvasHorizontal) {
            if (mIsCanvasHorizontal) {
                // When the orientation changes, the scale moves from the old orientation's level
                // to the other orientation's saved level, so each orientation keeps its own zoom.
                scale(ScreenDataUtils.horizontalScaleRatios[mHorizontalScaleLevel].toFloat(), ScreenDataUtils.portraitScaleRatios[mPortraitScaleLevel].toFloat())
            } else {
                scale(ScreenDataUtils.portraitScaleRatios[mPortraitScaleLevel].toFloat(), ScreenDataUtils.horizontalScaleRatios[mHorizontalScaleLevel].toFloat())
            }
            mIsCanvasHorizontal = isCanvasHorizontal
        }
    }

    val currentScaleLevel: Int
        get() = if (mIsCanvasHorizontal) mHorizontalScaleLevel else mPortraitScaleLevel

    val currentScale: Float
        get() = if (mIsCanvasHorizontal) ScreenDataUtils.horizontalScaleRatios[mHorizontalScaleLevel].toFloat() else ScreenDataUtils.portraitScaleRatios[mPortraitScaleLevel].toFloat()

}
