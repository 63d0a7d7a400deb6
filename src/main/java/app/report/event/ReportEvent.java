package app.report.event;

import app.core.ServiceLocator;
import app.log.VrLogger;
import app.report.manager.ReportManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * base event json.
 */
public class ReportEvent {
    public int mReportMode;
    public int mEventId;
    public JSONObject mParams;
    public ReportManager mManager;

    /**
     * create report event
     * @param eventId event id
     * @param reportMode report mode
     */
    public ReportEvent(int eventId, int reportMode) {
        mParams = new JSONObject();
        mEventId = eventId;
        mReportMode = reportMode;
        // The manager is looked up once here; if none is registered the event silently never
        // reports or collects params.
        mManager = ServiceLocator.get(ReportManager.class);
    }

    /**
     * call manger to report event.
     */
    public void report() {
        if (mManager == null) {
            VrLogger.warn("ReporterMsg", "report, mManager is null");
            return;
        }

        // Mode 1 sends the collected JSON params; any other mode sends only the event id and
        // ignores mParams.
        if (mReportMode == 1) {
            mManager.reportJson(mEventId, mParams);
        } else {
            mManager.reportEventId(mEventId);
        }
    }

    /**
     * agent for base manager element
     * @param key key
     * @param value value
     * @param <T> type of value
     */
    public <T> void addJsonElement(String key, T value) {
        // Conversion of values depends on the manager in use, so the same event can produce
        // different payload types per backend.
        try {
            if (mManager != null) {
                mManager.addReportElement(mParams, key, value);
            }
        } catch (JSONException exception) {
            VrLogger.warn("ReporterMsg", "addJsonElement failed, msg = " + exception.getMessage());
        }
    }
}
