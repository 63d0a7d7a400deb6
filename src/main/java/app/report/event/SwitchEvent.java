package app.report.event;

/**
 * event for switch
 */
public class SwitchEvent extends ReportEvent {
    /**
     * constructor
     * @param isMainScreen whether the screen in question is the main screen
     */
    public SwitchEvent(boolean isMainScreen) {
        super(10, 1);
        // Through HiView the boolean becomes 1 or 0.
        super.addJsonElement("type", isMainScreen);
    }
}
