package com.huawei.vrvirtualscreen.task

import com.huawei.vrvirtualscreen.task.open.GlTaskManager
import java.util.concurrent.ConcurrentLinkedQueue

class GlTaskManagerImpl : GlTaskManager {
    private val mGlTaskList: ConcurrentLinkedQueue<() -> Unit> = ConcurrentLinkedQueue()

    override fun addGlTask(task: () -> Unit) {
        mGlTaskList.offer(task)
    }

    override fun executeGlTasks() {
        // Tasks added while draining are run in the same pass, so a task that keeps re-adding
        // itself never lets this return.
        while (mGlTaskList.isNotEmpty()) {
            // poll may return null if the queue empties between the check and the poll.
            mGlTaskList.poll()?.invoke()
        }
    }
}
