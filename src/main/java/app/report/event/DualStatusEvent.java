package app.report.event;

public class DualStatusEvent extends ReportEvent {
    public DualStatusEvent(boolean isOpen, boolean isSupport) {
        super(6, 1);
        // Both booleans are converted to 1 or 0 by HiView.
        super.addJsonElement("type", isOpen);
        super.addJsonElement("status", isSupport);
    }
}
