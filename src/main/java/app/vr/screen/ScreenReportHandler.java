/*
 * Root group drawer for ScreenManager. On release it sends the main and sub panel exit reports
 * through the manager's static helpers, and only then runs the normal group release.
 */
package app.vr.screen;

import app.log.VrLogger;
import app.render.drawer.GroupDrawer;

public class ScreenReportHandler extends GroupDrawer {

    public final ScreenManager screenManager;

    public ScreenReportHandler(ScreenManager screenManager) {
        this.screenManager = screenManager;
    }

    @Override
    public void release() {
        ScreenManager.reportMainScreen(screenManager, ScreenManager.getMainPanel(screenManager));
        VrLogger.info("ScreenManager", "main screen report.");
        ScreenManager.reportSubScreen(screenManager, ScreenManager.getSubPanel(screenManager));
        VrLogger.info("ScreenManager", "sub screen report when exit.");
        super.release();
    }
}
