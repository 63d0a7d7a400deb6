package com.huawei.vrvirtualscreen.gldrawer.screen;

import android.content.Context;

import com.huawei.vrvirtualscreen.ManagerPool;
import com.huawei.vrvirtualscreen.datareporter.reportobject.ReportExitMainObject;
import com.huawei.vrvirtualscreen.datareporter.reportobject.ReportExitSubObject;
import com.huawei.vrvirtualscreen.datareporter.reportobject.ReportStartMainObject;
import com.huawei.vrvirtualscreen.datareporter.reportobject.ReportStartSubObject;
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawer;
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawerGroup;
import com.huawei.vrvirtualscreen.gldrawer.screen.menu.MenuManager;
import com.huawei.vrvirtualscreen.gldrawer.screen.open.ScreenLocationManager;
import com.huawei.vrvirtualscreen.gldrawer.screen.panel.MainScreenPanelFactory;
import com.huawei.vrvirtualscreen.gldrawer.screen.panel.ScreenPanel;
import com.huawei.vrvirtualscreen.gldrawer.screen.panel.SubScreenPanelFactory;
import com.huawei.vrvirtualscreen.handle.open.HandleManager;
import com.huawei.vrvirtualscreen.manager.UserGuideStateManager;
import com.huawei.vrvirtualscreen.task.open.CoroutineHelper;
import com.huawei.vrvirtualscreen.task.open.GlTaskManager;
import com.huawei.vrvirtualscreen.utils.VrLog;

import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Consumer;

import kotlin.Unit;

import kotlinx.coroutines.Job;

public class ScreenManager {
    public static final String TAG = "ScreenManager";

    private static final String ROOT_TAG = "ScreenRoot";

    private static final int DEFAULT_SCREEN_COUNTS = 2;

    private static final long ATTENTION_LOST_DELAY = 1000L;

    private GlDrawerGroup mRoot = new GlDrawerGroup() {
        @Override
        public void destroy() {
            // 对主屏/副屏使用情况上报
            reportMainExit(mMainScreen);
            VrLog.w(TAG, () -> ("main screen report."));
            reportSubExit(mSubScreen);
            VrLog.w(TAG, () -> ("sub screen report when exit."));
            super.destroy();
        }
    };

    private ScreenPanel mMainScreen, mSubScreen;

    private ScreenPanel mAttentionScreen = null;

    private ScreenPanel mLastAttention = null;

    private Job mLostAttentionJob = null;

    private ArrayList<ScreenPanel> mScreens = new ArrayList<>(DEFAULT_SCREEN_COUNTS);

    private ArrayList<Consumer<Boolean>> mSubScreenListener = new ArrayList<>(DEFAULT_SCREEN_COUNTS);

    private ScreenLocationManager mLocationManager;

    // 主屏/副屏打开时间
    private long mEnterScreenTime;
    private long mEnterSubScreenTime;

    /**
     * The holder class builds the singleton lazily on first getInstance(), with thread safety from
     * class initialisation.
     */
    private static class Instance {
        private static ScreenManager sInstance = new ScreenManager();
    }

    private ScreenManager() {
        mRoot.setDrawerTag(ROOT_TAG);
        mLocationManager = new ScreenLocationManagerImpl();
        UserGuideStateManager.Companion.getInstance().registerStateChangeListener(this::onUserGuideStateChanged);
        // If HandleManager is not yet in ManagerPool when the singleton is built, focus changes
        // are never observed and attention never moves.
        HandleManager handleManager = ManagerPool.getManager(HandleManager.class);
        if (handleManager != null) {
            handleManager.registerFocusStateListener(this::onHandlerFocusChanged);
        }
    }

    /**
     * 单例模式
     *
     * @return ScreenManager
     */
    public static ScreenManager getInstance() {
        return Instance.sInstance;
    }

    /**
     * 获取Root节点
     *
     * @return Root节点
     */
    public GlDrawerGroup getScreensRoot() {
        return mRoot;
    }

    /**
     * 创建主屏
     *
     * @param context 上下文
     * @return boolean
     */
    public boolean createMainScreen(Context context) {
        // Only one main screen is ever created. A second call returns false without touching the
        // existing one.
        if (mMainScreen != null) {
            VrLog.w(TAG, () -> "main screen already created.");
            return false;
        }

        mMainScreen = new MainScreenPanelFactory().createScreenPanel(context, "HW-VR-Virtual-Screen")
                .orElse(null);
        if (mMainScreen == null) {
            VrLog.w(TAG, () -> "warning in createMainScreen, create screen panel failed!");
            return false;
        }
        // 主屏显示时间，单位ms
        mEnterScreenTime = System.currentTimeMillis();
        // 主屏开启上报
        ReportStartMainObject startMainObject = new ReportStartMainObject();
        startMainObject.report();
        mRoot.addChild(mMainScreen);
        mScreens.add(mMainScreen);
        mLocationManager.setMainScreen(mMainScreen);
        // The main screen is the default toast target until some panel gains attention.
        mLastAttention = mMainScreen;
        return true;
    }

