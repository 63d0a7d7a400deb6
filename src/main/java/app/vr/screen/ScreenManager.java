/*
 * Owns the VR screen scene: one tilted root drawer that holds the main panel and an optional sub
 * panel, and decides which panel has attention. createMainScreen, openSubScreen and closeSubScreen
 * keep screensRoot, the panels list and the location manager in step. createMenu hands mainPanel
 * to the menu manager, so it should follow createMainScreen. Handle focus changes go through
 * onFocusChanged to hijackAttention or a delayed release, which set which panel is interactive and
 * where the menu is bound. Listeners hear true when the sub panel is shown and false when control
 * returns to the main panel.
 */
package app.vr.screen;

import app.core.ServiceLocator;
import app.display.launcher.TaskScheduler;
import app.handle.listener.HandleController;
import app.log.VrLogger;
import app.report.event.MarkerEvent;
import app.report.event.RotationDurationEvent;
import app.report.event.RotationSessionEvent;
import app.report.event.SimpleEvent;
import app.display3.BooleanStateHolder;
import app.rotation.api.RotationProvider;
import app.render.drawer.GlDrawer;
import app.render.drawer.GroupDrawer;
import app.navbuttons.MenuManager;
import app.panel.state.MainPanelFactory;
import app.panel.state.Screen;
import app.panel.state.SubPanelFactory;
import app.scale.PanelController;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.text.TextUtils;
import android.view.Display;
import android.widget.Toast;

import com.huawei.vrbase.data.Matrix4;

import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Consumer;

import kotlin.Unit;

import kotlinx.coroutines.Job;

public class ScreenManager {
    // slight downward tilt applied to the whole screen root
    public static final Matrix4 tiltMatrix = new Matrix4().rotate(-3.0f, 1.0f, 0.0f, 0.0f);

    /**
     * The instance is built when getInstance first touches InstanceHolder, under the JVM's
     * class-initialisation lock, so the constructor runs once.
     */
    private static class InstanceHolder {
        public static ScreenManager instance = new ScreenManager();

        public static ScreenManager getInstance() {
            return instance;
        }
    }

    public GroupDrawer screensRoot;
    public PanelController locationManager;

    /**
     * Every panel in the scene, at most main and sub; scale, rotate, refresh, display-change and
     * interactivity updates all iterate this list.
     */
    public ArrayList<Screen> panels;

    public Screen mainPanel;
    public Screen subPanel;

    /**
     * Milliseconds derived from System.nanoTime, which has an arbitrary origin, so the values only
     * serve as start points for the exit events; for example 7,250,000,000 ns is stored as 7250.
     */
    public long mainCreateTime;
    public long subCreateTime;

    /**
     * attentionPanel is the single interactive panel with the menu bound; focusPanel follows it
     * but is also set to main on creation and when switching back.
     */
    public Screen attentionPanel = null;
    public Screen focusPanel = null;
    /**
     * Pending delayed release from scheduleAttentionRelease, or null; at most one is kept at a
     * time.
     */
    public Job attentionReleaseJob = null;
    public ArrayList<Consumer<Boolean>> listeners;

    /**
     * screensRoot has to exist before initScreenRoot runs, because initScreenRoot tags it and
     * applies matrices to it.
     */
    public ScreenManager() {
        screensRoot = new ScreenReportHandler(this);
        initScreenRoot();

        panels = new ArrayList<>(2);
        listeners = new ArrayList<>(2);
        locationManager = new ScreenLocationManager();
        // Every user-guide state change refreshes all panels through onUserGuideStateChanged.
        BooleanStateHolder.Companion.getInstance().addListener(v -> onUserGuideStateChanged(v));

        // Without a registered HandleController no focus events arrive, so attention then changes
        // only through direct hijackAttention calls.
        HandleController controller = ServiceLocator.get(HandleController.class);
        if (controller != null) {
            controller.addListener(this::onFocusChanged);
        }
    }

    /**
     * These static accessors let ScreenReportHandler read the panels when it reports on release.
     */
    public static Screen getMainPanel(ScreenManager screenManager) {
        return screenManager.mainPanel;
    }

