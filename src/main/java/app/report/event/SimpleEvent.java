package app.report.event;

/**
 * base Simple event.
 */
public class SimpleEvent extends ReportEvent {
    /**
     * default constructor
     */
    public SimpleEvent() {
        // Mode 0 sends only the event id with no payload.
        super(1, 0);
    }
}
