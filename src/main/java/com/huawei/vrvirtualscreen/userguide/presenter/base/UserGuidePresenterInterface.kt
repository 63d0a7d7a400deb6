package com.huawei.vrvirtualscreen.userguide.presenter.base

import android.content.res.Configuration

/**
 * The presenter interface for the user guide.
 */
interface UserGuidePresenterInterface {
    /**
     * Destroy resources.
     */
    fun destroy()

    /**
     * Move the user guide activity to the background.
     */
    fun moveToBack()

    /**
     * Handles the click event of the previous button,
     * which is used to return to the previous page.
     */
    fun clickPrevious()

    /**
     * Handles the click event of the next button,
     * which is used to jump to the next page.
     */
    fun clickNext()

    /**
     * Called when the configuration of the view changes.
     *
     * @param newConfig The new configuration.
     */
    fun onViewConfigChanged(newConfig: Configuration)
}
