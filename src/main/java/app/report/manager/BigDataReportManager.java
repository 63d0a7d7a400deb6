package app.report.manager;

import app.log.VrLogger;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.bd.Reporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * manager for big data report.
 */
public class BigDataReportManager extends ReportManager {
    /**
     * override constructor
     * @param context context
     */
    public BigDataReportManager(Context context) {
        // Only a weak reference to the context is kept, so this manager never extends the
        // context's lifetime.
        super(context);
    }

    /**
     * report json.
     * @param eventId event id
     * @param jsonObject json object
     */
    @Override
    public void reportJson(int eventId, JSONObject jsonObject) {
        Context context = mContextRef.get();
        // A collected context or a null payload drops the event without any log, unlike the HiView
        // manager.
        if (context != null && jsonObject != null) {
            Reporter.j(context, eventId, jsonObject);
        }
    }

    /**
     * report event
     * @param eventId event id
     */
    @Override
    public void reportEventId(int eventId) {
        Context context = mContextRef.get();
        if (context != null) {
            // Event ids are passed through unchanged here, with no offset added.
            Reporter.c(context, eventId);
        }
    }

    /**
     * add json elem.
     * @param jsonObject json object
     * @param key key
     * @param value value, should distinct type
     * @param <T> type T value
     * @throws JSONException json exception
     */
    @Override
    public <T> void addReportElement(JSONObject jsonObject, String key, T value) throws JSONException {
        // A null object or empty key is logged and skipped rather than thrown, so callers see no
        // JSONException for it.
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            VrLogger.warn("BigDataReporterManager", "addReportElement, param invalid");
            return;
        }
        // Values go in as given; booleans and longs keep their JSON types here.
        jsonObject.put(key, value);
    }
}
