/*
 * Tracks the default display and one VR virtual display per session, creating and destroying it
 * through IVRSystemServiceManagerEx and reacting to DisplayManager callbacks delivered on the main
 * looper. init must run first: it stores the context weakly and registers this listener, and until
 * then displayManager is null and display lookups come back empty. createVirtualDisplay requests a
 * display named getVirtualDisplayName() + "-Src", sized from the main display. When onDisplayAdded
 * sees that exact name it records the id, launches the app display after a delay and opens the sub
 * screen. Every destroy increments sessionCount, so the next request uses a new name.
 */
package app.display2;

import app.display3.FeatureManager;
import app.display.launcher.DisplayLauncher;
import app.display.launcher.TaskScheduler;
import app.log.DisplayUtil;
import app.log.VrLogger;
import app.vr.screen.ScreenManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import com.huawei.android.vrsystem.IVRSystemServiceManagerEx;
import com.huawei.vrbase.NativeLib;

import java.lang.ref.WeakReference;
import java.util.Optional;
import java.util.stream.Stream;

import kotlin.Unit;

/**
 * AppDisplayManager handle all about display.
 */
public class AppDisplayManager implements DisplayManager.DisplayListener {
    /**
     * Holds an empty reference until init, so callbacks that arrive earlier read a null context
     * and return early.
     */
    public WeakReference<Context> contextRef;
    /**
     * Set from DisplayUtil in init; onDisplayRemoved compares against it to decide whether to
     * request a native exit.
     */
    public int mainDisplayId;
    public DisplayManager displayManager;
    /**
     * Suffix of the virtual display name. Each destroy increments it, so a display still named for
     * an older session no longer matches in onDisplayAdded.
     */
    public int sessionCount = 0;
    /**
     * Main display parameters captured when the virtual display is requested; onDisplayChanged
     * compares new main display parameters against them.
     */
    public DisplayParams virtualParams;
    public Display virtualDisplay;
    /**
     * Assigned only in onDisplayAdded. Until then it is 0, which equals Display.DEFAULT_DISPLAY,
     * and show and dismiss launch onto that id.
     */
    public int virtualDisplayId;
    /**
     * True from the create request until a destroy; onDisplayAdded accepts the new display only
     * while it is set.
     */
    public boolean virtualDisplayCreated = false;
    /**
     * While true, the next createVirtualDisplay call re-shows the existing display instead of
     * requesting a new one.
     */
    public boolean virtualDisplayDismissed = false;

    public AppDisplayManager() {
        contextRef = new WeakReference<>(null);
    }

    /**
     * get main display.
     * @return return the main display.
     */
    public final Optional<Display> getMainDisplay() {
        // Empty before init, or when the display service was unavailable.
        return Optional.ofNullable(displayManager).map(displayManager -> displayManager.getDisplay(Display.DEFAULT_DISPLAY));
    }

    public static AppDisplayManager getInstance() {
        // The holder class is loaded on first call, which gives lazy, thread-safe creation by the
        // JVM's class-initialisation rules.
        return AppDisplayManagerHolder.getInstance();
    }

