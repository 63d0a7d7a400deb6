package app.navbuttons;

import app.display3.BooleanStateHolder;
import app.log.VrLogger;
import app.render.drawer.GroupDrawer;
import app.vr.screen.ScreenManager;
import app.panel.state.Screen;

import android.content.Context;

import java.util.Optional;

public class MenuManager {
    // the Menu instance
    public Menu menu;
    // the ScreenPanel instance the Menu is on.
    // it is NULL while the Menu is not bound
    public Screen boundPanel;
    // a lock on creating menu
    public final Object lock = new Object();
    // indicates a menu has been created or not
    public boolean menuCreated = false;

    /**
     * get instance
     *
     * @return the shared MenuManager
     */
    public static MenuManager getInstance() {
        return InstanceHolder.getInstance();
    }

    private static class InstanceHolder {
        /**
         * Created eagerly when the holder class loads, on the first call to getInstance.
         */
        public static MenuManager instance = new MenuManager(null);

        public static MenuManager getInstance() {
            return instance;
        }
    }

    public MenuManager(MenuPlaceholder placeholder) {
        this();
    }

    // listens to the guide state while the guide is showing
    public MenuManager() {
        // The guide listener is added only if the guide is enabled when the manager is created.
        if (BooleanStateHolder.Companion.getInstance().isEnabled()) {
            BooleanStateHolder.Companion.getInstance().addListener(this::onGuideStateChanged);
        }
    }

    /**
     * create the single Menu instance for the given panel
     *
     * @return true if the menu is created; false if the panel is null or the menu already exists
     */
    public boolean createMenu(final Context context, Screen panel) {
        if (panel == null) {
            VrLogger.warn("MenuManager", () -> "warning! params error in createMenu.");
            return false;
        }
        // The flag is set under the lock, so only one caller proceeds to build the menu; the menu
        // itself is built outside the lock.
        synchronized (lock) {
            if (menuCreated) {
                VrLogger.warn("MenuManager", () -> "warning! menu already created.");
                return false;
            } else {
                menuCreated = true;
            }
        }
        // init the Menu object
        menu = new Menu(context, panel.getScaleState());
        // Right after creation no panel is bound, so this hides the menu.
        refreshMenuVisibility();
        return true;
    }

    public final void onGuideStateChanged(boolean enabled) {
        refreshMenuVisibility();
    }

    /**
     * bind the Menu to a ScreenPanel
     */
    public void bindMenuToPanel(Screen panel, boolean isMainScreen) {
        // skip a null panel or the panel already bound
        if (panel == null || this.boundPanel == panel) {
            VrLogger.info("MenuManager", "do not need to bind menu.");
            return;
        }
        // abort because the menu is missing
        if (menu == null) {
            VrLogger.warn("MenuManager", "menu is null in bindMenuToPanel!");
            return;
        }

        this.boundPanel = panel;
        // attach the menu to given panel
        panel.addMenu(this.menu);
        // invoke onStateChanged to relayout and apply matrix for newly attached menu
        menu.onStateChanged(panel.getScaleState());

        menu.setSubScreenEnabled(isMainScreen);
        refreshMenuVisibility();
        VrLogger.info("MenuManager", () -> new StringBuilder().append("bindMenuToPanel, isMainScreen：")
                .append(isMainScreen ? "Yes" : "No")
                .append(",isFirstUserGuideShow：").append(BooleanStateHolder.Companion.getInstance().isEnabled() ? "Yes" : "No").toString());
    }

    /**
     * unbind the Menu from current attached screen panel
     */
    public void unbindMenu(Screen panel, final GroupDrawer screenRoot) {
        // abort because the menu is missing
        if (menu == null) {
            VrLogger.warn("MenuManager", "menu is null in unbindMenu!");
            return;
        }
        // do the unbinding only if positive cross check
        if (this.boundPanel == panel && panel != null) {
            // unbind the menu
            panel.removeMenu(this.menu);
            this.boundPanel = null;
            refreshMenuVisibility();
            // The menu is reparented to the root if one is given; otherwise it is just left
            // detached.
            Optional.ofNullable(screenRoot).ifPresent(screen -> screen.addChild(this.menu));
        }
        VrLogger.info("MenuManager", () -> new StringBuilder().append("unbindMenu, screenRoot ").append(screenRoot == null ? "null" : "exist")
                .append(",isFirstUserShow：").append(BooleanStateHolder.Companion.getInstance().isEnabled() ? "Yes" : "No").toString());
    }

    /**
     * refresh the Menu's visibility. the Menu should be:
     * 1. attached to a ScreenPanel
     * 2. the UserGuide is closed
     */
    public final void refreshMenuVisibility() {
        // before createMenu there is no menu to show or hide
        if (menu == null) {
            return;
        }
        // decides Menu's visible state
        if (boundPanel == null || BooleanStateHolder.Companion.getInstance().isEnabled()) {
            menu.setVisible(false);
        } else {
            menu.setVisible(true);
        }
    }

    public void resetMenuButtons() {
        Optional.ofNullable(menu).ifPresent(Menu::resetButtons);
    }


    public void rotateBoundPanel() {
        // 旋转菜单所在的屏幕
        Optional.ofNullable(boundPanel).ifPresent(panel -> ScreenManager.getInstance().rotateScreen(panel));
    }
}
