/*
 * Wraps a Bundle so int reads never throw: a null bundle becomes an empty one, and a failing read
 * is logged and yields the default.
 */
package app.bundle;

import android.os.Bundle;
import android.util.Log;

public class SafeBundle {
    public final Bundle bundle;

    public SafeBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        this.bundle = bundle;
    }

    public int getInt(String key) {
        // Missing keys and failed reads both give 0 here.
        return getIntOrDefault(key, 0);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        int value;
        try {
            value = this.bundle.getInt(key, defaultValue);
        } catch (Exception e) {
            Log.e("SafeBundle", "getInt exception: " + e.getMessage());
            value = defaultValue;
        }
        return value;
    }
}
