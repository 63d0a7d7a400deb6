package app.report.event;

import android.text.TextUtils;

/**
 * event for location.
 */
public class LocationEvent extends ReportEvent {
    /**
     * constructor.
     * @param location location
     * @param pkg package name
     */
    public LocationEvent(int location, String pkg) {
        super(11, 1);
        super.addJsonElement("Location", location);
        // A null package name is stored as an empty string so the key is always present.
        super.addJsonElement("pkg", TextUtils.isEmpty(pkg) ? "" : pkg);
    }
}