    public void init(Context context) {
        // A null context leaves every field unset, so the listener is never registered and all
        // lookups stay empty.
        Optional.ofNullable(context).ifPresent(noNullContext -> {
            contextRef = new WeakReference<>(noNullContext);
            mainDisplayId = DisplayUtil.getDisplayId(noNullContext);
            displayManager = (DisplayManager) noNullContext.getSystemService(Context.DISPLAY_SERVICE);
            // Passing the main looper's Handler makes every onDisplay* callback run on the main
            // thread.
            Optional.ofNullable(displayManager).ifPresent(displayManager -> displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper())));
        });
    }

    /**
     * Clears the dismissed flag and starts the app display at once, not after showDelayed's 100
     * ms. It then reopens the sub screen under the current session name without the "-Src" suffix.
     */
    public final void showVirtualDisplay(Context context) {
        VrLogger.info("AppDisplayManager", "virtual display dismissed, show it.");
        virtualDisplayDismissed = false;
        DisplayLauncher.startAppDisplay(context, "AppDisplayManager", virtualDisplayId);
        showSubScreen(context, virtualDisplayId, getVirtualDisplayName());
    }

    public final void printAllDisplays() {
        if (displayManager == null) {
            return;
        }

        VrLogger.info("AppDisplayManager", () -> "------ printAllDisplay start ------");
        Stream.of(displayManager.getDisplays()).forEach(display -> VrLogger.info("AppDisplayManager", display::toString));
        VrLogger.info("AppDisplayManager", () -> "------ printAllDisplay end ------");
    }

    @Override
    public void onDisplayAdded(int displayId) {
        Context context = contextRef.get();
        if (context == null || displayManager == null) {
            VrLogger.error("AppDisplayManager", () -> "error in onDisplayAdded, context or displayManager is null!");
            return;
        }
        Display addedDisplay = displayManager.getDisplay(displayId);
        if (addedDisplay == null) {
            VrLogger.error("AppDisplayManager", () -> "error in onDisplayAdded, added display is null!");
            return;
        }
        VrLogger.info("AppDisplayManager", () -> "onAppDisplayAdded() " + addedDisplay.getName() + ", id " + displayId);
        printAllDisplays();

        // Accepts only the display requested in the current session. For example, with
        // sessionCount 2 the expected name is "HW-VR-Virtual-Display-2-Src". Any other display, or
        // any display added after a destroy cleared virtualDisplayCreated, is ignored.
        String srcVirtualName = getVirtualDisplayName() + "-Src";
        if (!virtualDisplayCreated || !srcVirtualName.equals(addedDisplay.getName())) {
            VrLogger.info("AppDisplayManager", () -> "not created screen, ignore.");
            return;
        }
        virtualDisplayId = displayId;
        virtualDisplay = addedDisplay;

        // The app display launch is delayed by 100 ms. The sub screen is opened asynchronously
        // under the name without the suffix.
        showDelayed(context, displayId);
        showSubScreen(context, displayId, getVirtualDisplayName());
    }

    @Override
    public void onDisplayChanged(int displayId) {
        Context context = contextRef.get();
        Display display = displayManager.getDisplay(displayId);
        if (context == null || display == null) {
            VrLogger.error("AppDisplayManager", "onDisplayChanged with params null.");
            return;
        }
        // Only changes to the default display are checked, and only while a virtual display
        // exists. If width, height or dpi differ from those captured at creation, the virtual
        // display is destroyed and the sub screen is closed.
        if (virtualDisplayCreated && virtualParams != null && displayId == Display.DEFAULT_DISPLAY) {
            DisplayParams currentParams = createDisplayParams(display);
            if (!DisplayParams.isSameParams(virtualParams, currentParams)) {
                VrLogger.warn("AppDisplayManager", "Main display params changes to " + currentParams + ", needs to destroy virtual display.");
                destroyVirtualDisplay(context);
                TaskScheduler.launchOnDispatcher(scope -> {
                    // When change the main display params, we should also close the subScreen which already showing virtual display.
                    ScreenManager.getInstance().closeSubScreen();
                    return Unit.INSTANCE;
                });
            }
        }
        // Every change, including default-display ones that triggered a destroy, is still
        // forwarded to ScreenManager on the dispatcher.
        TaskScheduler.launchOnDispatcher(scope -> {
            // forward onDisplayChanged to screenManager
            ScreenManager.getInstance().onDisplayChanged(displayId);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        VrLogger.info("AppDisplayManager", () -> "onAppDisplayRemoved(), id " + displayId);
        printAllDisplays();
        // Losing the main display ends the VR session through NativeLib on the dispatcher.
        if (getMainDisplayId() == displayId) {
            // main display removed, request exit.
            TaskScheduler.launchOnDispatcher(scope -> {
                NativeLib.requestExit(true);
                VrLogger.info("AppDisplayManager", () -> "Abnormal exit VR display.");
                return Unit.INSTANCE;
            });
        }
        // Only the cached Display is cleared here; virtualDisplayId, virtualDisplayCreated and
        // sessionCount are left as they are.
        if (virtualDisplayId == displayId) {
            virtualDisplay = null;
        }
    }

    /**
     * create virtual display if needed, call SDK to create new virtual display.
     * @param context context
     * @return boolean, true for success
     */
    public boolean createVirtualDisplay(Context context) {
        // Checks run in this order: feature support, then a dismissed display (re-shown, returns
        // true), then an existing display (returns false), then the null context and the missing
        // main display.
        if (!FeatureManager.getInstance().isEmuiSupported()) {
            VrLogger.warn("AppDisplayManager", "don't support multi display in this framework.");
            return false;
        }
        if (virtualDisplayDismissed) {
            showVirtualDisplay(context);
            return true;
        }
        if (virtualDisplayCreated) {
            VrLogger.info("AppDisplayManager", () -> "createVirtualDisplay failed, already created.");
            return false;
        }
        if (context == null) {
            VrLogger.info("AppDisplayManager", "error in createVirtualDisplay, context is null!");
            return false;
        }

        Optional<Display> mainDisplayOptional = getMainDisplay();
        if (!mainDisplayOptional.isPresent()) {
            VrLogger.info("AppDisplayManager", "error in createVirtualDisplay, no main display");
            return false;
        }

        // Stored so that onDisplayChanged can detect when the main display's size or density no
        // longer match the created display.
        virtualParams = createDisplayParams(mainDisplayOptional.get());
        String virtualDisplayName = getVirtualDisplayName() + "-Src";
        VrLogger.info("AppDisplayManager", () -> "createVirtualDisplay " + virtualDisplayName + " with params " + virtualParams);

        // Set before the request so that the matching onDisplayAdded callback passes its
        // virtualDisplayCreated check.
        virtualDisplayCreated = true;
        return IVRSystemServiceManagerEx
                .createVrDisplay(virtualDisplayName,
                        new int[]{DisplayParams.getWidth(virtualParams), DisplayParams.getHeight(virtualParams), DisplayParams.getDensityDpi(virtualParams)}, context);
    }

    /**
     * destroy all virtual display, call SDK to destroy virtual display.
     * @param context context
     */
    public void destroyAllVirtualDisplays(Context context) {
        if (!FeatureManager.getInstance().isEmuiSupported()) {
            VrLogger.warn("AppDisplayManager", "don't support multi display in this framework.");
            return;
        }
        if (context == null) {
            VrLogger.info("AppDisplayManager", "error in destroyAllVirtualDisplay, context is null!");
            return;
        }
        VrLogger.info("AppDisplayManager", () -> "destroyAllVirtualDisplay");
        // Destroys every VR display through the service, not only the one for the current session.
        IVRSystemServiceManagerEx.destroyAllVrDisplay(context);

        // Send private broadcast to close subScreen.
        VrLogger.info("AppDisplayManager", "destroy display activity by private broadcast.");
        Intent intent = new Intent("action_destroy_sub_display");
        // The broadcast is sent with a permission string, so only receivers holding that
        // permission get the request to close the sub screen.
        context.sendBroadcast(intent, "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST");
        virtualDisplayCreated = false;
        virtualDisplayDismissed = false;
        // Advancing the session makes later callbacks for displays from the old session fail the
        // name check in onDisplayAdded.
        sessionCount++;
    }

    public final void destroyVirtualDisplay(Context context) {
        if (!FeatureManager.getInstance().isEmuiSupported()) {
            VrLogger.warn("AppDisplayManager", "don't support multi display in this framework.");
            return;
        }
        if (context == null) {
            VrLogger.info("AppDisplayManager", "error in destroyVirtualDisplay, context is null!");
            return;
        }
        String srcVirtualName = getVirtualDisplayName() + "-Src";
        VrLogger.info("AppDisplayManager", "destroyVirtualDisplay " + srcVirtualName);
        // Destroys only the current session's display by name. No broadcast is sent here;
        // onDisplayChanged closes the sub screen itself after calling this.
        IVRSystemServiceManagerEx.destroyVrDisplay(srcVirtualName, context);
        virtualDisplayCreated = false;
        virtualDisplayDismissed = false;
        sessionCount++;
    }

    /**
     * dismiss display: mark the virtual display as dismissed and relaunch the app display on it.
     * @param context context
     */
    public void dismissVirtualDisplay(Context context) {
        if (!FeatureManager.getInstance().isEmuiSupported()) {
            VrLogger.warn("AppDisplayManager", "don't support multi display in this framework.");
            return;
        }
        if (virtualDisplayDismissed) {
            VrLogger.warn("AppDisplayManager", "virtual display is already dismissed, ignore.");
            return;
        }
        VrLogger.info("AppDisplayManager", "dismiss virtual display.");
        // Nothing is destroyed. The app display is relaunched on virtualDisplayId after 100 ms,
        // and a later createVirtualDisplay call takes the re-show path.
        virtualDisplayDismissed = true;
        showDelayed(context, virtualDisplayId);
    }

    public int getMainDisplayId() {
        return mainDisplayId;
    }

    /**
     * get virtual display
     * @return the virtual display
     */
    public Optional<Display> getVirtualDisplay() {
        return Optional.ofNullable(virtualDisplay);
    }

    /**
     * show sub screen asynchronous
     * @param context context
     * @param displayId displayId
     * @param virtualName virtualName
     */
    public final void showSubScreen(Context context, int displayId, String virtualName) {
        // Runs on TaskScheduler's dispatcher; the openSubScreen result is only logged and is not
        // returned to the caller.
        TaskScheduler.launchOnDispatcher(scope -> {
            boolean sucInSubScreen = ScreenManager.getInstance().openSubScreen(context,
                    displayId, virtualName);
            VrLogger.info("AppDisplayManager", "show sub screen " + (sucInSubScreen ? "success." : "failed."));
            return Unit.INSTANCE;
        });
    }

    public final DisplayParams createDisplayParams(Display display) {
        Point size = new Point();
        display.getRealSize(size);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        // The size and dpi are divided by FeatureManager's resolution scale and truncated to int.
        // For example, a scale of 2.0 turns 1080x2340 at 480 dpi into 540x1170 at 240 dpi.
        int width = (int) (size.x / FeatureManager.getInstance().getResolutionScale());
        int height = (int) (size.y / FeatureManager.getInstance().getResolutionScale());
        int densityDpi = (int) (displayMetrics.densityDpi / FeatureManager.getInstance().getResolutionScale());
        int rotation = display.getRotation();
        // getRealSize reports the size in the current rotation, so the values are swapped back at
        // 90° or 270°. For example, portrait 1080x2340 at rotation 0 and landscape 2340x1080 at
        // rotation 90 both give {1080, 2340}, so a plain rotation does not trigger a destroy in
        // onDisplayChanged.
        boolean isRotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        if (isRotated) {
            return new DisplayParams(height, width, densityDpi);
        } else {
            return new DisplayParams(width, height, densityDpi);
        }
    }

    /**
     * show virtual delayed to the suitable position.
     * @param context context
     * @param displayId displayId
     */
    public final void showDelayed(Context context, int displayId) {
        // Launches the app display on the given id after a 100 ms delay through TaskScheduler; the
        // call itself returns immediately.
        TaskScheduler.launchDelayed(100L, scope -> {
            DisplayLauncher.startAppDisplay(context, "AppDisplayManager", displayId);
            return Unit.INSTANCE;
        });
    }

    public final String getVirtualDisplayName() {
        // For example, session 0 gives "HW-VR-Virtual-Display-0". Creation and onDisplayAdded add
        // "-Src"; the sub screen uses this plain name.
        return "HW-VR-Virtual-Display-" + sessionCount;
    }

    private static class AppDisplayManagerHolder {
        public static final AppDisplayManager INSTANCE = new AppDisplayManager();

        public static AppDisplayManager getInstance() {
            return AppDisplayManagerHolder.INSTANCE;
        }
    }

    /**
     * Scaled width, height and dpi in unrotated orientation, as produced by createDisplayParams;
     * compared field by field.
     */
    private static class DisplayParams {
        public int width;
        public int height;
        public int densityDpi;

        public DisplayParams(int width, int height, int densityDpi) {
            this.width = width;
            this.height = height;
            this.densityDpi = densityDpi;
        }

        public static int getWidth(DisplayParams params) {
            return params.width;
        }

        public static int getHeight(DisplayParams params) {
            return params.height;
        }

        public static int getDensityDpi(DisplayParams params) {
            return params.densityDpi;
        }

        public static boolean isSameParams(DisplayParams params, DisplayParams params2) {
            return hasSameFields(params, params2);
        }

        /**
         * True only when all three fields are equal. Both arguments must be non-null;
         * onDisplayChanged checks virtualParams for null first.
         */
        public static boolean hasSameFields(DisplayParams params1, DisplayParams params2) {
            return params1.width == params2.width && params1.height == params2.height && params1.densityDpi == params2.densityDpi;
        }

        @Override
        public String toString() {
            return "{" + width + ", " + height + ", " + densityDpi + "}";
        }
    }
}
