package com.huawei.vrvirtualscreen.main.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.PowerManager
import android.provider.Settings
import android.vrsystem.IVRListener
import com.huawei.android.os.SystemPropertiesEx
import com.huawei.android.vrsystem.IVRSystemServiceManagerEx
import com.huawei.hvr.HvrProcessHolder
import com.huawei.hvr.LibUpdateClient
import com.huawei.vrvirtualscreen.GlToJniLib
import com.huawei.vrvirtualscreen.ManagerPool
import com.huawei.vrvirtualscreen.datareporter.DataReportManager
import com.huawei.vrvirtualscreen.display.AppDisplayManager
import com.huawei.vrvirtualscreen.event.EventInjector
import com.huawei.vrvirtualscreen.gldrawer.screen.ScreenManager
import com.huawei.vrvirtualscreen.gldrawer.screen.menu.MenuManager
import com.huawei.vrvirtualscreen.main.base.BaseAppStatePresenter
import com.huawei.vrvirtualscreen.main.base.BaseMainView
import com.huawei.vrvirtualscreen.task.GlTaskManagerImpl
import com.huawei.vrvirtualscreen.task.open.GlTaskManager
import com.huawei.vrvirtualscreen.task.open.GlTaskManagerProxy
import com.huawei.vrvirtualscreen.utils.VrLog
import java.util.function.Supplier

class AppStatePresenter : BaseAppStatePresenter {
    companion object {
        const val TAG = "AppStatePresenter"
        const val APP_PROP_NAME = "hw.vr.virtualmode"
        const val JNI_SDK_LIB_NAME = "/libPluginProxy.so"
        const val JNI_LIB_NAME = "/libvrvirtualscreen.so"

        const val KEY_ACCELEROMETER_ROTATION = Settings.System.ACCELEROMETER_ROTATION

        const val KEY_TOUCH_DISABLE_MODE = "touch_disable_mode"

        const val CALLBACK_PROXIMITY_CHANGED = "onProximityChanged"
    }

    private var mIsStateReady = false

    private var mView: BaseMainView? = null

    private var mVrService: IVRSystemServiceManagerEx? = null

    // 1 表示自动旋转开启, 默认都为开启, 利于恢复
    private var mOldAccelerometerRotation = 1
    private var mOldTouchDisableModeState = 1

    private var mVrListener: IVRListener = VrScreenListener()

    private var mWakeLock: PowerManager.WakeLock? = null

    override fun attachView(mainView: BaseMainView) {
        VrLog.i(TAG, "attach mainView.")
        this.mView = mainView
        mVrService = IVRSystemServiceManagerEx.create(mView?.getActivityContext() as Context)
    }

    override fun detachView() {
        VrLog.i(TAG, "detach view.")
        mView = null
    }

    override fun shouldAppStart(): Boolean {
        // Returns false when no view is attached, so the app never starts without an activity
        // context.
        return mView?.run { AppStartChecker().shouldAppStart(mView?.getActivityContext() as Context, mVrService) } ?: false
    }

    override fun onStart() {
        VrLog.i(TAG, "on presenter start.")
        mView ?: return
        initGlobalManagers()
        setAppProperty(true)
        acquireWakeLock()
        disableAccelerometerRotation()
        disableTouchDisableMode()
        LibUpdateClient(mView?.getActivityContext() as Context).runUpdate()
        // Loads the plugin proxy library before the main JNI library; later native calls through
        // GlToJniLib depend on both being loaded.
        loadSo(mView?.getActivityContext() as Context)
        VrModeController.getInstance().bindVrService(mView?.getActivityContext() as Context)
        mVrService?.registerExpandListener(mView?.getActivityContext() as Context, mVrListener)
        HvrProcessHolder.addDestroyCallback(object : HvrProcessHolder.Callback {
            override fun onDestroy() {
                onRealStop()
            }
        })
        // Set last, so a failure in any earlier step (for example System.load throwing) leaves the
        // state not ready and onStop/onRealStop skip teardown.
        mIsStateReady = true
    }

