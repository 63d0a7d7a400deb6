package com.huawei.vrvirtualscreen.gldrawer.base

import android.content.Context
import android.graphics.Bitmap

import com.huawei.vrvirtualscreen.collision.RectInfo
import com.huawei.vrvirtualscreen.utils.BitmapLoader
import com.huawei.vrvirtualscreen.utils.VectorUtil

/**
 * A drawer that shows a string resource as a texture, keeping the previously shown string cached.
 *
 */
class Text
/**
 * The Constructor Function.
 *
 * @param tag       the tag used for debugging.
 * @param context   the context of resources.
 * @param showId    the id used for showing first time.
 */
(tag: String, private val mContext: Context, showId: Int) : TextureDrawer(tag, RectInfo(), null) {

    private var mShowingStringId: Int = showId
    private var mShowingString: String? = null
    private var mShowingBitmap: Bitmap? = null
    private var mShowingInfo = RectInfo()

    private var mCachedString: String? = null
    private var mCachedStringId: Int = 0
    private var mCachedBitmap: Bitmap? = null
    private var mCachedInfo = RectInfo()

    init {
        setTextureIsMipmap(true)
        setBitmapShowColor(DrawerConstants.TEXT_DEFAULT_COLOR)

        updateString(mShowingStringId)
    }

    fun updateString() {
        updateString(mShowingStringId)
    }

    /**
     * Check the string resource is changed or not, if so show new string(from cache or the new one).
     *
     * @param updateId  the string resource id used for checking and showing.
     */
    fun updateString(updateId: Int) {
        val updateStr = mContext.getString(updateId)
        // Only a text that differs from the one shown triggers work, so repeated calls with the
        // same resource never rebuild the bitmap.
        if ((updateStr != null) && (mShowingString != updateStr)) {
            // Switching back to the previously shown text swaps the two slots instead of rendering
            // again, so toggling between two strings costs one bitmap each.
            if (mCachedString == updateStr) {
                showCachedString()
            } else {
                showNewString(updateId, updateStr)
            }
        }
    }

    // Swaps showing and cached slots in full, so the string, id, bitmap and rectangle always stay
    // matched to each other.
    private fun showCachedString() {
        val tempId = mShowingStringId
        val tempString = mShowingString
        val tempBitmap = mShowingBitmap
        val tempInfo = mShowingInfo

        mShowingStringId = mCachedStringId
        mShowingString = mCachedString
        mShowingBitmap = mCachedBitmap
        mShowingInfo = mCachedInfo

        mCachedStringId = tempId
        mCachedString = tempString
        mCachedBitmap = tempBitmap
        mCachedInfo = tempInfo

        setBitmap(mShowingBitmap)
        setNewLocation(mShowingInfo)
    }

    private fun showNewString(newStringId: Int, newString: String) {
        // The current text must be cached before the fields are overwritten, otherwise the swap
        // path would lose it.
        cacheOldString()
        mShowingStringId = newStringId
        mShowingString = newString

        val newBitmap = BitmapLoader.getTextBitmap(newString)
        mShowingBitmap = newBitmap

        updateShowingInfo(newBitmap)

        setBitmap(mShowingBitmap)
        setNewLocation(mShowingInfo)
    }

    private fun cacheOldString() {
        mCachedStringId = mShowingStringId
        mCachedString = mShowingString
        mCachedBitmap = mShowingBitmap
        mCachedInfo = mShowingInfo
    }

    private fun updateShowingInfo(showingBitmap: Bitmap) {
        // Height is fixed at 0.24 and width keeps the bitmap's aspect ratio; a 200x50 bitmap gives
        // 0.24 * 4 = 0.96 wide.
        val textWidth = 0.24f * showingBitmap.width / showingBitmap.height
        // The quad is centred on the origin and sits at z = 0.0001 so it is drawn just in front of
        // the surface behind it.
        mShowingInfo = RectInfo(
                VectorUtil.Point3F(-textWidth / 2, 0.12f, 0.0001f),
                VectorUtil.Point3F(textWidth / 2, 0.12f, 0.0001f),
                VectorUtil.Point3F(-textWidth / 2, -0.12f, 0.0001f),
                VectorUtil.Point3F(textWidth / 2, -0.12f, 0.0001f))
    }
}
