/*
 * Event 4 in JSON mode. The duration is computed when report() is called, not when the event is
 * constructed.
 */
package app.report.event;

public class RotationDurationEvent extends ReportEvent {
    public long mStartTime;

    public RotationDurationEvent(long start, int angle, int level) {
        super(4, 1);
        this.mStartTime = start;
        super.addJsonElement("start", start);
        super.addJsonElement("level", level);
        super.addJsonElement("angle", angle);
    }

    @Override
    public void report() {
        // start must be milliseconds on the System.nanoTime clock. For example, start 5000 and now
        // 7500 gives a duration of 2500.
        long currentTime = System.nanoTime() / 1000000L;
        long duration = currentTime - mStartTime;
        super.addJsonElement("duration", duration);
        super.report();
    }
}
