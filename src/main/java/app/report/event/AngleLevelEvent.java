/*
 * Builds event 9 in report mode 1, so report() sends the screen type, angle and level as JSON.
 */
package app.report.event;

public class AngleLevelEvent extends ReportEvent {
    public AngleLevelEvent(boolean isMainScreen, int angle, int level) {
        super(9, 1);
        super.addJsonElement("type", isMainScreen);
        super.addJsonElement("angle", angle);
        super.addJsonElement("level", level);
    }
}
