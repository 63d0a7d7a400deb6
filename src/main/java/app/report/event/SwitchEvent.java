package app.report.event;

/**
 * event for switch
 */
public class SwitchEvent extends ReportEvent {
    /**
     * constructor
     * @param isOn switch open or close
     */
    public SwitchEvent(boolean isOn) {
        super(10, 1);
        // Through HiView the boolean becomes 1 or 0.
        super.addJsonElement("type", isOn);
    }
}
