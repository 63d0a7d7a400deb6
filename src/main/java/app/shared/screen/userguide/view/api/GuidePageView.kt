package app.shared.screen.userguide.view.api

import android.app.Activity

/**
 * The view interface for the user guide.
 */
interface GuidePageView {
    /**
     * Show boot page.
     */
    fun showFirstPage()

    /**
     * Show display operation page.
     */
    fun showSecondPage()

    /**
     * Show slide operation page.
     */
    fun showThirdPage()

    /**
     * Show display edit page.
     */
    fun showFourthPage()

    /**
     * Show guide quit page.
     */
    fun showFinalPage()

    /**
     * Get current activity context.
     *
     * @return The current activity context.
     */
    fun getActivity(): Activity
}
