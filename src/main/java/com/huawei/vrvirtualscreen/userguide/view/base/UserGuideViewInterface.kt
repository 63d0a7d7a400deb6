package com.huawei.vrvirtualscreen.userguide.view.base

import android.app.Activity

/**
 * The view interface for the user guide.
 */
interface UserGuideViewInterface {
    /**
     * Show boot page.
     */
    fun showBootPage()

    /**
     * Show display operation page.
     */
    fun showDisplayOperationPage()

    /**
     * Show slide operation page.
     */
    fun showSlideOperationPage()

    /**
     * Show display edit page.
     */
    fun showDisplayEditPage()

    /**
     * Show guide quit page.
     */
    fun showGuideQuitPage()

    /**
     * Get current activity context.
     *
     * @return The current activity context.
     */
    fun getActivityContext(): Activity
}
