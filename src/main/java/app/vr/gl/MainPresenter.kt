/*
 * Runs the VR session for an attached activity. attachActivity creates the GL manager and the VR
 * service handle. onStart registers shared services, switches on virtual mode, takes a wake lock,
 * overrides the rotation and touch settings and binds the VR service. setExitState undoes that
 * setup and can also relaunch the launchers. The old setting values are kept in fields between
 * setup and restore, and the environmentReady flag makes teardown run at most once per start.
 */
package app.vr.gl

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.PowerManager
import android.provider.Settings
import android.view.Surface
import android.vrsystem.IVRListener
import app.core.ServiceLocator
import app.display.launcher.DisplayLauncher
import app.display.launcher.TaskScheduler
import app.display2.AppDisplayManager
import app.inject.ForwardingInjectListener
import app.inject.InjectListener
import app.inject.InjectManager
import app.log.VrLogger
import app.navbuttons.MenuManager
import app.report.manager.ReportManager
import app.report.manager.ReportManagerFactory
import app.vr.presenter.ActivityHolder
import app.vr.presenter.MainView
import com.huawei.android.os.SystemPropertiesEx
import com.huawei.android.vrsystem.IVRSystemServiceManagerEx
import com.huawei.hvr.LibUpdateClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainPresenter : MainView {
    /**
     * Both are set in attachActivity, so reading them before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mGlManager: GlManager
    private lateinit var mView: ActivityHolder
    /**
     * Null means no lock exists yet; releaseWakeLock resets it to null so the next acquire builds
     * a fresh lock.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * True from the end of onStart until setExitState begins; it gates teardown.
     */
    private var environmentReady: Boolean = false

    private var vrServiceManager: IVRSystemServiceManagerEx? = null

    /**
     * Overwritten by prepareEnvironment with the values found on the device, then written back by
     * the restore methods on exit.
     */
    private var savedAccelerometerRotation: Int = ROTATION_ON
    private var savedTouchDisableMode: Int = TOUCH_MODE_NORMAL

    override fun onRefresh() {
        VrLogger.info(TAG, "on refresh.")
        MenuManager.getInstance().resetMenuButtons()
    }

    override fun attachActivity(mainView: ActivityHolder) {
        VrLogger.info(TAG, "attach mainView.")
        mView = mainView
        mGlManager = GlManager(mView.activity, this)
        // The handle is nullable, and every use goes through a safe call, so a null handle skips
        // listener registration and unregistration.
        vrServiceManager = IVRSystemServiceManagerEx.create(mView.activity)
    }

    /**
     * Builds a new checker on each call, so the check reflects the current activity and service
     * handle.
     */
    override fun isReady(): Boolean {
        val environmentChecker = EnvironmentChecker()
        return environmentChecker.checkEnvironment(mView.activity, vrServiceManager)
    }

    @SuppressLint("WakelockTimeout")
    private fun acquireWakeLock() {
        // Repeated proximity events call this, and the early return keeps one lock object instead
        // of stacking acquisitions.
        if (wakeLock != null) {
            return
        }
        VrLogger.info(TAG, "acquiring wake lock")
        val powerManager = mView.activity.getSystemService(Context.POWER_SERVICE) as PowerManager?
        powerManager?.let {
            // The lock is acquired without a timeout, which is why the lint warning is suppressed;
            // it stays held until releaseWakeLock.
            wakeLock = it.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                MainPresenter::class.java.canonicalName)
        }
        wakeLock?.acquire()
    }

    private fun disableAccelerometerRotation() {
        // Example: a stored value of 1 is saved and 0 is written; if the key is missing, 1 is
        // assumed, so 0 is still written.
        savedAccelerometerRotation = Settings.System.getInt(mView.activity.contentResolver,
            Settings.System.ACCELEROMETER_ROTATION, ROTATION_ON)
        VrLogger.info(TAG, "disable accelerometer rotation, "
                +"old state $savedAccelerometerRotation")
        if (savedAccelerometerRotation != ROTATION_OFF) {
            Settings.System.putInt(mView.activity.contentResolver,
                Settings.System.ACCELEROMETER_ROTATION, ROTATION_OFF)
        }
    }

    private fun disableTouchMode() {
        // Example: a missing key reads as 1, which is saved and replaced by 0; on exit 1 is
        // written back.
        savedTouchDisableMode = Settings.System.getInt(mView.activity.contentResolver,
            KEY_TOUCH_DISABLE_MODE, TOUCH_MODE_NORMAL)
        VrLogger.info(TAG, "disable touch disable mode, "
                +"old state $savedTouchDisableMode")
        if (savedTouchDisableMode != TOUCH_MODE_SUPPORT) {
            Settings.System.putInt(mView.activity.contentResolver,
                KEY_TOUCH_DISABLE_MODE, TOUCH_MODE_SUPPORT)
        }
    }

    private fun setVirtualMode(enabled: Boolean) {
        // The property receives the literal string "true" or "false".
        SystemPropertiesEx.set(KEY_VIRTUAL_MODE, if (enabled) VALUE_TRUE else VALUE_FALSE)
    }

    /**
     * Services are registered before the device settings change, and the listener is registered
     * after the VR service is bound; the flag is set last.
     */
    override fun onStart() {
        VrLogger.info(TAG, "init environment.")
        registerServices()
        prepareEnvironment()
        LibUpdateClient(mView.activity).runUpdate()
        val vrController = VrModeController.getInstance()
        vrController.bindVrService(mView.activity)
        vrServiceManager?.registerExpandListener(mView.activity, vrListener)
        environmentReady = true
    }

    override fun setSurface(surface: Surface) {
        mGlManager.startRender(surface)
    }

    /**
     * The exit flag only controls whether the launchers are restarted after teardown.
     */
    override fun setExitState(exit: Boolean) {
        if (!environmentReady) {
            VrLogger.warn(TAG, "environment not ready, ignore the exit operation.")
            return
        }
        VrLogger.info(TAG, "exit environment.")
        // Cleared before any teardown step, so a second call returns at the guard above.
        environmentReady = false
        vrServiceManager?.unregisterExpandListener(mView.activity, vrListener)
        // Rendering stops before settings are restored and displays are destroyed.
        stopRendering()
        restoreState()
        mView.activity.sendBroadcast(Intent("action_app_destroy"),
            "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST")
        val appDisplayManager = AppDisplayManager.getInstance()
        appDisplayManager.destroyAllVirtualDisplays(mView.activity)
        mView.dismiss()
        VrModeController.getInstance().setVrMode(2)
        VrModeController.getInstance().unbindVrService(mView.activity)
        if (exit) {
            // The launches run in a coroutine, so this method returns before they finish.
            TaskScheduler.instance.launch {
                DisplayLauncher.startSystemLauncher(mView.activity, TAG)
                // Waits 100 ms between starting the system launcher and starting the VR launcher
                // on the main display.
                delay(long_2d_start_launcher_delay_time)
                DisplayLauncher.startVrLauncher(mView.activity, TAG,
                    AppDisplayManager.getInstance().mainDisplayId)
            }
        }
    }

    /**
     * The same instance is passed to both registerExpandListener and unregisterExpandListener.
     */
    private val vrListener = VrListener()

    private fun registerServices() {
        val reportManager = ReportManagerFactory.create(mView.activity)
        ServiceLocator.register(ReportManager::class.java, reportManager)
        ServiceLocator.register(InjectListener::class.java,
            ForwardingInjectListener(InjectManager(mView.activity)))
    }

    private fun restoreAccelerometerRotation() {
        VrLogger.info(TAG, "recover accelerometer rotation to state "
                +"$savedAccelerometerRotation")
        Settings.System.putInt(mView.activity.contentResolver,
            Settings.System.ACCELEROMETER_ROTATION, savedAccelerometerRotation)
    }

    /**
     * Each step undoes one part of prepareEnvironment, except the audio focus request, which is
     * only logged.
     */
    private fun restoreState() {
        setVirtualMode(false)
        releaseWakeLock()
        restoreAccelerometerRotation()
        restoreTouchDisableMode()
        requestAudioFocus(mView.activity)
    }

    private fun restoreTouchDisableMode() {
        VrLogger.info(TAG, "recover touch disable mode to state $savedTouchDisableMode")
        Settings.System.putInt(mView.activity.contentResolver,
            KEY_TOUCH_DISABLE_MODE, savedTouchDisableMode)
    }

    private fun releaseWakeLock() {
        // Checks isHeld first, so a lock that was never acquired or was already released is not
        // released again.
        if (wakeLock?.isHeld == true) {
            VrLogger.info(TAG, "release wake lock")
            wakeLock!!.release()
        }
        wakeLock = null
    }

    private fun prepareEnvironment() {
        setVirtualMode(true)
        acquireWakeLock()
        disableAccelerometerRotation()
        disableTouchMode()
    }

    /**
     * Public, but within this code it is reached through setExitState.
     */
    fun stopRendering() {
        VrLogger.info(TAG, "main presenter stop gl manager render.")
        mGlManager.shutdownExecutor()
    }

    private fun requestAudioFocus(context: Context) {
        val audioManager = context.getSystemService(AudioManager::class.java)
        audioManager?.apply {
            VrLogger.info(TAG, "request audio focus result "
                +"${requestAudioFocus(AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).build())}")
        }
    }

    inner class VrListener : IVRListener.Stub() {

        /**
         * Callbacks arrive by name with an untyped argument list, so each branch checks the
         * argument types before casting.
         */
        override fun onCallback(callback: String, list: MutableList<Any?>) {
            when (callback) {
                "onModeChanged" -> {
                    // Uses the boxed Boolean class because the list holds objects. Example: a list
                    // of [true] passes, while [] or ["x"] fails and the event is dropped.
                    if (!matchesArgTypes(list, Boolean::class.javaObjectType)) return
                    handleModeChanged(list[0] as Boolean)
                }
                "onProximityChanged" -> {
                    if (!matchesArgTypes(list, Boolean::class.javaObjectType)) return
                    handleProximityChanged(list[0] as Boolean)
                }
                else -> {
                    VrLogger.info(TAG, "app don't care callback $callback.")
                }
            }
        }

        /**
         * A switch out of VR mode is only logged here.
         */
        private fun handleModeChanged(isVrMode: Boolean) {
            if (!isVrMode) {
                VrLogger.info(TAG, "quit reason: vr disconnected.")
            }
        }

        /**
         * Near prepares the renderer asynchronously and takes the wake lock; far releases it, so
         * the screen lock follows the proximity sensor.
         */
        private fun handleProximityChanged(isNear: Boolean) {
            if (isNear) {
                mGlManager.prepareRendererAsync()
                acquireWakeLock()
            } else {
                releaseWakeLock()
            }
        }

        /**
         * An empty type list accepts anything. Otherwise the list must have at least as many
         * entries as there are types, and each leading entry must be an instance of its type;
         * extra trailing entries are ignored.
         */
        private fun matchesArgTypes(
            args: List<*>?,
            vararg argTypes: Class<*>
        ): Boolean {
            if (argTypes.isEmpty()) {
                return true
            }
            if (args == null || args.size < argTypes.size) {
                return false
            }
            for (i in argTypes.indices) {
                if (!argTypes[i].isInstance(args[i])) {
                    return false
                }
            }
            return true
        }
    }

    companion object {
        private const val TAG = "MainPresenter"
        private const val ROTATION_OFF = 0
        private const val ROTATION_ON = 1
        private const val TOUCH_MODE_NORMAL = 1
        private const val TOUCH_MODE_SUPPORT = 0
        private const val KEY_TOUCH_DISABLE_MODE = "touch_disable_mode"
        private const val KEY_VIRTUAL_MODE = "hw.vr.virtualmode"
        private const val VALUE_TRUE = "true"
        private const val VALUE_FALSE = "false"
        /**
         * Delay in milliseconds between the two launcher starts in setExitState.
         */
        private const val long_2d_start_launcher_delay_time: Long = 100
    }
}
