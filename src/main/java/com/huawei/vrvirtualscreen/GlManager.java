package com.huawei.vrvirtualscreen;

import android.content.Context;
import android.opengl.Matrix;

import com.huawei.vrbase.data.Matrix4;
import com.huawei.vrbase.data.Quaternion;
import com.huawei.vrvirtualscreen.broadcast.BroadcastManager;
import com.huawei.vrvirtualscreen.camera.CameraManagerImpl;
import com.huawei.vrvirtualscreen.camera.CameraManagerProxy;
import com.huawei.vrvirtualscreen.camera.open.CameraManager;
import com.huawei.vrvirtualscreen.collision.CollisionManager;
import com.huawei.vrvirtualscreen.display.AppDisplayManager;
import com.huawei.vrvirtualscreen.event.ControllerEvent;
import com.huawei.vrvirtualscreen.event.EventInjector;
import com.huawei.vrvirtualscreen.event.EventManager;
import com.huawei.vrvirtualscreen.event.handler.BackEventHandler;
import com.huawei.vrvirtualscreen.event.handler.CaptureEvent;
import com.huawei.vrvirtualscreen.event.handler.ConfirmEventHandler;
import com.huawei.vrvirtualscreen.event.handler.HomeEventHandler;
import com.huawei.vrvirtualscreen.event.handler.VolumeDownEventHandler;
import com.huawei.vrvirtualscreen.event.handler.VolumeUpEventHandler;
import com.huawei.vrvirtualscreen.event.handler.touch.TouchEventHandler;
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawer;
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawerGroup;
import com.huawei.vrvirtualscreen.gldrawer.screen.ScreenManager;
import com.huawei.vrvirtualscreen.gldrawer.skybox.SkyBoxManager;
import com.huawei.vrvirtualscreen.handle.HandleManagerImpl;
import com.huawei.vrvirtualscreen.handle.HandleManagerProxy;
import com.huawei.vrvirtualscreen.handle.open.HandleDataReceiver;
import com.huawei.vrvirtualscreen.handle.open.HandleManager;
import com.huawei.vrvirtualscreen.manager.FeatureSwitchManager;
import com.huawei.vrvirtualscreen.manager.OrientationManagerImpl;
import com.huawei.vrvirtualscreen.manager.SavingManager;
import com.huawei.vrvirtualscreen.manager.UserGuideStateManager;
import com.huawei.vrvirtualscreen.manager.open.OrientationManager;
import com.huawei.vrvirtualscreen.manager.open.OrientationManagerProxy;
import com.huawei.vrvirtualscreen.task.open.CommonAppTasks;
import com.huawei.vrvirtualscreen.task.open.CoroutineHelper;
import com.huawei.vrvirtualscreen.task.open.GlTaskManager;
import com.huawei.vrvirtualscreen.utils.VrLog;

import java.util.Locale;

import kotlin.Unit;

/**
 * GLManager is a control that controls drawing; it passes events or data to other modules.
 *
 */
public class GlManager {
    /**
     * Log tag; also passed as the caller tag when the user guide is shown.
     */
    private static final String TAG = "GLManager";
    private static final String SCENE_ROOT_TAG = "SceneRoot";
    private static final String SCENE_DRAWER_ROOT_TAG = "SceneDrawerRoot";
    private static final int SCREEN_ORDER = 0;
    /**
     * Top of the scene tree: the sky box and the drawer root hang under it, so glInit, events and
     * destroy reach everything from here.
     */
    private GlDrawerGroup mRoot;
    /**
     * Holds the handle and screens, which are drawn with the orientation offset that the sky box
     * does not get.
     */
    private GlDrawerGroup mDrawerRoot;
    // Sky box drawer
    private GlDrawer mSkyBox;
    private EventManager mEventManager;
    private HandleDataReceiver mHandleDataReceiver;
    private CameraManager mCameraManager;
    private OrientationManager mOrientationManager;
    // The last valid handle rotation.
    private Quaternion mLastHandleData = new Quaternion(0, 0, 0, 1);
    private BroadcastManager mBroadcastManager;
    private Context mContext;

    /**
     * Built once from Constants; shared by every draw call.
     */
    private Matrix4 mProjection;

    /**
     * Constructor.
     */
    public GlManager(Context context) {
        // Kept for the init steps below, which read the field rather than the parameter.
        mContext = context;
        // The order matters: managers must be in ManagerPool before drawers and handlers are
        // built, and the root must exist before the sky box, handle and screens are added to it.
        startLauncher(context);
        startUserGuide(context);
        initManagers(context);
        initDisplayManager();
        initCollisions();
        initGlViews();
        initEventHandlers();
        initProjectionMatrix();
    }

    private void startLauncher(Context context) {
        VrLog.i(TAG, "start 2D Launcher.");
        EventInjector.getInstance().startLauncher(context);
    }