    /**
     * 创建副屏
     *
     * @param context         上下文
     * @param targetDisplayId 副屏id
     * @param name            副屏名称
     * @return boolean
     */
    public boolean createSubScreen(Context context, int targetDisplayId, String name) {
        if (mSubScreen != null) {
            // An active sub screen is rejected. A hidden one is shown again, and the new
            // targetDisplayId and name are ignored.
            if (mSubScreen.isActive()) {
                VrLog.w(TAG, "sub-screen already show right now.");
                return false;
            } else {
                VrLog.w(TAG, () -> "sub screen already created, show it");
                showSubScreen();
                return true;
            }
        }

        mSubScreen = new SubScreenPanelFactory().createScreenPanel(context, targetDisplayId, name)
                .orElse(null);
        if (mSubScreen == null) {
            VrLog.w(TAG, () -> "sub screen create failed.");
            return false;
        }

        mRoot.addChild(mSubScreen);
        mScreens.add(mSubScreen);
        mLocationManager.setSubScreen(mSubScreen);
        showSubScreen();
        return true;
    }

    private void showSubScreen() {
        mSubScreen.resetCanvasRotation();
        mSubScreen.setActive(true);
        mSubScreenListener.forEach(action -> action.accept(true));
        mLocationManager.resetSubScreenLocation(true);
        // 副屏显示时间，单位ms
        mEnterSubScreenTime = System.currentTimeMillis();
        // 副屏开启上报
        ReportStartSubObject startSubObjectObject = new ReportStartSubObject();
        startSubObjectObject.report();
    }

    /**
     * 关闭副屏
     */
    public void destroySubScreen() {
        if (mSubScreen != null) {
            // The exit report must come before setActive(false), because reportSubExit skips
            // inactive panels.
            reportSubExit(mSubScreen);
            // The panel stays in mRoot and mScreens. A later createSubScreen reuses it through
            // showSubScreen instead of building a new one.
            mSubScreen.setActive(false);
        }
        // Toasts go back to the main screen's display once the sub screen closes.
        mLastAttention = mMainScreen;
        mSubScreenListener.forEach(action -> action.accept(false));
    }

    private void reportMainExit(ScreenPanel screenPanel) {
        if (screenPanel != null && screenPanel.isActive()) {
            ReportExitMainObject exitMainObject = new ReportExitMainObject(mEnterScreenTime,
                screenPanel.getScreenCanvasInfo().isHorizontal(), screenPanel.getScreenCanvasInfo().getScaleLevel());
            exitMainObject.report();
        }
    }

    private void reportSubExit(ScreenPanel screenPanel) {
        if (screenPanel != null && screenPanel.isActive()) {
            ReportExitSubObject exitSubObject = new ReportExitSubObject(mEnterSubScreenTime,
                screenPanel.getScreenCanvasInfo().isHorizontal(), screenPanel.getScreenCanvasInfo().getScaleLevel());
            exitSubObject.report();
        }
    }

    /**
     * 创建屏幕菜单
     *
     * @param context 上下文
     */
    public void createMenu(Context context) {
        boolean isCreatedSuccessful = MenuManager.getInstance().createMenu(context, mMainScreen);
        VrLog.i(TAG, () -> ("created menu " + (isCreatedSuccessful ? "success" : "failed.")));
    }

    private void hijackAttention(ScreenPanel attentionPanel) {
        // A new focus always cancels any pending delayed loss, even when the panel is unchanged,
        // so attention stays on the screen the pointer came back to.
        if (mLostAttentionJob != null) {
            mLostAttentionJob.cancel(null);
            mLostAttentionJob = null;
        }
        // The menu is rebound and attention flags recomputed only when attention moves to a
        // different panel. Repeated focus events on the same panel do nothing more.
        if (mAttentionScreen != attentionPanel) {
            bindMenu(attentionPanel);
            mAttentionScreen = attentionPanel;
            // 记录最后一个焦点屏幕
            mLastAttention = attentionPanel;
            mScreens.forEach(panel -> panel.setAttention(panel == attentionPanel));
        }
    }

