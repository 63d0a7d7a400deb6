package com.huawei.vrvirtualscreen.display;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.huawei.android.vrsystem.IVRSystemServiceManagerEx;
import com.huawei.vrvirtualscreen.ManagerPool;
import com.huawei.vrvirtualscreen.gldrawer.screen.ScreenManager;
import com.huawei.vrvirtualscreen.manager.FeatureSwitchManager;
import com.huawei.vrvirtualscreen.task.open.CommonAppTasks;
import com.huawei.vrvirtualscreen.task.open.CoroutineHelper;
import com.huawei.vrvirtualscreen.task.open.GlTaskManager;
import com.huawei.vrvirtualscreen.utils.VrLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import kotlin.Unit;

/**
 * 虚拟屏显示帮助类
 *
 */
public class AppDisplayManager implements DisplayManager.DisplayListener {
    private static final String TAG = "AppDisplayManager";
    private static final String DISPLAY_NAME_PREFIX = "HW-VR-Virtual-Display-";
    private static final String DISPLAY_NAME_SUFFIX = "-Src";

    /**
     * Part of the display name; it is raised after each full teardown so a newly created display
     * never matches a name from an earlier round.
     */
    private int mVirtualScreenIndex = 0;
    /**
     * Set when creation is requested, before the system reports the display; cleared only by
     * destroyAllVirtualDisplay.
     */
    private boolean mIsCreated = false;
    private Display mCreatedDisplay;
    /**
     * A dismissed display is kept alive and only hidden; createVirtualDisplay re-shows it instead
     * of creating a new one.
     */
    private boolean mIsVirtualDisplayDismissed = false;

    private int mCreatedDisplayId;
    private DisplayManager mDisplayManager;
    private WeakReference<Context> mContextReference = new WeakReference<>(null);

    private AppDisplayManager() {}

    public static AppDisplayManager getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 初始化 DisplayManager.
     *
     * @param context 上下文
     */
    public void initManager(Context context) {
        Optional.ofNullable(context).ifPresent(it -> {
            mContextReference = new WeakReference<>(it);
            mDisplayManager = (DisplayManager) it.getSystemService(Context.DISPLAY_SERVICE);
            // The listener runs on the calling thread's looper because the handler is null.
            Optional.ofNullable(mDisplayManager).ifPresent(manager ->
                    manager.registerDisplayListener(this, null));
        });
    }

    private Optional<Display> getMainDisplay() {
        return Optional.ofNullable(mDisplayManager).map(it -> it.getDisplay(Display.DEFAULT_DISPLAY));
    }

