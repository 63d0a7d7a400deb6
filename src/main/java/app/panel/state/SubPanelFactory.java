/*
 * Builds a sub-screen panel for a given display id: a renderer made with the flag false and the
 * "_Sub" suffix, wrapped in a Screen tagged "_Sub", with a control bar seeded from a copy of the
 * renderer's scale state. A null context is logged and gives an empty Optional.
 */
package app.panel.state;

import app.screen.control.ScreenControlBar;
import app.vr.screen.state.ScaleState;
import app.vr.screen.state.ScreenRenderer;

import android.content.Context;

import app.log.VrLogger;

import java.util.Optional;

public class SubPanelFactory {
    public final ScreenRenderer createSubPanelData(Context context, int displayId, String panelName) {
        return new ScreenRenderer(context, false, displayId, panelName, "_Sub");
    }

    public Optional<Screen> createScreenPanel(Context context, int displayId, String panelName) {
        if (context == null) {
            VrLogger.error("SubScreenPanelFactory", () -> "createScreenPanel with error params!");
            return Optional.empty();
        }
        ScreenRenderer panelData = createSubPanelData(context, displayId, panelName);
        // The bar is built before the Screen here, so its scale-state copy is taken before the
        // Screen constructor reads the renderer.
        ScreenControlBar controlBar = createSubControlBar(context, panelData.copyScaleState());
        Screen panel = new Screen("_Sub", panelData);
        panel.setControlBar(controlBar);
        return Optional.of(panel);
    }

    public final ScreenControlBar createSubControlBar(Context context, ScaleState defaultDisplay) {
        return new ScreenControlBar(context, defaultDisplay, "_Sub");
    }
}
