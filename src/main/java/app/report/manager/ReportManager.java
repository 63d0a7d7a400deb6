package app.report.manager;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * base class of HiView & Bigdata manager.
 */
public abstract class ReportManager {
    // use weak reference to avoid hold a long life context
    public WeakReference<Context> mContextRef;

    /**
     * The context is held weakly, so every report call must re-read it and skip when it has been
     * collected.
     */
    public ReportManager(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    /**
     * Sends an event with no payload; implementations return silently or log when the context is
     * gone.
     */
    public abstract void reportEventId(int eventId);

    public abstract void reportJson(int eventId, JSONObject jsonObject);

    /**
     * add json elem.
     * @param jsonObject json object
     * @param key key
     * @param value value, should distinct type
     * @param <T> type T value
     * @throws JSONException json exception
     */
    public abstract <T> void addReportElement(JSONObject jsonObject, String key, T value) throws JSONException;
}