    override fun onRefresh() {
        VrLog.i(TAG, "on presenter refresh.")
        MenuManager.getInstance().updateMenuShowingText()
    }

    override fun onStop() {
        VrLog.i(TAG, "quit step, presenter stop.")
        if (!mIsStateReady) {
            VrLog.i(TAG, "quit step over, app not ready now.")
            return
        }
        // onStop only asks the SDK to quit; the actual restore runs in onRealStop when
        // HvrProcessHolder reports destroy.
        GlToJniLib.callVrSdkQuit(false)
    }

    private fun onRealStop() {
        // Guarded by mIsStateReady so only the first destroy after a completed onStart restores
        // settings and quits; a second call returns at once because the flag is cleared before any
        // teardown step.
        if (!mIsStateReady) {
            VrLog.w(TAG, "app state not ready, no quit.")
            return
        }
        VrLog.i(TAG, "quit step, presenter real stop.")
        mView ?: return
        // Cleared before the teardown steps so a re-entrant destroy callback cannot run the
        // restore sequence twice.
        mIsStateReady = false
        mVrService?.unregisterExpandListener(mView?.getActivityContext() as Context, mVrListener)
        setAppProperty(false)
        releaseWakeLock()
        recoverAccelerometerRotation()
        recoverTouchDisableMode()
        // Takes audio focus on exit so other players paused by the VR session are notified to
        // stop.
        requestAudioFocus(mView?.getActivityContext() as Context)
        EventInjector.getInstance().startLauncher(mView?.getActivityContext() as Context)
        mView?.getActivityContext()
            ?.sendBroadcast(Intent("action_app_destroy"), "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST")
        AppDisplayManager.getInstance().destroyAllVirtualDisplay(mView?.getActivityContext() as Context)
        // Mode value 2 is passed as defined by VrModeController for leaving VR; it must run before
        // unbinding the service.
        VrModeController.getInstance().setVrMode(2)
        VrModeController.getInstance().unbindVrService(mView?.getActivityContext() as Context)
        // Removed after teardown so a later destroy notification cannot call onRealStop on a
        // stopped presenter.
        HvrProcessHolder.removeDestroyCallback()
        GlToJniLib.quit()
    }

    private fun initGlobalManagers() {
        ManagerPool.putManager(GlTaskManager::class.java, GlTaskManagerProxy(GlTaskManagerImpl()))
        mView?.getActivityContext()?.run {
            ManagerPool.putManager(DataReportManager::class.java, DataReportManager(this))
        }
    }

    private fun setAppProperty(isEnable: Boolean) {
        SystemPropertiesEx.set(APP_PROP_NAME, isEnable.toString())
    }

