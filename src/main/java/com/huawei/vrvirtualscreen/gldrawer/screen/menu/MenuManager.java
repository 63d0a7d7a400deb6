package com.huawei.vrvirtualscreen.gldrawer.screen.menu;

import android.content.Context;

import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawerGroup;
import com.huawei.vrvirtualscreen.gldrawer.screen.ScreenManager;
import com.huawei.vrvirtualscreen.gldrawer.screen.panel.ScreenPanel;
import com.huawei.vrvirtualscreen.manager.UserGuideStateManager;
import com.huawei.vrvirtualscreen.utils.VrLog;

import java.util.Optional;

/**
 * Manager class for menu.
 */
public class MenuManager {
    private static final String TAG = "MenuManager";

    private final Object mLock = new Object();

    private Menu mMenu;

    private ScreenPanel mBindPanel;

    private boolean mIsCreated = false;

    /**
     * The listener is registered only if the first user guide is showing at creation, so later
     * guide state changes are not seen otherwise.
     */
    private MenuManager() {
        if (UserGuideStateManager.Companion.getInstance().isFirstUserGuideShowing()) {
            UserGuideStateManager.Companion.getInstance().registerStateChangeListener(
                this::onUserGuideShowingStateChanged
            );
        }
    }

    public static MenuManager getInstance() {
        return Instance.sInstance;
    }

    /**
     * create a menu bar with given param.
     *
     * @param context     context
     * @param screenPanel host panel
     * @return is created successfully
     */
    public boolean createMenu(Context context, ScreenPanel screenPanel) {
        // A null panel returns false without setting the flag, so a later call can still create
        // the menu.
        if (screenPanel == null) {
            VrLog.w(TAG, () -> "warning! params error in createMenu.");
            return false;
        }

        // Only the flag check is locked; the Menu is built outside the lock, so mMenu can still be
        // null briefly after a second caller gets false.
        synchronized (mLock) {
            if (mIsCreated) {
                VrLog.w(TAG, () -> "warning! menu already created.");
                return false;
            }

            mIsCreated = true;
        }

        mMenu = new Menu(context, screenPanel.getScreenCanvasInfo());
        updateMenuActiveState();

        return true;
    }

    /**
     * bind menu bar to target screen.
     *
     * @param screenPanel target screen panel
     * @param isMainScreen if it is bind to main screen
     */
    public void bindMenuToPanel(ScreenPanel screenPanel, boolean isMainScreen) {
        // Rebinding to the same panel is skipped, so the menu position and sub-screen state are
        // not refreshed.
        if (screenPanel == null || mBindPanel == screenPanel) {
            VrLog.i(TAG, "do not need to bind menu.");
            return;
        }

        if (mMenu == null) {
            VrLog.w(TAG, "menu is null in bindMenuToPanel!");
            return;
        }

        mBindPanel = screenPanel;
        screenPanel.setMenuBar(mMenu);
        mMenu.onScreenCanvasInfoChanged(screenPanel.getScreenCanvasInfo());
        mMenu.bindToScreen(isMainScreen);
        updateMenuActiveState();
    }

    /**
     * unbind menu bar from screen panel.
     *
     * @param screenPanel the screen panel which menu bar bound.
     * @param screenRoot  support for ScreenRoot
     */
    public void unbindMenu(ScreenPanel screenPanel, GlDrawerGroup screenRoot) {
        if (mMenu == null) {
            VrLog.w(TAG, "menu is null in unbindMenu!");
            return;
        }

        // Only the currently bound panel can unbind the menu; other panels are ignored.
        if (mBindPanel != screenPanel || screenPanel == null) {
            return;
        }

        mBindPanel.unbindMenu(mMenu);
        mBindPanel = null;
        updateMenuActiveState();
        // After unbinding the menu is reparented to screenRoot if one is given, and stays inactive
        // until it is bound again.
        Optional.ofNullable(screenRoot).ifPresent(parent -> parent.addChild(mMenu));
    }

    /**
     * rotate the menu bar bound.
     */
    public void rotateBindPanel() {
        Optional.ofNullable(mBindPanel).ifPresent(
            panel -> ScreenManager.getInstance().rotateScreen(panel)
        );
    }

    private void onUserGuideShowingStateChanged(boolean isShowing) {
        updateMenuActiveState();
    }

    /**
     * Before createMenu there is no menu; the menu is shown only when bound and the first user
     * guide is not showing.
     */
    private void updateMenuActiveState() {
        if (mMenu == null) {
            return;
        }
        if (mBindPanel == null || UserGuideStateManager.Companion.getInstance().isFirstUserGuideShowing()) {
            mMenu.setActive(false);
        } else {
            mMenu.setActive(true);
        }
    }

    /**
     * update showing text here.
     */
    public void updateMenuShowingText() {
        Optional.ofNullable(mMenu).ifPresent(Menu::updateShowingText);
    }

    /**
     * Holder class that builds the singleton on first getInstance call.
     */
    private static class Instance {
        private static MenuManager sInstance = new MenuManager();
    }
}
