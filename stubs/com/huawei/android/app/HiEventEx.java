/*
 * Stand-in for the HiView event record (com.huawei.android.app.HiEventEx): an event id with its
 * payload and the reporting app.
 */
package com.huawei.android.app;

import android.content.Context;

import org.json.JSONObject;

public class HiEventEx {
    final int eventId;
    JSONObject payload;
    String appInfo;

    public HiEventEx(int eventId) {
        this.eventId = eventId;
    }

    public HiEventEx putAppInfo(Context context) {
        appInfo = context.getPackageName();
        return this;
    }

    @Override
    public String toString() {
        return eventId + " " + appInfo + (payload == null ? "" : " " + payload);
    }
}
