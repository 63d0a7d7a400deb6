package app.report.manager;

import app.log.VrLogger;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;
import com.huawei.android.util.NoExtAPIException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * manager for hi view report.
 */
public class HiViewReportManager extends ReportManager {

    /**
     * override constructor
     * @param context context
     */
    public HiViewReportManager(Context context) {
        super(context);
    }

    /**
     * report json
     * @param eventId event id
     * @param jsonObject json object
     */
    @Override
    public void reportJson(int eventId, JSONObject jsonObject) {
        Context context = mContextRef.get();
        if (context == null || jsonObject == null) {
            VrLogger.warn("HiViewReportManager", "reportJson, param invalid");
            return;
        }

        try {
            // The HiView id is the base 990953000 plus the local id, so local id 10 is sent as
            // 990953010.
            int newEventId = 990953000 + eventId;
            HiViewEx.report((HiViewEx.byJson(newEventId, jsonObject).putAppInfo(context)));
        } catch (NoExtAPIException exception) {
            VrLogger.warn("HiViewReportManager",
                    "reportJson exception, event id = " + eventId + ", msg = " + exception.getMessage());
        }
    }

    /**
     * report event id
     * @param eventId event id
     */
    @Override
    public void reportEventId(int eventId) {
        Context context = mContextRef.get();
        if (context == null) {
            VrLogger.warn("HiViewReportManager", "reportEventId, context is null");
            return;
        }

        try {
            // Uses the same offset as reportJson so both paths map a local id to the same HiView
            // id.
            int newEventId = 990953000 + eventId;
            HiViewEx.report(new HiEventEx(newEventId).putAppInfo(context));
        } catch (NoExtAPIException exception) {
            VrLogger.warn("HiViewReportManager",
                    "reportEventId exception, event id = " + eventId + ", msg = " + exception.getMessage());
        }
    }

    /**
     * add json elem, booleans as 0/1 and longs as strings.
     * @param jsonObject json object
     * @param key key
     * @param value value
     * @param <T> type of value
     * @throws JSONException json exception
     */
    @Override
    public <T> void addReportElement(JSONObject jsonObject, String key, T value) throws JSONException {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            VrLogger.warn("HiViewReportManager", "addReportElement, param invalid");
            return;
        }
        // Booleans are stored as 1 or 0, so true becomes 1 in the payload.
        if (value instanceof Boolean) {
            jsonObject.put(key, (boolean) value ? 1 : 0);
        } else if (value instanceof Long) {
            // long values are reported as strings
            jsonObject.put(key, String.valueOf(value));
        } else {
            // Every other type, including Integer and Float, is put unchanged.
            jsonObject.put(key, value);
        }
    }
}