    public static Screen getSubPanel(ScreenManager screenManager) {
        return screenManager.subPanel;
    }

    public static ScreenManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public GroupDrawer getScreensRoot() {
        return screensRoot;
    }

    public final void initScreenRoot() {
        screensRoot.setTag("ScreenRoot");
        screensRoot.applyLocalMatrix(tiltMatrix.getArray());

        // Without a rotation provider the root keeps only the fixed tilt.
        RotationProvider rp = ServiceLocator.get(RotationProvider.class);
        if (rp == null) {
            return;
        }

        // Each view rotation rebuilds the local transform from scratch: clearing first stops
        // rotations from accumulating, and tilt then view rotation are applied in the same order
        // every time.
        rp.addRotationListener(viewRotation -> {
            screensRoot.clearLocalChange();
            screensRoot.applyLocalMatrix(tiltMatrix.getArray());
            screensRoot.applyLocalMatrix(viewRotation.getArray());
        });
    }

    /**
     * The match is by reference, so only a panel this manager registered in panels is scaled.
     */
    public void scaleScreen(Screen panel) {
        panels.stream().filter(target -> target == panel)
                .findFirst().ifPresent(Screen::scaleScreen);
    }

    /**
     * Focus leaving every panel only releases attention after one second. A new focus within that
     * time cancels attentionReleaseJob in hijackAttention, so attention does not flicker between
     * panels.
     */
    public final void scheduleAttentionRelease() {
        // Cancelling the previous job keeps a single pending release, so repeated focus loss
        // restarts the one-second window instead of stacking releases.
        if (attentionReleaseJob != null) {
            attentionReleaseJob.cancel(null);
        }
        attentionReleaseJob = TaskScheduler.launchOnDispatcher(1000L, coroutineScope -> {
            // the attention panel may already be released when the delay ends
            if (attentionPanel != null) {
                // Unbinding the menu and disabling interaction undo what hijackAttention set up
                // for this panel.
                MenuManager.getInstance().unbindMenu(attentionPanel, screensRoot);
                attentionPanel.setInteractive(false);
                attentionPanel = null;
            }
            return Unit.INSTANCE;
        });
    }

    public void resetScreenLocation() {
        locationManager.resetScreensLocation();
    }

    public final void onSubScreenShown() {
        // Shared by first creation and by re-showing a hidden sub panel, so canvas rotation,
        // location and the creation time are reset each time the panel appears.
        subPanel.resetCanvasRotation();
        subPanel.setVisible(true);
        listeners.forEach(target -> target.accept(true));
        locationManager.resetSubScreenLocation(true);
        // creation time in milliseconds
        subCreateTime = System.nanoTime() / 1000 / 1000;

        new MarkerEvent().report();
    }

    public static void reportMainScreen(ScreenManager screenManager, Screen panel) {
        screenManager.reportMainExit(panel);
    }

    public static void reportSubScreen(ScreenManager screenManager, Screen panel) {
        screenManager.reportSubExit(panel);
    }

    /**
     * The null check matters: with no main panel created, null == mainPanel would otherwise count
     * a null argument as the main panel.
     */
    public boolean isMainPanel(Screen panel) {
        return panel != null && panel == mainPanel;
    }

    public void addListener(Consumer<Boolean> listener) {
        // A null listener is dropped without notice.
        Optional.ofNullable(listener).ifPresent(listeners::add);
    }

    public final void reportMainExit(Screen panel) {
        // Hidden or absent panels send no event, so a panel already reported and hidden by
        // switchToMainScreen is not reported again.
        if (panel == null || !panel.isVisibleInTree()) {
            return;
        }

        // The event carries the creation time plus the panel's current scale rotation and level.
        new RotationSessionEvent(mainCreateTime, panel.getScaleState().getRotation(),
                panel.getScaleState().getLevel()).report();
    }