    private void startUserGuide(Context context) {
        // Shows the guide only on the first run; the saved flag stops it from showing again.
        if (!SavingManager.getUserGuidePlayState(context)) {
            CommonAppTasks.showUserGuideActivity(context, TAG, 0);
            UserGuideStateManager.Companion.getInstance().setFirstUserGuideShowing(true);
            SavingManager.saveUserGuidePlayState(context, true);
        }
    }

    /**
     * The configuration manager of initialization; other methods can be used after that.
     */
    private void initManagers(Context context) {
        initCameraManager();
        initOrientationManager();
        initBroadcastManager(context);
    }

    private void initCameraManager() {
        CameraManager cameraManagerImpl = new CameraManagerImpl();
        CameraManagerProxy cameraManagerProxy = new CameraManagerProxy(cameraManagerImpl);
        // Registered as a proxy around the impl; the field is read back from the pool, so it holds
        // the same instance other modules get.
        ManagerPool.putManager(CameraManager.class, cameraManagerProxy);
        mCameraManager = ManagerPool.getManager(CameraManager.class);
    }

    private void initOrientationManager() {
        OrientationManager orientationManagerImpl = new OrientationManagerImpl();
        OrientationManagerProxy orientationManagerProxy = new OrientationManagerProxy(orientationManagerImpl);
        ManagerPool.putManager(OrientationManager.class, orientationManagerProxy);
        mOrientationManager = ManagerPool.getManager(OrientationManager.class);
    }

    private void initBroadcastManager(Context context) {
        mBroadcastManager = new BroadcastManager(context);
    }

    private void initDisplayManager() {
        AppDisplayManager.getInstance().initManager(mContext);
    }

    private void initCollisions() {
        // Drops static collisions left from an earlier scene before new screens are created.
        CollisionManager.getInstance().clearStaticCollisions();
    }

    /**
     * Initialize the view.
     */
    private void initGlViews() {
        initRoot();
        initSkyBox();
        initHandle();
        initScreens();
        // The menu is created after the screens and is not added to the tree here.
        initMenu();
    }

    /**
     * Initialize the root drawer groups.
     */
    private void initRoot() {
        mRoot = new GlDrawerGroup();
        mRoot.setDrawerTag(SCENE_ROOT_TAG);

        mDrawerRoot = new GlDrawerGroup();
        mDrawerRoot.setDrawerTag(SCENE_DRAWER_ROOT_TAG);
        mRoot.addChild(mDrawerRoot);
    }

    /**
     * Initialize the sky box.
     */
    private void initSkyBox() {
        mSkyBox = SkyBoxManager.getInstance().create(mContext);
        mRoot.addChild(mSkyBox);
    }

    /**
     * Initialize HandleDrawer and HandleController; see HandleManager.
     */
    private void initHandle() {
        HandleManagerImpl handleManagerImpl = new HandleManagerImpl(mContext);
        HandleManager handleManagerProxy = new HandleManagerProxy(handleManagerImpl);
        ManagerPool.putManager(HandleManager.class, handleManagerProxy);
        // The proxy is what is registered, but handle samples are pushed straight to the impl
        // through mHandleDataReceiver.
        mDrawerRoot.addChild(handleManagerProxy.getHandleDrawer());
        mHandleDataReceiver = handleManagerImpl;
    }

    /**
     * Initialize the screen's SceneRoot, including Surface Screen;
     */
    private void initScreens() {
        ScreenManager manager = ScreenManager.getInstance();
        boolean isCreateSuccessful = manager.createMainScreen(mContext);
        if (!isCreateSuccessful) {
            // A failure is only logged; the screen root is still fetched and attached.
            VrLog.w(TAG, () -> "warning! screen createFrom failed!");
        }

        GlDrawer screenRoot = manager.getScreensRoot();
        screenRoot.setOrder(SCREEN_ORDER);
        mDrawerRoot.addChild(screenRoot);
    }

    private void initMenu() {
        ScreenManager manager = ScreenManager.getInstance();
        manager.createMenu(mContext);
    }

    private void initEventHandlers() {
        mEventManager = new EventManager();
        mEventManager.addEventHandler(new HomeEventHandler());
        mEventManager.addEventHandler(new BackEventHandler());
        // Two confirm handlers with different arguments are registered; the touch handler is added
        // only when touchpad slide is supported.
        mEventManager.addEventHandler(new ConfirmEventHandler(4));
        mEventManager.addEventHandler(new ConfirmEventHandler(8, 1));
        mEventManager.addEventHandler(new VolumeUpEventHandler());
        mEventManager.addEventHandler(new VolumeDownEventHandler());
        mEventManager.addEventHandler(new CaptureEvent());
        if (FeatureSwitchManager.getInstance().isSupportTouchPadSlide()) {
            mEventManager.addEventHandler(new TouchEventHandler());
        }
    }

    /**
     * Set the default transformation matrix, such as the field of perspective projection.
     * For details, see Constants.
     */
    private void initProjectionMatrix() {
        float[] projection = new float[16];
        // With FIELD_OF_VIEW 95 and aspect 1, horizontal and vertical fields match; anything
        // nearer than 0.1 or farther than 100 is clipped.
        Matrix.perspectiveM(projection, 0, Constants.FIELD_OF_VIEW, Constants.VR_ASPECT, Constants.Z_NEAR,
            Constants.Z_FAR);
        mProjection = new Matrix4(projection);
    }

