/*
 * Event 2 in JSON mode. The session duration is added only at report() time, measured from the
 * start value given.
 */
package app.report.event;

public class RotationSessionEvent extends ReportEvent {
    public long mStartTime;

    public RotationSessionEvent(long start, int angle, int level) {
        super(2, 1);

        this.mStartTime = start;
        super.addJsonElement("start", start);
        super.addJsonElement("level", level);
        super.addJsonElement("angle", angle);
    }

    @Override
    public void report() {
        // start must be milliseconds on the System.nanoTime clock. For example, start 10000 and
        // now 70000 gives a duration of 60000.
        long currentTime = System.nanoTime() / 1000000L;
        long duration = currentTime - mStartTime;
        super.addJsonElement("duration", duration);
        super.report();
    }
}
