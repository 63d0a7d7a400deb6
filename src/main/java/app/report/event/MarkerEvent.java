/*
 * Report mode 0 makes report() send only event id 3, with no parameters.
 */
package app.report.event;

public class MarkerEvent extends ReportEvent {
    public MarkerEvent() {
        super(3, 0);
    }
}
