/*
 * Builds event 6 in report mode 1, which sends the screen type and light status as JSON.
 */
package app.report.event;

public class DualStatusEvent extends ReportEvent {
    public DualStatusEvent(boolean isMainScreen, boolean isLightOn) {
        super(6, 1);
        super.addJsonElement("type", isMainScreen);
        super.addJsonElement("status", isLightOn);
    }
}
