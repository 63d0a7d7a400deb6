/*
 * Runs a full-screen, five-page user guide and leaves navigation to a presenter that it creates
 * with itself as the view. onCreate sets up the window and layout, binds both step panels to this
 * activity's click handler and only then builds the presenter. Next and previous clicks,
 * configuration changes, stop and destroy are all passed to the presenter. The show*Page methods
 * from GuidePageView each rewrite the one shared image, title, content and step controls, so every
 * page must set again whatever an earlier page changed.
 */
package com.huawei.vrvirtualscreen.userguide.view

import android.app.Activity
import android.content.res.Configuration
import android.os.BadParcelableException
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.log.VrLogger
import app.userguide.UserGuidePresenter
import com.huawei.vrvirtualscreen.userguide.presenter.base.UserGuidePresenterInterface
import app.shared.screen.userguide.view.api.GuidePageView
import com.huawei.vrvirtualscreen.R
import java.util.Locale

class UserGuideActivity : Activity(), GuidePageView, View.OnClickListener {
    /**
     * Stays null until the end of onCreate, so every call through it is a safe call and is skipped
     * if no presenter exists yet.
     */
    private var presenter: UserGuidePresenterInterface? = null
    override fun finish() {
        // overridePendingTransition(0, 0) runs right after super.finish() so the activity closes
        // with no exit animation. A BadParcelableException is logged instead of crashing the app.
        try {
            super.finish()
            overridePendingTransition(0, 0)
        } catch (e: BadParcelableException) {
            VrLogger.error(TAG, "finish occurs " + e.message)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // super runs first, so the presenter gets the configuration after the framework has
        // applied it to this activity.
        presenter?.onViewConfigChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VrLogger.info(TAG, "UserGuideActivity onCreate.")
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.user_guide_layout)
        // Runs after setContentView because the panels can only be found in the inflated layout.
        // Called earlier, findViewById returns null and the safe calls would quietly bind nothing.
        bindClickListeners()
        // Created last, so the presenter gets a view whose layout and click handling are already
        // in place.
        presenter = UserGuidePresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        VrLogger.info(TAG, "UserGuideActivity onDestroy.")
        // Destroys the presenter after the activity's own teardown, and only if onCreate got far
        // enough to create it.
        presenter?.destroy()
    }

    override fun onStop() {
        super.onStop()
        VrLogger.info(TAG, "UserGuideActivity onStop.")
        // The presenter moves to the back on onStop, not onPause, so it keeps running while the
        // activity is partly covered.
        presenter?.moveToBack()
    }

    /**
     * The next panel steps the presenter forward and the previous panel steps it back.
     */
    override fun onClick(view: View?) {
        // A null view gives a null id, so it falls to the warning branch like any unknown view.
        when (view?.id) {
            R.id.next_step_panel -> {
                presenter?.clickNext()
            }
            R.id.previous_step_panel -> {
                presenter?.clickPrevious()
            }
            else -> {
                VrLogger.warn(TAG, "wrong view in onClick()")
            }
        }
    }

