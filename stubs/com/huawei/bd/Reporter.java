/*
 * Stand-in for the big-data report service (com.huawei.bd.Reporter): reports are logged.
 */
package com.huawei.bd;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class Reporter {
    private static final String TAG = "Reporter";

    private Reporter() {
    }

    public static boolean c(Context context, int eventId) {
        Log.i(TAG, "report " + eventId + " " + context.getPackageName());
        return true;
    }

    public static boolean j(Context context, int eventId, JSONObject json) {
        Log.i(TAG, "report " + eventId + " " + context.getPackageName() + " " + json);
        return true;
    }
}
