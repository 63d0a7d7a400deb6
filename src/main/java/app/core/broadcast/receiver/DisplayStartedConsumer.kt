/*
 * Retries opening the launcher on a display: each accepted Display is logged as a failed start,
 * and after 100 ms DisplayLauncher.startAppDisplay is called again for its id.
 */
package app.core.broadcast.receiver

import android.content.Context
import android.view.Display
import app.display.launcher.DisplayLauncher
import app.display.launcher.TaskScheduler
import app.log.VrLogger
import java.util.function.Consumer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val TAG = "PrivateReceiver"

/**
 * start activity on virtual display consumer to open launcher application on virtual display.
 * @param context context
 */
class DisplayStartedConsumer(val context: Context) : Consumer<Display> {
    override fun accept(display: Display) {
        VrLogger.warn(
            TAG,
            "virtual launcher started error, start on display ${display.displayId} again."
        )
        TaskScheduler.instance.launch {
            // The wait runs inside the TaskScheduler coroutine, so accept returns without blocking
            // its caller.
            delay(100)
            DisplayLauncher.startAppDisplay(context, TAG, display.displayId)
        }
    }
}
