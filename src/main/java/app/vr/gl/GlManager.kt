package app.vr.gl

import android.content.Context
import android.view.Surface
import app.core.ServiceLocator
import app.core.broadcast.BroadcastManager
import app.display.launcher.DisplayLauncher
import app.display.launcher.TaskScheduler
import app.display2.AppDisplayManager
import app.display3.BooleanStateHolder
import app.display3.FeatureManager
import app.display3.RotationTracker
import app.display3.SavingManager
import app.log.VrLogger
import app.rotation.api.DelegatingRotationProvider
import app.rotation.api.RotationProvider
import app.vr.presenter.MainView
import app.vr.render.Renderer
import app.device.api.SessionController
import com.huawei.vrbase.NativeLib
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * @Description Manager class for thread association, native interface implementation,
 * render module, event subscriber, etc.
 */
class GlManager(
    private val mContext: Context,
    private val mMainPresenter: MainView,
) {

    /** the surface we should render to. */
    lateinit var mSurface: Surface

    /** the executor that runs the render work. */
    lateinit var mExecutorService: ExecutorService

    /** the renderer taking care of the render session. */
    private lateinit var mRenderer: SessionController

    /** the broadcast manager registered as a service. */
    lateinit var mBroadcastManager: BroadcastManager

    /** whether the render loop keeps running. */
    var renderLoopRunning: Boolean = false

    /*==========================================
     *                Life circle
     *==========================================*/

    /**
     * load the native library and initialize the native environment.
     */
    private fun initNative(): Int {
        // The library must be loaded before init, and mSurface must already be set by startRender.
        NativeLib.loadSo(mContext)
        return NativeLib.init(mContext, mSurface, FeatureManager.getInstance().viewCount,
                FeatureManager.getInstance().renderWidth)
    }

    /**
     * register services at app level.
     */
    private fun registerServices() {
        // Starts the system launcher before services are registered.
        startSystemLauncher(mContext)
        startUserGuideOnce(mContext)

        mBroadcastManager = BroadcastManager(mContext)
        // Registered so other components can look up this instance through ServiceLocator.
        ServiceLocator.register(BroadcastManager::class.java, mBroadcastManager)
        ServiceLocator.register(RotationProvider::class.java,
            DelegatingRotationProvider(RotationTracker()))

        // Initialize the display manager and app management service.
        AppDisplayManager.getInstance().init(mContext)
    }

    /**
     * prepare the renderer with the number of views that native init gave.
     */
    private fun setupRenderer(viewCount: Int) {
        // Prepare resources for rendering.
        mRenderer.prepare()
        // The result of native init is passed on unchanged to the renderer.
        mRenderer.setViewCount(viewCount)
    }

    /**
     * start the renderer session on the scheduler.
     */
    fun prepareRendererAsync() {
        // Runs on the render executor's dispatcher, the same thread as the render loop.
        TaskScheduler.launch(TaskScheduler.dispatcher) {
            mRenderer.startSession()
        }
    }

    /**
     * request the native exit and shut down the executor.
     */
    fun shutdownExecutor() {
        // The exit request is queued on the render thread. While the loop still runs, the pool
        // stays open so the loop can end and destroy; its exit state calls this again.
        TaskScheduler.launch(TaskScheduler.dispatcher) {
            NativeLib.requestExit(false)
        }
        if (renderLoopRunning) return
        VrLogger.info(TAG, "closing the thread pool now.")
        mExecutorService.run {
            shutdown()
            // Waits only 10 ms, then interrupts whatever is still running.
            if (!awaitTermination(WAITING_TIME, TimeUnit.MILLISECONDS)) {
                VrLogger.warn(TAG, "closing the thread pool timed out!")
                shutdownNow()
            }
        }
    }

    /*=================================================
     *                  API interface
     *=================================================*/

    /**
     * start render workflow.
     *
     * @param surface where to render.
     */
    fun startRender(surface: Surface) {
        VrLogger.info(TAG, "start render.")
        // Must be set before the render loop starts, because initNative reads it.
        mSurface = surface

        // Create the renderer.
        mRenderer = Renderer(mContext)

        // The executor must exist before launching, since it installs the dispatcher used on the
        // next line.
        createExecutor()

        // render logic.
        TaskScheduler.launch(TaskScheduler.dispatcher) {
            renderLoop()
        }
    }

    /**
     * start the user guide once if it has not been played yet.
     */
    private fun startUserGuideOnce(context: Context) {
        if (!SavingManager.getUserGuidePlayState(context)) {
            DisplayLauncher.startUserGuide(context, TAG, 0)
            BooleanStateHolder.instance.isEnabled = true
            SavingManager.saveUserGuidePlayState(context, true)
        }
    }

    /**
     * release all resources which were allocated from outside or by itself.
     */
    fun destroy() {
        VrLogger.info(TAG, "destroy begin.")
        // Requires startRender and registerServices to have run, or the lateinit fields throw.
        mRenderer.destroy()
        mBroadcastManager.destroy()

        val bool = NativeLib.exitNativeEnv()
        // The exit result is reported on the main thread, since the loop runs on the render
        // thread.
        TaskScheduler.launch(Dispatchers.Main) {
            mMainPresenter.setExitState(bool)
        }

        VrLogger.info(TAG, "destroy over.")
    }

    private fun createExecutor() {
        // The single thread keeps native and renderer calls in order; its dispatcher becomes the
        // shared one.
        mExecutorService = Executors.newSingleThreadExecutor().apply {
            TaskScheduler.dispatcher = asCoroutineDispatcher()
        }
    }

    /**
     * Runs until native reports -1, then releases everything through destroy on the same thread.
     */
    suspend fun renderLoop() {
        VrLogger.info(TAG, "gl thread work start.")
        // init native env, services and renderer.
        initialize()

        // Run the rendering loop until the native side requests exit.
        val intervals = (1000f / FeatureManager.getInstance().targetFrameRate).toLong()
        renderLoopRunning = true
        while (renderLoopRunning) {
            // Milliseconds from the monotonic clock, unaffected by wall-clock changes.
            val startTime = System.nanoTime() / 1000000L

            // Process each frame from here.
            when (val state = NativeLib.processSdkEvents()) {
                -1 -> {
                    renderLoopRunning = false
                    // Exits at once and skips the throttle for this frame.
                    break
                }
                0 -> {
                    VrLogger.warn(TAG, "frame not ready, wait to render.")
                }
                1 -> {
                    // State 1 means a frame is ready to draw; the loop keeps running until -1.
                    mRenderer.drawFrame()
                }
                else -> {
                    VrLogger.error(TAG, "error frame prepare state $state")
                }
            }

            // At 60 fps the interval is 16 ms; a 10 ms frame then waits 6 ms.
            throttleFrame(startTime, intervals)
        }

        destroy()
    }

    /**
     * start the system launcher.
     */
    private fun startSystemLauncher(context: Context) {
        DisplayLauncher.startSystemLauncher(context, TAG)
    }

    /**
     * initialize native env to start gl_thread for rendering.
     */
    fun initialize() {
        // Native init runs first because the renderer needs its returned view count.
        val viewCount = initNative()
        // register services here.
        registerServices()
        // prepare renderer.
        setupRenderer(viewCount)
    }

    /**
     * Waits out the rest of the frame time, or yields if the frame took longer.
     *
     * @param startTime Monotonic time at which this frame started.
     * @param targetFrameTime Target number of milliseconds between frames.
     */
    private suspend fun throttleFrame(startTime: Long, targetFrameTime: Long) {
        // get the result of that frame execution time.
        val frameTime = System.nanoTime() / 1000000L - startTime
        // The count down function(liked sleep, but not sleep) for staying frame alive.
        if (frameTime < targetFrameTime) {
            // Suspends rather than blocks, so other work queued on the render thread can run.
            delay(targetFrameTime - frameTime)
        } else {
            // Yields and dispatches other executable coroutines in the current thread immediately to avoid blocking
            // (starvation) of other coroutines or events.
            yield()
        }
    }

    companion object {
        private const val TAG = "GlManager"

        /** time in milliseconds to wait for the thread pool to terminate. */
        private const val WAITING_TIME = 10L
    }
}
