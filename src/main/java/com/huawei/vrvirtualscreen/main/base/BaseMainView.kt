package com.huawei.vrvirtualscreen.main.base

import android.app.Activity

/**
 * Base view for MainPresenter.
 */
interface BaseMainView {
    /**
     * Return the context of current activity.
     */
    val activityContext: Activity
}
