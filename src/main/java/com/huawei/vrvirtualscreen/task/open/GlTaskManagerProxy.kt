package com.huawei.vrvirtualscreen.task.open

/**
 * Plain pass-through to manager.
 */
class GlTaskManagerProxy(val manager: GlTaskManager) : GlTaskManager {
    override fun addGlTask(task: () -> Unit) {
        manager.addGlTask(task)
    }

    override fun executeGlTasks() {
        manager.executeGlTasks()
    }
}
