/*
 * Stand-in for the HiView report service (com.huawei.android.app.HiViewEx): reports are logged.
 */
package com.huawei.android.app;

import android.util.Log;

import org.json.JSONObject;

public final class HiViewEx {
    private HiViewEx() {
    }

    public static HiEventEx byJson(int eventId, JSONObject json) {
        HiEventEx event = new HiEventEx(eventId);
        event.payload = json;
        return event;
    }

    public static void report(HiEventEx event) {
        Log.i("HiViewEx", "report " + event);
    }
}