    /**
     * 创建虚拟屏
     *
     * @param context 上下文
     * @return 是否创建成功
     */
    public boolean createVirtualDisplay(Context context) {
        if (!FeatureSwitchManager.getInstance().isSupportMultiDisplay()) {
            VrLog.w(TAG, "don't support multi display in this framework.");
            return false;
        }

        // 虚拟屏被dismiss，重新显示
        if (mIsVirtualDisplayDismissed) {
            showVirtualDisplayWhenDismissed(context);
            return true;
        }

        if (mIsCreated) {
            VrLog.i(TAG, () -> "createVirtualDisplay failed, already created.");
            return false;
        }

        if (context == null) {
            VrLog.i(TAG, "error in createVirtualDisplay, context is null!");
            return false;
        }

        Optional<Display> displayOptional = getMainDisplay();
        if (!displayOptional.isPresent()) {
            VrLog.i(TAG, "error in createVirtualDisplay, no main display");
            return false;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        displayOptional.get().getRealMetrics(metrics);

        Display.Mode displayMode = displayOptional.get().getMode();
        // Physical size divided by the scale, e.g. 2560x1440 with scale 2.0 gives 1280x720; the
        // int cast truncates.
        int width = (int) (displayMode.getPhysicalWidth() /
                FeatureSwitchManager.getInstance().getResolutionScale());
        int height = (int) (displayMode.getPhysicalHeight() /
                FeatureSwitchManager.getInstance().getResolutionScale());
        // Density is scaled the same way so content keeps its apparent size.
        int dpi = (int) (metrics.densityDpi / FeatureSwitchManager.getInstance().getResolutionScale());

        int[] displayPara = new int[] {width, height, dpi};
        String displayName = DISPLAY_NAME_PREFIX + mVirtualScreenIndex + DISPLAY_NAME_SUFFIX;
        VrLog.i(TAG, () -> "createVirtualDisplay " + displayName + " with params "
                + Arrays.toString(displayPara));
        // Set before the system call and kept even if that call returns false, so later calls are
        // refused until destroyAllVirtualDisplay runs.
        mIsCreated = true;
        // The display is created asynchronously; onDisplayAdded picks it up by matching its name.
        return IVRSystemServiceManagerEx.createVrDisplay(displayName, displayPara, context);
    }

    /**
     * 虚拟屏被dismiss后重新显示
     *
     * @param context 上下文
     */
    private void showVirtualDisplayWhenDismissed(Context context) {
        VrLog.i(TAG, "virtual display dismissed, show it.");
        // Reset first so a later destroyVirtualDisplay can dismiss it again.
        mIsVirtualDisplayDismissed = false;
        CommonAppTasks.showAppDisplayActivity(context, TAG, mCreatedDisplayId);
        showSubScreenDrawer(context, mCreatedDisplayId, getCaptureDisplayName());
    }

    private void showSubScreenDrawer(Context context, int displayId, String captureDisplayName) {
        GlTaskManager taskManager = ManagerPool.getManager(GlTaskManager.class);
        if (taskManager == null) {
            VrLog.w(TAG, "show sub screen failed because of null TaskManager.");
            return;
        }

        // 新建和显示Sub Screen
        taskManager.addGlTask(() -> {
            boolean result = ScreenManager.getInstance().createSubScreen(context, displayId, captureDisplayName);
            VrLog.i(TAG, "show sub screen " + (result ? "success." : "failed."));
            return Unit.INSTANCE;
        });
    }

    /**
     * 销毁虚拟屏幕
     *
     * @param context 上下文
     */
    public void destroyVirtualDisplay(Context context) {
        if (!FeatureSwitchManager.getInstance().isSupportMultiDisplay()) {
            VrLog.w(TAG, "don't support multi display in this framework.");
            return;
        }

        // Repeated dismiss calls are ignored until the display is shown again.
        if (mIsVirtualDisplayDismissed) {
            VrLog.w(TAG, "virtual display is already dismissed, ignore.");
            return;
        }

        // 虚拟屏dismiss
        VrLog.i(TAG, "dismiss virtual display.");
        mIsVirtualDisplayDismissed = true;
        // Only hides the display; the system display and mIsCreated stay, so nothing is recreated
        // on the next show.
        showAppDisplayActivity(context, mCreatedDisplayId);
    }

    private void showAppDisplayActivity(Context context, int displayId) {
        // Runs asynchronously after a 100 ms delay.
        CoroutineHelper.executeAsyncTask(100L, s -> {
            CommonAppTasks.showAppDisplayActivity(context, TAG, displayId);
            return Unit.INSTANCE;
        });
    }

    /**
     * 销毁虚拟屏和退出虚拟屏相关activity
     *
     * @param context 上下文
     */
    public void destroyAllVirtualDisplay(Context context) {
        if (!FeatureSwitchManager.getInstance().isSupportMultiDisplay()) {
            VrLog.w(TAG, "don't support multi display in this framework.");
            return;
        }

        if (context == null) {
            VrLog.i(TAG, "error in destroyAllVirtualDisplay, context is null!");
            return;
        }

        VrLog.i(TAG, () -> "destroyAllVirtualDisplay");
        IVRSystemServiceManagerEx.destroyAllVrDisplay(context);

        VrLog.i(TAG, "destroy display activity by private broadcast.");
        // Only receivers holding this permission get the broadcast that closes the display
        // activities.
        context.sendBroadcast(new Intent("action_destroy_sub_display"),
                "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST");

        // Reset together with the index bump so the next creation uses a fresh display name.
        mIsCreated = false;
        mIsVirtualDisplayDismissed = false;
        ++mVirtualScreenIndex;
    }

    @Override
    public void onDisplayAdded(int displayId) {
        Context context = mContextReference.get();
        if (context == null || mDisplayManager == null) {
            VrLog.e(TAG, () -> "error in onDisplayAdded, context or displayManager is null!");
            return;
        }

        Display addedDisplay = mDisplayManager.getDisplay(displayId);
        if (addedDisplay == null) {
            VrLog.e(TAG, () -> "error in onDisplayAdded, added display is null!");
            return;
        }

        VrLog.i(TAG, () -> "onAppDisplayAdded() " + addedDisplay.getName() + ", id " + displayId);
        printAllDisplay();
        // Must use the same index as createVirtualDisplay; it is bumped only in
        // destroyAllVirtualDisplay, so this matches the display requested in the current round.
        String waitingDisplayName = DISPLAY_NAME_PREFIX + mVirtualScreenIndex + DISPLAY_NAME_SUFFIX;
        // Ignores displays created elsewhere and displays from an earlier round that still show
        // up.
        if (!mIsCreated || !waitingDisplayName.equals(addedDisplay.getName())) {
            VrLog.i(TAG, () -> "not created screen, ignore.");
            return;
        }

        // Saved so a later dismiss and re-show can reach the same display.
        mCreatedDisplayId = displayId;
        mCreatedDisplay = addedDisplay;
        showAppDisplayActivity(context, displayId);
        showSubScreenDrawer(context, displayId, getCaptureDisplayName());
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        VrLog.i(TAG, () -> "onAppDisplayRemoved(), id " + displayId);
        printAllDisplay();
        // Only the cached Display is dropped; mCreatedDisplayId and mIsCreated are kept.
        if (mCreatedDisplayId == displayId) {
            mCreatedDisplay = null;
        }
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // mDisplayManager is set in initManager, and the listener is registered only after that,
        // so it is not null here.
        Display display = mDisplayManager.getDisplay(displayId);
        if (display == null) {
            VrLog.e(TAG, () -> "error in onDisplayChanged, display is null!");
            return;
        }

        Point point = new Point();
        display.getRealSize(point);
        int rotation = display.getRotation();
        VrLog.i(TAG, () -> "onAppDisplayChanged() displayId " + displayId + ", width " +
                point.x + ", height " + point.y + ", rotation " + rotation);
        ScreenManager.getInstance().onDisplayChanged(displayId);
    }

    private String getCaptureDisplayName() {
        // Capture name is the same name without the "-Src" suffix, e.g. "HW-VR-Virtual-Display-0".
        return DISPLAY_NAME_PREFIX + mVirtualScreenIndex;
    }

    public Optional<Display> getCreatedDisplay() {
        return Optional.ofNullable(mCreatedDisplay);
    }

    private void printAllDisplay() {
        if (mDisplayManager == null) {
            return;
        }

        VrLog.i(TAG, () -> "------ printAllDisplay start ------");
        Stream.of(mDisplayManager.getDisplays()).forEach(display ->
                VrLog.i(TAG, display::toString));
        VrLog.i(TAG, () -> "------ printAllDisplay end ------");
    }

    private static class Instance {
        private static final AppDisplayManager INSTANCE = new AppDisplayManager();
    }
}
