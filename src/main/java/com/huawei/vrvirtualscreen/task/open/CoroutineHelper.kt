package com.huawei.vrvirtualscreen.task.open

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * 协程类实现工具类
 *
 */
object CoroutineHelper : CoroutineScope {
    /**
     * A fresh SupervisorJob on every access, so launched jobs share no parent and cannot be
     * cancelled together through this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Default

    /**
     * 异步协程
     *
     * @param time 延迟时间
     * @param task 执行任务
     * @return job
     */
    @JvmStatic
    @JvmOverloads
    fun executeAsyncTask(time: Long = 0, task: (CoroutineScope) -> Unit) =
        launch { execute(this, time, task) }

    /**
     * 主线程
     *
     * @param time 延迟时间
     * @param task 执行任务
     * @return job
     */
    @JvmStatic
    @JvmOverloads
    fun executeMainTask(time: Long = 0, task: (CoroutineScope) -> Unit) =
        launch(Dispatchers.Main) {
            execute(this, time, task)
        }

    private suspend fun execute(
        coroutineScope: CoroutineScope,
        time: Long,
        task: (CoroutineScope) -> Unit
    ) {
        // A zero delay returns immediately without suspending.
        delay(time)
        task(coroutineScope)
    }
}
