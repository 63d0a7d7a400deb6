/*
 * Keeps a scale level for each orientation of one screen and steps the current level through
 * ScaleTable in a cycle. Each change is applied to the ScreenRenderer both as an absolute scale
 * and as a relative local matrix. init must run first: it loads both saved levels and applies the
 * current one, and before it runs, scale and updateOrientation only log and return. The large
 * table serves horizontal and the small table portrait. Switching orientation keeps each level, so
 * a level returns when its orientation comes back.
 */
package app.vr.screen.state

import android.content.Context
import app.display3.SavingManager
import app.log.VrLogger
import app.scale.ScaleTable
import com.huawei.vrbase.data.Matrix4

/*
屏幕缩放辅助
 */
class ScaleHelper(val mScreen : ScreenRenderer, val mTag : String)
{
    /**
     * Set only at the end of init; the getters below still return values while it is false,
     * logging an error.
     */
    private var initialized = false
    /// 是否正处于横屏
    private var horizontal = false
    ///  横屏状态下的比例等级
    private var horizontalLevel = 0
    ///  竖屏状态下的比例等级
    private var portraitLevel = 0

    fun isInitialized(): Boolean {
        return initialized
    }

    fun init(context: Context, isMainScreen: Boolean, isHorizontal: Boolean) {
        // Missing saved levels default to 0, the first table entry.
        horizontalLevel = SavingManager.getDisplayScaleLevel(context, isMainScreen, true, 0)
        portraitLevel = SavingManager.getDisplayScaleLevel(context, isMainScreen, false, 0)
        VrLogger.info(
            mTag, "init scale, horizontal save level is " + horizontalLevel + ',' +
            " portrait save level is " + portraitLevel + ',' + " current canvas is " + (if (isHorizontal) "horizontal." else "portrait.")
        )
        this.horizontal = isHorizontal

        if (horizontal) {
            // Starts from 1.0 because the local matrix is taken to carry no scale yet, so the
            // ratio equals the table value.
            applyScale(1.0f, ScaleTable.largeScales[horizontalLevel])
        } else {
            applyScale(1.0f, ScaleTable.smallScales[portraitLevel])
        }

        initialized = true
    }

    private fun scaleHorizontal(context: Context, isMainScreen: Boolean) {
        VrLogger.info(mTag,"horizontal scale")
        // Wraps to 0 after the last entry, so repeated calls cycle through the sizes.
        var nextHorizontal = horizontalLevel + 1
        if (nextHorizontal >= ScaleTable.largeScales.size) {
            nextHorizontal = 0
        }
        val curLarge = ScaleTable.largeScales[horizontalLevel]
        val nextLarge = ScaleTable.largeScales[nextHorizontal]
        applyScale(curLarge, nextLarge)
        horizontalLevel = nextHorizontal
        // Each step is saved, split by main or sub screen and orientation, so init can read the
        // last level back.
        SavingManager.saveDisplayScaleLevel(
            context, isMainScreen, true,
            horizontalLevel
        )
    }

    private fun scalePortrait(context: Context, isMainScreen: Boolean) {
        VrLogger.info(mTag, "portrait scale")
        var nextPortrait = portraitLevel + 1
        if (nextPortrait >= ScaleTable.smallScales.size) {
            nextPortrait = 0
        }
        val curSmall = ScaleTable.smallScales[portraitLevel]
        val nextSmall = ScaleTable.smallScales[nextPortrait]
        applyScale(curSmall, nextSmall)
        portraitLevel = nextPortrait
        SavingManager.saveDisplayScaleLevel(
            context, isMainScreen, false,
            portraitLevel
        )
    }

    val currentLevel: Int
        get() {
            if (!this.initialized) {
                VrLogger.error(mTag, "scale helper not init when get current scale level!")
            }
            return if (horizontal) horizontalLevel else portraitLevel
        }

    private fun applyScale(prevScale: Float, nextScale: Float) {
        VrLogger.info(
            mTag, "scale from " + prevScale + " to " + nextScale
        )
        mScreen.setScale(nextScale)

        // The matrix receives only the ratio, so prevScale must be the scale already applied:
        // going from 1.2 to 1.5 multiplies x and y by 1.25 and leaves z at 1.
        val scale = nextScale / prevScale
        val matrix = Matrix4()
        matrix.scale(scale, scale, 1f)
        mScreen.applyLocalMatrix(matrix.array)
    }


    /**
     * Which table steps depends on the orientation recorded by init or updateOrientation.
     */
    fun scale(context: Context, isMainScreen: Boolean) {
        if (!this.initialized) {
            VrLogger.error(mTag, "scale helper not init when execute scale!")
            return
        }
        if (horizontal) {
            scaleHorizontal(context, isMainScreen)
        } else {
            scalePortrait(context, isMainScreen)
        }
    }

    fun updateOrientation(isHorizontal: Boolean) {
        if (!this.initialized) {
            VrLogger.error(mTag, "scale helper not init when update orientation!")
            return
        }
        if (isHorizontal != horizontal) {
            VrLogger.info(
                mTag, "scale helper update orientation to " +
                        (if (isHorizontal) "horizontal." else "portrait.")
            )
            if (horizontal) {
                // Converts from the outgoing orientation's scale to the incoming one's, using each
                // orientation's stored level, before the flag flips.
                applyScale(ScaleTable.largeScales[horizontalLevel], ScaleTable.smallScales[portraitLevel])
            } else {
                applyScale(ScaleTable.smallScales[portraitLevel], ScaleTable.largeScales[horizontalLevel])
            }
            horizontal = isHorizontal
        }
    }

    val currentScale: Float
        get() {
            if (!this.initialized) {
                VrLogger.error(mTag, "scale helper not init when get current scale!")
            }
            return if (horizontal) ScaleTable.largeScales[horizontalLevel] else ScaleTable.smallScales[portraitLevel]
        }
}
