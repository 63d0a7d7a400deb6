package app.display.launcher

import app.log.VrLogger
import com.huawei.vrvirtualscreen.appdisplay.AppDisplayActivity
import com.huawei.vrvirtualscreen.userguide.view.UserGuideActivity

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.content.ComponentName

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * helper for launcher display
 */
object DisplayLauncher {
    /**
     * start AppDisplay
     *
     * @param context context
     * @param tag log prefix
     * @param displayId target display
     */
    @JvmStatic
    fun startAppDisplay(context: Context, tag: String, displayId: Int) {
        // Work runs off the caller's thread; the start itself happens later on the default
        // dispatcher.
        TaskScheduler.instance.launch(Dispatchers.Default) {
            VrLogger.info(tag, "Start AppDisplay on display $displayId")
            val intent = Intent(context, AppDisplayActivity::class.java)
            // NEW_TASK is required when the context is not an activity, such as an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Receiving activity reads the target display from this extra, kept equal to the
            // launch display.
            intent.putExtra("target_display", displayId)
            startActivityOnDisplay(context, tag, intent, displayId)
        }
    }

    /**
     * start UserGuide
     *
     * @param context context
     * @param tag log prefix
     * @param displayId target display
     */
    @JvmStatic
    fun startUserGuide(context: Context, tag: String, displayId: Int) {
        TaskScheduler.instance.launch(Dispatchers.Default) {
            VrLogger.info(tag, "Start UserGuide on display $displayId")
            val intent = Intent(context, UserGuideActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("target_display", displayId)
            startActivityOnDisplay(context, tag, intent, displayId)
        }
    }

    /**
     * 启动指定的activity
     *
     * @param context 上下文
     * @param intent activity跳转的意图
     * @param tag 日志标签
     */
    @JvmStatic
    fun launchIntent(context: Context, intent: Intent, tag: String) {
        TaskScheduler.instance.launch(Dispatchers.Default) {
            // Always forces display 0, overriding any display already set in the extra.
            intent.putExtra("target_display", 0)
            startActivityOnDisplay(context, tag, intent, 0)
        }
    }

    /**
     * start system launcher
     *
     * @param context context
     * @param tag log prefix
     */
    @JvmStatic
    fun startSystemLauncher(context: Context, tag: String) {
        TaskScheduler.instance.launch(Dispatchers.Default) {
            VrLogger.info(tag, "start system launcher.")
            val launcher = Intent(Intent.ACTION_MAIN)
            launcher.addCategory(Intent.CATEGORY_HOME)
            // setFlags replaces any flags on the intent rather than adding to them.
            launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            launcher.putExtra("target_display", 0)

            val options = ActivityOptions.makeBasic()
            // Home screen always goes to display 0 regardless of the caller's display.
            options.setLaunchDisplayId(0)

            try {
                context.startActivity(launcher, options.toBundle())
            } catch (e: ActivityNotFoundException) {
                VrLogger.error(tag, "start system launcher occurs ${e.message}")
            }
        }
    }

    /**
     * 在指定屏幕上启动activity
     *
     * @param context 应用上下文
     * @param tag 调试标签
     * @param intent intent to start
     * @param displayId display id
     */
    fun startActivityOnDisplay(context: Context, tag: String, intent: Intent, displayId: Int) {
        // Zero resource ids give no enter or exit animation.
        val options = ActivityOptions.makeCustomAnimation(context, 0, 0)
        options.setLaunchDisplayId(displayId)
        // Runs on the caller's thread, unlike the public starters that schedule it.
        try {
            context.startActivity(intent, options.toBundle())
        } catch (e: ActivityNotFoundException) {
            VrLogger.error(tag, "start activity occurs ${e.message}")
        }
    }

    /**
     * start vr launcher
     *
     * @param context context
     * @param tag log prefix
     * @param displayId target display
     */
    @JvmStatic
    fun startVrLauncher(context: Context, tag: String, displayId: Int) {
        TaskScheduler.instance.launch(Dispatchers.Default) {
            VrLogger.info(tag, "return vr launcher home page, vr display is $displayId")
            // Explicit component targets the VR launcher, so no chooser or home resolution
            // happens.
            val vrLauncherMainName = ComponentName(
                "com.huawei.vrlauncherx",
                "com.huawei.vrlauncherx.MainActivity"
            )
            val bundle = Bundle()
            // Launcher reads these extras to jump to its home scene and see who asked.
            bundle.putString("type", "jumpHomeScene")
            bundle.putString("requestSource", "com.huawei.vrvirtualscreen")

            val launchIntent = Intent()
            launchIntent.setComponent(vrLauncherMainName)
            // NEW_TASK, as in the other starters, since the context need not be an activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_NEW_TASK)
            launchIntent.putExtras(bundle)

            val options = ActivityOptions.makeCustomAnimation(context, 0, 0)
            options.setLaunchDisplayId(displayId)
            try {
                context.startActivity(launchIntent, options.toBundle())
            } catch (ex: ActivityNotFoundException) {
                VrLogger.error(tag, "not found vr launcher activity!")
            }
        }
    }
}