    private void lostAttentionDelay() {
        // Attention is dropped only after ATTENTION_LOST_DELAY (1000 ms) with no focused panel.
        // This lets the pointer pass briefly between screens without the menu unbinding and
        // rebinding. The job is stored so hijackAttention can cancel it if focus returns first; an
        // earlier pending job is cancelled, so only the latest loss counts.
        if (mLostAttentionJob != null) {
            mLostAttentionJob.cancel(null);
        }
        mLostAttentionJob = CoroutineHelper.executeAsyncTask(ATTENTION_LOST_DELAY, unused -> {
            lostAttention();
            return Unit.INSTANCE;
        });
    }

    private void lostAttention() {
        // hijackAttention cancels the job and sets this field to null when focus returns, so a
        // null here means the pending loss was overridden and attention must stay.
        if (mLostAttentionJob == null) {
            return;
        }
        GlTaskManager manager = ManagerPool.getManager(GlTaskManager.class);
        if (manager == null || mAttentionScreen == null) {
            return;
        }
        // unbind menu, must run in gl thread; only the panel that lost attention, if it still has it.
        ScreenPanel lostScreen = mAttentionScreen;
        manager.addGlTask(() -> {
            if (mAttentionScreen != lostScreen) {
                return Unit.INSTANCE;
            }
            MenuManager.getInstance().unbindMenu(lostScreen, mRoot);
            lostScreen.setAttention(false);
            mAttentionScreen = null;
            return Unit.INSTANCE;
        });
    }

    private void bindMenu(ScreenPanel focusPanel) {
        MenuManager.getInstance().bindMenuToPanel(focusPanel, isMainScreen(focusPanel));
    }

    /**
     * 判断当前屏幕是否为主屏
     *
     * @param panel 当前屏幕
     * @return 是否为主屏
     */
    public boolean isMainScreen(ScreenPanel panel) {
        return (panel != null) && (panel == mMainScreen);
    }

    /**
     * 重置屏幕位置
     */
    public void resetScreenLocation() {
        mLocationManager.resetScreensLocation();
    }

    /**
     * 调整屏幕位置
     *
     * @param caller         调用方
     * @param isCallerCore   是否是核心屏幕
     * @param isNeedAttached 是否需要吸附
     */
    public void adjustScreensLocation(ScreenPanel caller, boolean isCallerCore, boolean isNeedAttached) {
        mLocationManager.adjustScreenLocations(caller, isCallerCore, isNeedAttached);
    }

    /**
     * 获取吸附角度
     *
     * @return 吸附角度
     */
    public float getAttachAngle() {
        return mLocationManager.getAttachAngle();
    }

    /**
     * 旋转屏幕
     *
     * @param rotatePanel 当前操作屏幕
     */
    public void rotateScreen(ScreenPanel rotatePanel) {
        // Only panels managed here are rotated. An unknown or null panel is silently ignored.
        mScreens.stream().filter(screen -> screen == rotatePanel).findFirst().ifPresent(ScreenPanel::rotateScreen);
    }

    /**
     * 缩放屏幕
     *
     * @param scalePanel 当前操作屏幕
     */
    public void scaleScreen(ScreenPanel scalePanel) {
        mScreens.stream().filter(screen -> screen == scalePanel).findFirst().ifPresent(ScreenPanel::scaleScreen);
    }

    /**
     * 注册副屏监听器
     *
     * @param listener 需要注册的监听器
     */
    public void registerSubScreenListener(Consumer<Boolean> listener) {
        // A null listener is ignored. Duplicates are added again and then called once per
        // registration.
        Optional.ofNullable(listener).ifPresent(action -> {
            mSubScreenListener.add(action);
        });
    }

    /**
     * onDisplayChanged
     *
     * @param displayId ID
     */
    public void onDisplayChanged(int displayId) {
        VrLog.i(TAG, () -> ("onDisplayChanged display " + displayId));
        // Every managed panel targeting the changed display is notified, so more than one may
        // react.
        mScreens.stream()
            .filter(screenPanel -> screenPanel.getTargetDisplayId() == displayId)
            .forEach(ScreenPanel::onTargetDisplayChanged);
    }

    /**
     * 获取焦点屏幕
     *
     * @return 焦点
     */
    public Optional<ScreenPanel> getAttentionScreen() {
        return Optional.ofNullable(mAttentionScreen);
    }

    private void onHandlerFocusChanged(GlDrawer currentFocus) {
        // The currentFocus argument is not used. Focus is read from the managed panels themselves,
        // and if several report focus, findAny may return any of them.
        Optional<ScreenPanel> focusPanel =
            mScreens.stream()
                .filter(GlDrawerGroup::isFocus)
                .findAny();
        if (focusPanel.isPresent()) {
            hijackAttention(focusPanel.get());
        } else {
            lostAttentionDelay();
        }
    }

    private void onUserGuideStateChanged(boolean isShowing) {
        mScreens.forEach(ScreenPanel::userGuideStateChanged);
    }
}