    public final void reportSubExit(Screen panel) {
        if (panel == null || !panel.isVisibleInTree()) {
            return;
        }

        // Mirrors reportMainExit for the sub panel, using subCreateTime and a duration event.
        new RotationDurationEvent(subCreateTime, panel.getScaleState().getRotation(),
                panel.getScaleState().getLevel()).report();
    }

    /**
     * The sub duration is reported before hiding, because reportSubExit skips panels that are
     * not visible.
     */
    public void switchToMainScreen() {
        if (subPanel != null) {
            reportSubExit(subPanel);
            subPanel.setVisible(false);
        }

        // Focus returns to main even when no sub panel exists, and listeners are told false in
        // either case.
        focusPanel = mainPanel;
        listeners.forEach(target -> target.accept(false));
    }

    public float getAttachAngle() {
        return locationManager.getAttachAngle();
    }

    public Optional<Screen> getAttentionPanel() {
        return Optional.ofNullable(attentionPanel);
    }

    public void rotateScreen(Screen panel) {
        panels.stream().filter(target -> target == panel)
                .findFirst().ifPresent(Screen::rotateScreen);
    }

    public boolean createMainScreen(Context context) {
        // Only one main panel is ever created; a second call logs and returns false with no other
        // effect.
        if (mainPanel != null) {
            VrLogger.warn("ScreenManager", () -> "main screen already created.");
            return false;
        }

        mainPanel = new MainPanelFactory().createScreenPanel(context, "HW-VR-Virtual-Screen")
                .orElse(null);

        // A failed factory leaves mainPanel null, so a later call can retry.
        if (mainPanel == null) {
            VrLogger.warn("ScreenManager", () -> "warning in createMainScreen, create screen panel failed!");
            return false;
        }

        // creation time in milliseconds
        mainCreateTime = System.nanoTime() / 1000 / 1000;
        new SimpleEvent().report();

        // Main also becomes focusPanel here, but not attentionPanel until handle focus reaches it.
        screensRoot.addChild(mainPanel);
        panels.add(mainPanel);
        locationManager.setMainScreen(mainPanel);
        focusPanel = mainPanel;

        return true;
    }

    public void createMenu(Context context) {
        // The result is only logged; the caller gets no return value.
        boolean result = MenuManager.getInstance().createMenu(context, mainPanel);
        VrLogger.info("ScreenManager", () -> "created menu " + (result ? "success" : "failed."));
    }

    public final void hijackAttention(Screen panel) {
        VrLogger.info("ScreenManager", () -> "hijackAttention attentionPanel is" + (panel == null ? "null" : "exist"));
        // A pending release is cancelled even when the panel is unchanged, so regaining focus on
        // the current attention panel keeps it.
        if (attentionReleaseJob != null) {
            attentionReleaseJob.cancel(null);
            attentionReleaseJob = null;
        }

        if (attentionPanel == panel) {
            return;
        }

        updateAttentionMenu(panel);

        attentionPanel = panel;
        focusPanel = attentionPanel;

        // Only the attention panel becomes interactive; when panel is null every registered panel
        // turns non-interactive.
        panels.forEach(target -> target.setInteractive(target == attentionPanel));
    }

    public boolean openSubScreen(Context context, int displayId, String packageName) {
        // Three outcomes: a visible sub panel returns false; an existing hidden one is shown again
        // and returns true; otherwise a new one is created, wired in and shown.
        if (subPanel != null) {
            if (subPanel.isVisibleInTree()) {
                VrLogger.warn("ScreenManager", "sub-screen already show right now.");
                return false;
            }

            VrLogger.warn("ScreenManager", () -> "sub screen already created, show it");
            onSubScreenShown();
            return true;
        }

        subPanel = new SubPanelFactory().createScreenPanel(context, displayId, packageName)
                .orElse(null);

        // A failed factory leaves subPanel null and nothing is added to the tree or panels list.
        if (subPanel == null) {
            VrLogger.warn("ScreenManager", () -> "sub screen create failed.");
            return false;
        }

        screensRoot.addChild(subPanel);
        panels.add(subPanel);
        locationManager.setSubScreen(subPanel);

        onSubScreenShown();
        return true;
    }

