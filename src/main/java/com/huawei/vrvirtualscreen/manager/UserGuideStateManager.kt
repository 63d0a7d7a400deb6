package com.huawei.vrvirtualscreen.manager

import java.util.function.Consumer

/**
 * 引导页状态管理类
 *
 */
class UserGuideStateManager private constructor() {
    private val mListeners = ArrayList<Consumer<Boolean>>(3)

    /**
     * 是否处于引导页
     */
    var isFirstUserGuideShowing = false
        set(show) {
            // Listeners are notified on every assignment, even when the value is unchanged, and on
            // the caller's thread.
            field = show
            mListeners.forEach { listener ->
                listener.accept(field)
            }
        }

    companion object {
        /**
         * 获取单例
         */
        val instance: UserGuideStateManager
            get() = Instance.INSTANCE
    }

    /**
     * Holder object: the instance is created lazily on first access, thread-safe by JVM class
     * initialization.
     */
    private object Instance {
        val INSTANCE = UserGuideStateManager()
    }

    /**
     * 注册监听器
     *
     * @param listener 监听器
     */
    fun registerStateChangeListener(listener: Consumer<Boolean>) {
        // Duplicates are not filtered; a listener registered twice is notified twice.
        mListeners.add(listener)
    }

    /**
     * 注销监听器
     *
     * @param listener 监听器
     */
    fun unregisterStateChangeListener(listener: Consumer<Boolean>) {
        // Removes only one occurrence per call.
        mListeners.remove(listener)
    }
}
