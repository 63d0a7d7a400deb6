package com.huawei.secure.android.common.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcast
 *
 */
public abstract class SafeBroadcastReceiver extends BroadcastReceiver {
    /**
     * callback function when the data is received
     *
     * @param context context
     * @param intent intent
     */
    public abstract void b(Context context, Intent intent);

    /**
     * Check whether the incoming intent is valid.
     *
     * @param context context
     * @param intent intent
     * @return true if valid, otherwise false
     */
    public final boolean a(Context context, Intent intent) {
        // context and intent should not be null
        if (context == null || intent == null) {
            return false;
        }

        try {
            // Test if intent throws a exception when unmarshalling.
            intent.getStringExtra("TestIntent");
        } catch (Exception ignored) {
            // Reading any extra forces the extras bundle to unmarshal, so a malformed or hostile
            // bundle fails here instead of inside b.
            return false;
        }

        // only an intent with an action is valid
        if (intent.getAction() != null) {
            return true;
        }

        return false;
    }

    /**
     * receive the data and check if the data is valid then giving the data to the user
     *
     * @param context the context
     * @param intent the intent
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // check intent for action first
        if (!a(context, intent)) {
            // Invalid broadcasts are dropped silently; no callback and no error reach the
            // subclass.
            return;
        }

        // b never sees the raw intent, only the SafeIntent wrapper, and only after a returned
        // true.
        b(context, new SafeIntent(intent));
    }
}
