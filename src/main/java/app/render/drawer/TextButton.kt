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
class TextButton(tag : String, context : Context, stateId : Int) : StatefulColorDrawer(tag, RectInfo() , null)
{
	private var context = context
	private var stateLevel : Int = stateId
	private var textLabel : String? = null
	private var panels : RectInfo = RectInfo()
	private var icon : Bitmap? = null

	private var savedLevel : Int = 0
	private var savedTextLabel : String? = null
	private var savedIcon : Bitmap? = null
	private var savedPanels : RectInfo = RectInfo()

	private fun saveState()
	{
		savedLevel = stateLevel
		savedTextLabel = textLabel
		savedIcon = icon
		savedPanels = panels

	}
	/**
	 * Swaps current and saved state rather than copying, so two calls in a row return to where
	 * they began.
	 */
	private fun restoreState()
	{
		var savedLevel = this.stateLevel
		var savedTextLabel = this.textLabel
		var savedIcon = this.icon
		var savedPanels = this.panels
		this.stateLevel = this.savedLevel
		this.textLabel = this.savedTextLabel
		this.icon = this.savedIcon
		this.panels = this.savedPanels
		this.savedLevel = savedLevel
		this.savedTextLabel = savedTextLabel
		this.savedIcon = savedIcon
		this.savedPanels = savedPanels

		this.setBitmap(icon)
		this.updateRect(this.panels)
	}

	fun refresh()
	{
		this.setTextResource(this.stateLevel)
	}

	fun changeTextTo(stateId: Int, textLabel : String)
	{
		saveState()

		this.stateLevel = stateId
		this.textLabel = textLabel

		val newBitmap = BitmapUtil.createTextBitmap(textLabel)
		icon = newBitmap
		buildPanels(newBitmap)

		this.setBitmap(icon)
		this.updateRect(this.panels)
	}

	fun setTextResource(stateId: Int)
	{
		var text = context.getString(stateId)
		// Does nothing when the resolved text already matches the current label; a label equal to
		// the saved one is restored rather than rebuilt.
		if(text != null && this.textLabel != text)
		{
			if(this.savedTextLabel == text)
			{
				restoreState()
			}
			else
			{

				changeTextTo(stateId, text)
			}
		}
	}

	private fun buildPanels(bitmap: Bitmap)
	{
		// Half-width keeps the bitmap's aspect ratio at a fixed quad height; a 200x50 bitmap gives
		// 200 * 0.13714287 / 50 / 2 ≈ 0.274, against a half-height of 0.06857143.
		var w = bitmap.width * 0.13714287f / bitmap.height / 2.0f
		val h = 0.06857143f

		// Small positive depth for the text quad.
		val z = 0.0001f
		val neg_h = -h
		val neg_w = -w
		panels = RectInfo (
			VectorUtil.Vec3(neg_w, h, z),
			VectorUtil.Vec3(w, h, z),
			VectorUtil.Vec3(neg_w, neg_h, z),
			VectorUtil.Vec3(w, neg_h, z)
		)
	}

	init
	{
		this.setVisible(true)
		this.setColor(DrawerDefaults.white)
		this.setTextResource(stateId)
	}
}
