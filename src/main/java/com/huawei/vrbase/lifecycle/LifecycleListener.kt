package com.huawei.vrbase.lifecycle

import android.content.res.Configuration

/**
 * 生命周期に関する監視リスナー
 */
interface LifecycleListener {

    /**
     * 再開時の処理を実行
     */
    fun onResume()

    /**
     * 一時停止時の処理を実行
     */
    fun onPause()

    /**
     * 作成時の処理を実行
     */
    fun onCreate()

    /**
     * 破棄時の処理を実行
     */
    fun destroy()

    /**
     * 構成が変わったときの処理を実行
     */
    fun onConfigurationChanged(newConfig: Configuration)
}
