package com.huawei.vrvirtualscreen.task.open

/**
 * addGlTask may be called from any thread; executeGlTasks is expected to run on the thread that
 * owns the GL context.
 */
interface GlTaskManager {
    fun addGlTask(task: () -> Unit)

    fun executeGlTasks()
}
