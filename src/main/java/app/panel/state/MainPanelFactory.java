/*
 * Builds the main screen panel: a renderer made with the flag true, display 0 and the "_Main"
 * suffix, wrapped in a Screen tagged "_Main", with a control bar seeded from a copy of the
 * renderer's scale state. A null context is logged and gives an empty Optional.
 */
package app.panel.state;

import app.screen.control.ScreenControlBar;
import app.vr.screen.state.ScaleState;
import app.vr.screen.state.ScreenRenderer;

import android.content.Context;

import app.log.VrLogger;

import java.util.Optional;

public class MainPanelFactory {
    public final ScreenRenderer createPanelData(Context context, String panelName) {
        return new ScreenRenderer(context, true, 0, panelName, "_Main");
    }

    public Optional<Screen> createScreenPanel(Context context, String panelName) {
        if (context == null) {
            VrLogger.error("MainScreenPanelFactory", () -> "createScreenPanel with error params!");
            return Optional.empty();
        }
        ScreenRenderer panelData = createPanelData(context, panelName);
        Screen panel = new Screen("_Main", panelData);
        // The bar is attached after the Screen exists, so setControlBar can bind it and add it
        // under the panel's root node.
        ScreenControlBar controlBar = createControlBar(context, panelData.copyScaleState());
        panel.setControlBar(controlBar);
        return Optional.of(panel);
    }

    public final ScreenControlBar createControlBar(Context context, ScaleState defaultDisplay) {
        return new ScreenControlBar(context, defaultDisplay, "_Main");
    }
}
