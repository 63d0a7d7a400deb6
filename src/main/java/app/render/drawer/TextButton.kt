/*
 * Draws a text label as a bitmap on a quad sized to the text, and keeps one previous label, bitmap
 * and quad. Switching back and forth between two texts swaps these in place instead of rebuilding
 * them. setTextResource resolves the string, then either restores the saved state or calls
 * changeTextTo, which saves the current state before building new ones.
 */
package app.render.drawer

import android.content.Context
import android.graphics.Bitmap
import app.collision.RectInfo
import app.log.BitmapUtil
import app.log.VectorUtil

/*
单纯显示文字按钮
功能说明：
同时可以缓存（最多）两个按钮，用于处理切换
*/
class TextButton(tag : String, context : Context, textId : Int) : StatefulColorDrawer(tag, RectInfo() , null)
{
	private var context = context
	private var textId : Int = textId
	private var textLabel : String? = null
	private var rect : RectInfo = RectInfo()
	private var icon : Bitmap? = null

	private var savedTextId : Int = 0
	private var savedTextLabel : String? = null
	private var savedIcon : Bitmap? = null
	private var savedRect : RectInfo = RectInfo()

	private fun saveState()
	{
		savedTextId = textId
		savedTextLabel = textLabel
		savedIcon = icon
		savedRect = rect

	}
	/**
	 * Swaps the current and saved fields rather than copying them, so a second call goes back
	 * again; the bitmap and quad are then pushed to the drawer.
	 */
	private fun restoreState()
	{
		var savedTextId = this.textId
		var savedTextLabel = this.textLabel
		var savedIcon = this.icon
		var savedRect = this.rect
		this.textId = this.savedTextId
		this.textLabel = this.savedTextLabel
		this.icon = this.savedIcon
		this.rect = this.savedRect
		this.savedTextId = savedTextId
		this.savedTextLabel = savedTextLabel
		this.savedIcon = savedIcon
		this.savedRect = savedRect

		this.setBitmap(icon)
		this.updateRect(this.rect)
	}

	fun refresh()
	{
		this.setTextResource(this.textId)
	}

	fun changeTextTo(textId: Int, textLabel : String)
	{
		saveState()

		this.textId = textId
		this.textLabel = textLabel

		val newBitmap = BitmapUtil.createTextBitmap(textLabel)
		icon = newBitmap
		buildRect(newBitmap)

		this.setBitmap(icon)
		this.updateRect(this.rect)
	}

	fun setTextResource(textId: Int)
	{
		var text = context.getString(textId)
		// Nothing happens when the string equals the label already shown, so repeated calls never
		// rebuild the bitmap.
		if(text != null && this.textLabel != text)
		{
			if(this.savedTextLabel == text)
			{
				restoreState()
			}
			else
			{

				changeTextTo(textId, text)
			}
		}
	}

	private fun buildRect(bitmap: Bitmap)
	{
		// Half width is the half height 0.06857143 times width/height, since 0.13714287 is twice
		// it; a 200x50 bitmap gives about 0.274.
		var w = bitmap.width * 0.13714287f / bitmap.height / 2.0f
		val h = 0.06857143f

		val z = 0.0001f
		val neg_h = -h
		val neg_w = -w
		rect = RectInfo (
			VectorUtil.Vec3(neg_w, h, z),
			VectorUtil.Vec3(w, h, z),
			VectorUtil.Vec3(neg_w, neg_h, z),
			VectorUtil.Vec3(w, neg_h, z)
		)
	}

	/**
	 * Runs after the field initializers above, so context and textId are set before
	 * setTextResource reads them.
	 */
	init
	{
		this.setVisible(true)
		this.setColor(DrawerDefaults.white)
		this.setTextResource(textId)
	}
}
