package app.display.launcher

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * 协程类实现工具类
 *
 */
object TaskScheduler : CoroutineScope {
    /**
     * A fresh SupervisorJob on every access, so launched jobs share no parent and cannot be
     * cancelled together through this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Default

    /** The scheduler itself, for callers that reach it as an instance. */
    @JvmStatic
    val instance: TaskScheduler
        get() = this

    /** The render thread's dispatcher, installed by the render loop's owner. */
    @Volatile
    @JvmStatic
    var dispatcher: CoroutineDispatcher = Dispatchers.Default

    /**
     * 渲染线程协程
     *
     * @param time 延迟时间
     * @param task 执行任务
     * @return job
     */
    @JvmStatic
    @JvmOverloads
    fun launchOnDispatcher(time: Long = 0, task: (CoroutineScope) -> Unit): Job =
        launch(dispatcher) { execute(this, time, task) }

    /**
     * 异步协程
     *
     * @param time 延迟时间
     * @param task 执行任务
     * @return job
     */
    @JvmStatic
    @JvmOverloads
    fun launchDelayed(time: Long = 0, task: (CoroutineScope) -> Unit) =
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

    /**
     * Shared by all three launchers: waits time milliseconds, then runs task with the launching
     * coroutine as its scope. Cancelling the job during the delay means task never runs, and a
     * negative time acts like zero.
     */
    private suspend fun execute(
        coroutineScope: CoroutineScope,
        time: Long,
        task: (CoroutineScope) -> Unit
    ) {
        // A zero delay returns immediately without suspending.
        delay(time)
        // task is a plain function, not a suspend one, so once started it runs to completion on
        // the dispatcher's thread.
        task(coroutineScope)
    }
}
