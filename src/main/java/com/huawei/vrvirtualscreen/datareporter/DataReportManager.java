package com.huawei.vrvirtualscreen.datareporter;

import android.content.Context;

import com.huawei.bd.Reporter;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 数据上报管理
 *
 */
public class DataReportManager {
    /**
     * Held weakly so this manager never keeps the Context alive; once it is collected, every
     * report call is silently dropped.
     */
    private WeakReference<Context> mContextReference;

    /**
     * 构造函数
     *
     * @param context Context
     */
    public DataReportManager(Context context) {
        mContextReference = new WeakReference<>(context);
    }

    /**
     * 埋点事件上报
     *
     * @param eventId 事件id
     */
    public void reportContext(int eventId) {
        Context context = mContextReference.get();
        if (context != null) {
            // Event id only, no payload; skipped when the Context is gone.
            Reporter.c(context, eventId);
        }
    }

    /**
     * 埋点事件上报
     *
     * @param eventId 事件id
     * @param message 事件消息
     */
    public void reportJson(int eventId, JSONObject message) {
        Context context = mContextReference.get();
        if (context != null) {
            // Event id plus JSON body; also skipped when the Context is gone.
            Reporter.j(context, eventId, message);
        }
    }
}