    /**
     * Initialize the GL resources of the scene.
     */
    public void setup() {
        VrLog.i(TAG, () -> "setup");

        // Must run on the GL thread after construction, since it initializes GL resources for
        // every drawer in the tree.
        mRoot.glInit();
    }

    private Quaternion packQuaternionData(float x, float y, float z, float w, Quaternion lastHandleData) {
        Quaternion handleData;

        // Accepts a norm between 0.9 and 1.1. For example, (0, 0, 0, 0.5) has norm 0.5 and is
        // rejected.
        final double epsilon = 0.1f;
        double squareSum = x * x + y * y + z * z + w * w;
        if (Math.abs(Math.sqrt(squareSum) - 1) > epsilon) {
            VrLog.w(TAG,
                String.format(Locale.getDefault(), "error quaternion data (%.3f, %.3f, %.3f, %.3f), squareSum %f.", x,
                    y, z, w, squareSum));
            // A rejected sample reuses the last good rotation, so the handle holds still rather
            // than jumping or scaling.
            handleData = lastHandleData;
        } else {
            handleData = new Quaternion(x, y, z, w);
        }

        return handleData;
    }

    /**
     * Update VrSdk game handle data. After receiving the callback SDK data, <br>
     * the method is called each time when the data is updated.
     *
     * @param handleAlive determines whether the handle data updates.
     * @param x x coordinate.
     * @param y y coordinate.
     * @param z z coordinate.
     * @param w w coordinate.
     */
    public void updateHandleData(boolean handleAlive, float x, float y, float z, float w) {
        Quaternion handleData = packQuaternionData(x, y, z, w, mLastHandleData);
        mHandleDataReceiver.onNewHandleData(handleAlive, handleData.toMatrix4());

        // Keep the rotation to fall back on when the next data is invalid.
        mLastHandleData = handleData;
    }

    /**
     * Update helmet drawing transformation matrix with the helmet rotation from VrSdk.
     */
    public void updateDrawer(int viewType, float x, float y, float z, float w) {
        Matrix4 helmet = new Quaternion(x, y, z, w).toMatrix4();

        // The sky box gets the raw head rotation only, so the orientation reset does not move it.
        updateDrawer(viewType, helmet, mSkyBox);

        // The orientation offset is applied after the sky box draw, so only the drawer root and
        // the stored helmet rotation include it.
        helmet = helmet.times(mOrientationManager.getRotation());

        updateDrawer(viewType, helmet, mDrawerRoot);

        mOrientationManager.setCurrentHelmetRotation(helmet);
    }

    private void updateDrawer(int viewType, Matrix4 helmet, GlDrawer drawer) {
        Matrix4 view = mCameraManager.getViewMatrix(viewType, helmet);

        // The result is projection × view, in column-major form as android.opengl.Matrix expects.
        float[] viewProjection = mProjection.times(view).getArray();
        drawer.drawSelf(viewProjection);
    }

    /**
     * Return EventHandler.handleEvent to API Manager.
     */
    public int transferHandleEvent(int deviceState, float pitch, float roll) {
        ControllerEvent event = new ControllerEvent(deviceState, pitch, roll, System.currentTimeMillis());
        int action = mEventManager.handleEvent(event);
        // Local handling runs first; then the tree sees the action, and queued GL tasks run last,
        // so they see the state these produced.
        handleEvent(action);

        mRoot.onHandlerEvent(action);

        GlTaskManager taskManager = ManagerPool.getManager(GlTaskManager.class);
        // The task manager may not be registered yet; if it is absent, the tasks are skipped for
        // this event.
        if (taskManager != null) {
            taskManager.executeGlTasks();
        }

        return action;
    }

    private void handleEvent(int eventType) {
        switch (eventType) {
            // Action 1 resets orientation, and action 3 quits the VR SDK; other actions are only
            // passed to the tree.
            case 1:
                mOrientationManager.reset();
                break;
            case 3:
                callVrSdkDestroy(true, "exit by handle event quit.");
                break;
            default:
                break;
        }
    }

    private void callVrSdkDestroy(boolean startLauncher, String lastWord) {
        // Runs off the calling thread, so the event path does not block while the SDK quits.
        CoroutineHelper.executeAsyncTask((coroutineScope) -> {
            VrLog.i(TAG, "quit step 0, reason: " + lastWord);
            GlToJniLib.callVrSdkQuit(startLauncher);
            return Unit.INSTANCE;
        });
    }

    /**
     * Release the broadcast manager and the drawers.
     */
    public void destroy() {
        VrLog.i(TAG, () -> "quit step, GlManager destroy");
        // Broadcasts are released before the drawers, so no receiver can reach a destroyed tree.
        mBroadcastManager.destroy();
        mRoot.destroy();
    }
}
