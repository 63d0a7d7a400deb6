/*
 * Builds event 8 in report mode 1, so report() sends the screen type, angle and level as JSON.
 */
package app.report.event;

public class AngleLevelStatusEvent extends ReportEvent {
    public AngleLevelStatusEvent(boolean isMainScreen, int angle, int level) {
        super(8, 1);
        super.addJsonElement("type", isMainScreen);
        super.addJsonElement("angle", angle);
        super.addJsonElement("level", level);
    }
}