    override fun showFirstPage() {
        // Fetched with a null theme, replacing whatever image the page shown before had set.
        findViewById<ImageView>(R.id.image_vr_guide)?.background = resources.getDrawable(R.drawable.guide_image_1, null)
        findViewById<TextView>(R.id.vr_guide_title)?.setText(R.string.guid_help_title_for_p40_tethering)
        findViewById<TextView>(R.id.vr_guide_content)?.setText(R.string.vr_guide_content_p40)
        // The first page has no previous step. INVISIBLE rather than GONE keeps the panel's space,
        // so the next panel stays where it is on later pages.
        findViewById<LinearLayout>(R.id.previous_step_panel)?.visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.next_step_panel)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_next_step)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_next_step)?.setText(R.string.text_next_step)
        findViewById<ImageView>(R.id.arrow_next_step)?.visibility = View.VISIBLE
        updateArrowBackgrounds()
    }

    override fun showSecondPage() {
        findViewById<ImageView>(R.id.image_vr_guide)?.background = resources.getDrawable(R.drawable.guide_image_2, null)
        findViewById<TextView>(R.id.vr_guide_title)?.setText(R.string.vr_guide_title_2)
        findViewById<TextView>(R.id.vr_guide_content)?.text =
                String.format(Locale.getDefault(), resources.getString(R.string.guide_page2_content), 360)
        findViewById<LinearLayout>(R.id.previous_step_panel)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_previous_step)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_previous_step)?.setText(R.string.text_previous_step)
        findViewById<ImageView>(R.id.arrow_previous_step)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.next_step_panel)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_next_step)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_next_step)?.setText(R.string.text_next_step)
        findViewById<ImageView>(R.id.arrow_next_step)?.visibility = View.VISIBLE
        updateArrowBackgrounds()
    }

    override fun showThirdPage() {
        findViewById<ImageView>(R.id.image_vr_guide)?.background = resources.getDrawable(R.drawable.guide_image_3, null)
        findViewById<TextView>(R.id.vr_guide_title)?.setText(R.string.vr_guide_title_3)
        findViewById<TextView>(R.id.vr_guide_content)?.text =
                String.format(Locale.getDefault(), resources.getString(R.string.guide_page3_content2), 1, 2, 3)
        findViewById<LinearLayout>(R.id.previous_step_panel)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_previous_step)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_previous_step)?.setText(R.string.text_previous_step)
        findViewById<ImageView>(R.id.arrow_previous_step)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.next_step_panel)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_next_step)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_next_step)?.setText(R.string.text_next_step)
        findViewById<ImageView>(R.id.arrow_next_step)?.visibility = View.VISIBLE
        updateArrowBackgrounds()
    }

    override fun showFourthPage() {
        findViewById<ImageView>(R.id.image_vr_guide)?.background = resources.getDrawable(R.drawable.guide_image_4, null)
        findViewById<TextView>(R.id.vr_guide_title)?.setText(R.string.vr_guide_title_4)
        findViewById<TextView>(R.id.vr_guide_content)?.text =
                String.format(Locale.getDefault(), resources.getString(R.string.guide_page4_content), 1, 2)
        findViewById<LinearLayout>(R.id.previous_step_panel)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_previous_step)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_previous_step)?.setText(R.string.text_previous_step)
        findViewById<ImageView>(R.id.arrow_previous_step)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.next_step_panel)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_next_step)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_next_step)?.setText(R.string.text_next_step)
        findViewById<ImageView>(R.id.arrow_next_step)?.visibility = View.VISIBLE
        updateArrowBackgrounds()
    }

    override fun showFinalPage() {
        findViewById<ImageView>(R.id.image_vr_guide)?.background = resources.getDrawable(R.drawable.guide_image_5, null)
        findViewById<TextView>(R.id.vr_guide_title)?.setText(R.string.vr_guide_title_5)
        findViewById<TextView>(R.id.vr_guide_content)?.setText(R.string.vr_guide_content_4)
        findViewById<LinearLayout>(R.id.previous_step_panel)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_previous_step)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_previous_step)?.setText(R.string.text_previous_step)
        findViewById<ImageView>(R.id.arrow_previous_step)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.next_step_panel)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textview_next_step)?.visibility = View.VISIBLE
        // On the last page the next panel shows the complete label. It still sends clickNext, and
        // the presenter decides what that does here.
        findViewById<TextView>(R.id.textview_next_step)?.setText(R.string.text_complete)
        // GONE removes the arrow's space, so the complete label stands alone in the panel. Earlier
        // pages set the arrow back to VISIBLE.
        findViewById<ImageView>(R.id.arrow_next_step)?.visibility = View.GONE
        updateArrowBackgrounds()
    }

    /**
     * Lets the presenter reach this activity through the view interface without knowing its
     * concrete class.
     */
    override fun getActivity(): Activity {
        return this
    }

    private fun bindClickListeners() {
        findViewById<LinearLayout>(R.id.previous_step_panel)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.next_step_panel)?.setOnClickListener(this)
    }

    /**
     * Every show*Page ends here, so both arrows get their drawables again, loaded with this
     * activity's theme, after the page's visibility changes.
     */
    private fun updateArrowBackgrounds() {
        findViewById<ImageView>(R.id.arrow_previous_step)?.background =
                getDrawable(R.drawable.arrow_back)
        findViewById<ImageView>(R.id.arrow_next_step)?.background =
                getDrawable(R.drawable.arrow_next)
    }

    companion object {
        /**
         * Shared tag for every log line from this activity.
         */
        private const val TAG = "UserGuideActivity"
    }
}