    @SuppressLint("WakelockTimeout")
    private fun acquireWakeLock() {
        // Idempotent: the proximity callback may call this repeatedly while the helmet stays near,
        // and only one lock is ever held.
        if (mWakeLock != null) {
            return
        }
        VrLog.i(TAG, "Acquiring wake lock")
        val power = mView?.getActivityContext()?.getSystemService(Context.POWER_SERVICE) as PowerManager?
        if (power != null) {
            // SCREEN_DIM_WAKE_LOCK = 6 亮度降阶
            mWakeLock = power.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, javaClass.canonicalName)
            mWakeLock?.acquire()
        }
    }

    private fun releaseWakeLock() {
        // isHeld check avoids the RuntimeException release() throws on a lock that is not held.
        mWakeLock?.run {
            if (isHeld) {
                VrLog.i(TAG, "Release wake lock")
                release()
            }
        }
        // Cleared so the next acquireWakeLock creates a fresh lock instead of returning early.
        mWakeLock = null
    }

    private fun disableAccelerometerRotation() {
        mView ?: return
        // Saves the user's value before forcing 0; missing setting reads as 1 so recovery turns
        // auto-rotate on rather than off.
        mOldAccelerometerRotation =
            Settings.System.getInt(mView?.getActivityContext()?.getContentResolver(), KEY_ACCELEROMETER_ROTATION, 1)
        VrLog.i(TAG, "disable accelerometer rotation, old state $mOldAccelerometerRotation")
        // Writes only when it differs, avoiding a needless settings change notification.
        if (mOldAccelerometerRotation != 0) {
            Settings.System.putInt(mView?.getActivityContext()?.getContentResolver(), KEY_ACCELEROMETER_ROTATION, 0)
        }
    }

    private fun recoverAccelerometerRotation() {
        mView ?: return
        VrLog.i(TAG, "recover accelerometer rotation to state $mOldAccelerometerRotation")
        Settings.System.putInt(mView?.getActivityContext()?.getContentResolver(),
                KEY_ACCELEROMETER_ROTATION,
                mOldAccelerometerRotation)
    }

    private fun disableTouchDisableMode() {
        mView ?: return
        // Same save-then-clear pattern as accelerometer rotation; absent setting is treated as 1
        // so it is restored as enabled.
        mOldTouchDisableModeState =
            Settings.System.getInt(mView?.getActivityContext()?.getContentResolver(), KEY_TOUCH_DISABLE_MODE, 1)
        VrLog.i(TAG, "disable touch disable mode, old state $mOldTouchDisableModeState")
        if (mOldTouchDisableModeState != 0) {
            Settings.System.putInt(mView?.getActivityContext()?.getContentResolver(), KEY_TOUCH_DISABLE_MODE, 0)
        }
    }

    private fun recoverTouchDisableMode() {
        mView ?: return
        VrLog.i(TAG, "recover touch disable mode to state $mOldTouchDisableModeState")
        Settings.System.putInt(mView?.getActivityContext()?.getContentResolver(),
                KEY_TOUCH_DISABLE_MODE,
                mOldTouchDisableModeState)
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    private fun loadSo(context: Context) {
        val loadSpecifySo = { name: String ->
            val path = "${context.applicationInfo.nativeLibraryDir}$name"
            VrLog.i(TAG, Supplier { "load so, path is $path"})
            System.load(path)
        }
        // Order matters: libPluginProxy.so is loaded first so the main library can link against
        // its symbols.
        loadSpecifySo(JNI_SDK_LIB_NAME)
        loadSpecifySo(JNI_LIB_NAME)
    }

    private fun requestAudioFocus(context: Context) {
        val audioManager = context.getSystemService(AudioManager::class.java)
        audioManager?.run {
            val req = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).build()
            val result = requestAudioFocus(req)
            VrLog.i(TAG, "request audio focus result $result")
        }
    }

    inner class VrScreenListener : IVRListener.Stub() {
        /**
         * 判断 list 中的参数类型
         * @param list 列表
         * @param types 类型
         */
        private fun isParamValid(list: List<*>?, vararg types: Class<*>): Boolean {
            // With no expected types every list passes, including null; otherwise the list must
            // have at least that many elements, each an instance of the matching type in order.
            // Extra trailing elements are ignored.
            val argsNum = types.size
            if (argsNum == 0) {
                return true
            }
            if (list == null || list.size < argsNum) {
                return false
            }
            for (index in 0 until argsNum) {
                if (!types[index].isInstance(list[index])) {
                    return false
                }
            }
            return true
        }

        override fun onCallback(callback: String, list: List<*>) {
            when (callback) {
                CALLBACK_PROXIMITY_CHANGED -> {
                    // Uses java.lang.Boolean because the list holds boxed values; the Kotlin
                    // primitive class would never match isInstance.
                    if (isParamValid(list, java.lang.Boolean::class.java)) {
                        onHelmetStateChanged(list[0] as Boolean)
                    }
                }
                else ->
                VrLog.i(TAG, "app don't care callback $callback.")
            }
        }

        private fun onHelmetStateChanged(isHelmetNear: Boolean) {
            // Helmet put on: recenters the screen and orientation and keeps the display awake;
            // taken off: lets the screen dim and sleep.
            if (isHelmetNear) {
                ScreenManager.getInstance().resetScreenLocation()
                GlToJniLib.resetOrientation()
                acquireWakeLock()
            } else {
                releaseWakeLock()
            }
        }
    }
}
