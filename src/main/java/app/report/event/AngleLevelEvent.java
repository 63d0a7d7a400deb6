package app.report.event;

public class AngleLevelEvent extends ReportEvent {
    public AngleLevelEvent(boolean isOn, int angle, int level) {
        super(9, 1);
        // Same keys as AngleLevelStatusEvent, told apart only by event id.
        super.addJsonElement("type", isOn);
        super.addJsonElement("angle", angle);
        super.addJsonElement("level", level);
    }
}