    public void onDisplayChanged(int displayId) {
        VrLogger.info("ScreenManager", () -> "onDisplayChanged display " + displayId);

        // Only panels whose display id matches are notified; an id no panel uses does nothing.
        panels.stream().filter(target -> target.getDisplayId() == displayId)
                .forEach(Screen::onTargetDisplayChanged);
    }

    public final void onUserGuideStateChanged(boolean isSweep) {
        panels.forEach(Screen::onRefresh);
    }

    public void closeSubScreen() {
        if (subPanel == null) {
            return;
        }

        // Switching first reports the sub duration while the panel is still visible and tells
        // listeners false.
        if (subPanel.isVisibleInTree()) {
            switchToMainScreen();
        }

        MenuManager.getInstance().unbindMenu(subPanel, screensRoot);
        // Clearing attention here means a later delayed release finds null and does not touch the
        // released panel.
        if (attentionPanel == subPanel) {
            attentionPanel = null;
        }
        panels.remove(subPanel);
        screensRoot.removeChild(subPanel);

        // The panel is released only after leaving the list and tree, and nulling subPanel lets
        // openSubScreen create a fresh one.
        subPanel.release();
        subPanel = null;
    }

    public final void updateAttentionMenu(Screen panel) {
        // isMainPanel tells the menu manager whether the panel being bound is the main one.
        MenuManager.getInstance().bindMenuToPanel(panel, isMainPanel(panel));
    }

    public boolean isSubScreenShowing() {
        return subPanel != null && subPanel.isVisibleInTree();
    }

    /**
     * 显示Toast
     *
     * @param context 上下文
     * @param text    需要显示的内容
     */
    public void showToast(Context context, String text) {
        // TextUtils.isEmpty rejects both null and empty text.
        if (context == null || TextUtils.isEmpty(text)) {
            VrLogger.warn("ScreenManager", "show toast failed because of null params.");
            return;
        }
        // The toast is built on the main task, and the DisplayManager and attention panel are read
        // there at run time, not at call time.
        TaskScheduler.executeMainTask(unused -> {
            VrLogger.info("ScreenManager", "show toast now.");
            DisplayManager manager = context.getSystemService(DisplayManager.class);
            if (manager == null) {
                VrLogger.warn("ScreenManager", "show toast failed because of null DisplayManager.");
                return Unit.INSTANCE;
            }
            if (attentionPanel == null) {
                VrLogger.warn("ScreenManager", "show toast failed because of null attention panel.");
                return Unit.INSTANCE;
            }
            // The toast targets the display of whichever panel holds attention when the task runs.
            int displayId = attentionPanel.getDisplayId();
            Display display = manager.getDisplay(displayId);
            if (display == null) {
                VrLogger.warn("ScreenManager", "show toast failed because of null display " + displayId);
                return Unit.INSTANCE;
            }

            // A display context is used so the toast appears on the display of the panel the user
            // looks at, not the default display.
            Context displayContext = context.createDisplayContext(display);
            displayContext.setTheme(33947656);
            Toast.makeText(displayContext, text, Toast.LENGTH_LONG).show();
            return Unit.INSTANCE;
        });
    }

    public void adjustScreensLocation(Screen panel, boolean isCallerCore, boolean isNeedAttached) {
        locationManager.adjustScreenLocations(panel, isCallerCore, isNeedAttached);
    }

    /**
     * Any panel that holds the handle's focus takes attention. When none does, the release is deferred
     * rather than done at once.
     */
    public final void onFocusChanged(GlDrawer target) {
        // findAny takes any focused panel; if two were focused at once, which one wins is not
        // fixed.
        Optional<Screen> newPanel = panels.stream()
                .filter(GroupDrawer::isFocused).findAny();

        VrLogger.info("ScreenManager", () -> "onHandlerFocusChanged focusPanel isPresent" + (newPanel.isPresent() ? "Yes" : "No"));

        if (newPanel.isPresent()) {
            hijackAttention(newPanel.get());
        } else {
            scheduleAttentionRelease();
        }
    }
}
