package com.huawei.vrvirtualscreen.task.open

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.huawei.vrvirtualscreen.appdisplay.AppDisplayActivity
import com.huawei.vrvirtualscreen.userguide.view.UserGuideActivity
import app.display.launcher.TaskScheduler
import app.log.VrLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CommonAppTasks {
    @JvmStatic
    fun showAppDisplayActivity(context: Context, tag: String, displayId: Int) {
        // Launched on a background dispatcher; the caller returns before the activity is started
        // and exceptions stay in the coroutine.
        TaskScheduler.launch(Dispatchers.Default) {
            VrLogger.info(tag, "Start AppDisplay on display $displayId")
            val bundle = Bundle().apply {
                putInt("displayId", displayId)
            }
            startActivity(
                context,
                AppDisplayActivity::class.java,
                Intent.FLAG_ACTIVITY_NEW_TASK,
                bundle,
                displayId
            )
        }
    }

    @JvmStatic
    fun showUserGuideActivity(context: Context, tag: String, displayId: Int) {
        TaskScheduler.launch(Dispatchers.Default) {
            VrLogger.info(tag, "Start UserGuide on display $displayId")
            startActivity(
                context,
                UserGuideActivity::class.java,
                Intent.FLAG_ACTIVITY_NEW_TASK,
                Bundle(),
                displayId
            )
        }
    }

    private fun startActivity(
        context: Context,
        clazz: Class<*>,
        flags: Int,
        bundle: Bundle,
        displayId: Int
    ) {
        val intent = Intent(context, clazz).apply {
            addFlags(flags)
            putExtras(bundle)
            // The display id travels both as an extra and as the launch display in the options.
            putExtra("target_display", displayId)
        }
        // Zero animation resources give a start with no transition animation.
        val activityOptions = ActivityOptions.makeCustomAnimation(context, 0, 0).apply {
            launchDisplayId = displayId
        }
        // NEW_TASK is passed by both callers because the context may not be an Activity.
        context.startActivity(intent, activityOptions.toBundle())
    }
}
