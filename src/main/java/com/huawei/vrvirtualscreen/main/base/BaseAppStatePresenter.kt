package com.huawei.vrvirtualscreen.main.base

/**
 * Base presenter for application state.
 */
interface BaseAppStatePresenter {
    /**
     * Attach view to presenter.
     */
    fun attachView(mainView: BaseMainView)

    /**
     * Detach view from presenter.
     */
    fun detachView()

    /**
     * Presenter on start.
     */
    fun onStart()

    /**
     * Presenter on stop.
     */
    fun onStop()

    /**
     * Presenter on refresh.
     */
    fun onRefresh()

    /**
     * Check if the application should start.
     * @return true if can start.
     */
    fun shouldAppStart(): Boolean
}
