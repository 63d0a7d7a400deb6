/*
 * Builds event 5 in report mode 1, which sends the screen type and float angle as JSON.
 */
package app.report.event;

public class FloatAngleEvent extends ReportEvent {
    public FloatAngleEvent(boolean isMainScreen, float angle) {
        super(5, 1);
        super.addJsonElement("type", isMainScreen);
        super.addJsonElement("angle", angle);
    }
}
