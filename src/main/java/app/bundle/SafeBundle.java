package app.bundle;

import android.os.Bundle;
import android.util.Log;

public class SafeBundle {
    public final Bundle bundle;

    public SafeBundle(Bundle bundle) {
        // A null bundle is replaced by an empty one, so every getter can read without a null
        // check.
        if (bundle == null) {
            bundle = new Bundle();
        }
        this.bundle = bundle;
    }

    public int getInt(String str) {
        return getIntOrDefault(str, 0);
    }

    public int getIntOrDefault(String str, int i) {
        int i2;
        try {
            i2 = this.bundle.getInt(str, i);
        } catch (Exception e) {
            Log.e("SafeBundle", "getInt exception: " + e.getMessage());
            i2 = i;
        }
        return i2;
    }
}
